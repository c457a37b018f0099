package com.dornero.android.impl;

import android.content.DialogInterface;

import com.s1.lib.utils.DeviceUtils;

import java.io.File;

final class InstallClickListener implements android.content.DialogInterface.OnClickListener {
	final UpdateChecker2 owner;
	final String path;

	InstallClickListener(UpdateChecker2 updateChecker2, String path) {
		super();
		this.owner = updateChecker2;
		this.path = path;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		DeviceUtils.installApk(owner.plugin.getApplicationContext(), new File(path));
	}
}
