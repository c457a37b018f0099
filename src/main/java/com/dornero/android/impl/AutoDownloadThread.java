package com.dornero.android.impl;

import android.app.Activity;

import com.dornero.android.impl.bean.UpdateInfo;

/**
 * Downloads the update in the background (on wifi); once it is there the install dialog is shown.
 */
final class AutoDownloadThread extends UpdateInstaller.FileDownloader {
	AutoDownloadThread(UpdateInstaller owner, Activity activity, String url,
			boolean showProgress, UpdateInfo info) {
		// FileDownloader is an inner class of UpdateInstaller, so it needs the owner as its outer
		// instance.
		owner.super(activity, url, showProgress);
		this.owner = owner;
		this.info = info;
	}

	final UpdateInstaller owner;
	final UpdateInfo info;

	@Override
	public final void onDownloadSuccess(String path) {
		// No progress dialog is shown for this download, so this dialog is the first thing the
		// user sees.
		owner.showInstallDialog(info, path);
	}
}
