/*
 * Positive-button handler of the update prompt: it starts a confirmed, progress-showing download
 * of the update URL.
 */
package com.dornero.android.impl;

import android.app.Activity;
import android.content.DialogInterface;

import com.s1.lib.internal.SdkContext;
import com.dornero.android.impl.bean.UpdateInfo;

final class DownloadClickListener implements DialogInterface.OnClickListener {
	final UpdateInstaller owner;
	final UpdateInfo info;

	DownloadClickListener(UpdateInstaller owner, UpdateInfo info) {
		super();
		this.owner = owner;
		this.info = info;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The activity is read from the SDK context at click time, so the progress dialog attaches
		// to whichever activity is current when the button is pressed.
		Activity activity = SdkContext.getInstance().getActivity();
		new ConfirmDownloadThread(this, activity, info.url, true).start();
	}
}
