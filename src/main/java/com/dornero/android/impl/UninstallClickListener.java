/*
 * Reinstall prompt's button handler: it opens the system uninstall screen for this app's own
 * package, then kills the current process.
 */
package com.dornero.android.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;

import com.s1.lib.internal.SdkContext;

final class UninstallClickListener implements
		android.content.DialogInterface.OnClickListener {
	final SkynetPlugin plugin;

	UninstallClickListener(SkynetPlugin plugin) {
		super();
		this.plugin = plugin;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The URI names the app itself, e.g. package:com.example.game for an app whose package is
		// com.example.game.
		Uri packageUri = Uri.parse("package:"
				+ plugin.getApplicationContext().getPackageName());
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
		Activity activity = SdkContext.getInstance().getActivity();
		// The uninstall activity is started first, then the process is killed at once, so the app
		// does not keep running behind the uninstall screen.
		activity.startActivity(uninstallIntent);
		// 退出
		Process.killProcess(Process.myPid());
	}
}
