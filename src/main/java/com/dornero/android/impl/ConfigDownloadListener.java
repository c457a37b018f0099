package com.dornero.android.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.s1.lib.config.InitConfig;
import com.s1.lib.internal.SdkContext;

/**
 * The DOWNLOAD button of the dialog shown for a package that is not genuine: opens the store page
 * of this package to get the genuine one, then asks for this copy to be removed, since a package
 * signed otherwise cannot be installed over it.
 */
final class ConfigDownloadListener implements DialogInterface.OnClickListener {
	final SkynetPlugin plugin;

	ConfigDownloadListener(InitConfig config, SkynetPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// On a device with no app for market: links, startActivity throws
		// ActivityNotFoundException.
		Uri page = Uri.parse("market://details?id="
				+ plugin.getApplicationContext().getPackageName());
		Activity activity = SdkContext.getInstance().getActivity();
		activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
		// This is shown at once, while the store page opens over it.
		InitConfigHelper.showReinstallDialog();
	}
}
