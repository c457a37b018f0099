/*
 * Install button of the install prompt: it hands the already-downloaded package at the stored path
 * to the device's APK installer, using the plugin's application context.
 */
package com.dornero.android.impl;

import android.content.DialogInterface;

import com.s1.lib.utils.DeviceUtils;

import java.io.File;

final class InstallClickListener implements android.content.DialogInterface.OnClickListener {
	final UpdateInstaller owner;
	final String path;

	InstallClickListener(UpdateInstaller owner, String path) {
		super();
		this.owner = owner;
		this.path = path;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		DeviceUtils.installApk(owner.plugin.getApplicationContext(), new File(path));
	}
}
