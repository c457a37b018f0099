package com.dornero.android.impl;

import android.app.Activity;
import android.content.DialogInterface;

import com.s1.lib.internal.SdkContext;
import com.dornero.android.impl.bean.UpdateInfo;

final class DownloadClickListener implements DialogInterface.OnClickListener {
	final UpdateChecker2 owner;
	final UpdateInfo info;

	DownloadClickListener(UpdateChecker2 updateChecker2, UpdateInfo info) {
		super();
		this.owner = updateChecker2;
		this.info = info;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Activity activity = SdkContext.getInstance().getActivity();
		new ConfirmDownloadThread(this, activity, info.url, true).start();
	}
}
