/*
 * Downloads the update package once the user confirms it, with the progress dialog turned on. When
 * the download finishes, the file goes to the system APK installer; when it fails, a localized
 * toast is shown.
 */
package com.dornero.android.impl;

import android.app.Activity;

import com.s1.lib.utils.DeviceUtils;

final class ConfirmDownloadThread extends UpdateInstaller.FileDownloader {
	ConfirmDownloadThread(DownloadClickListener downloadClickListener, Activity activity,
			String url, boolean showProgress) {
		// An inner class's superclass constructor needs the enclosing installer as its outer
		// instance, which is why the call is qualified. The progress flag passed on is the literal
		// true.
		downloadClickListener.owner.super(activity, url, true);
		this.listener = downloadClickListener;
	}

	final DownloadClickListener listener;

	@Override
	public final void onDownloadSuccess(String path) {
		// getTargetFile is the renamed final file at this point, so the installer gets the file
		// without the .tmp suffix.
		DeviceUtils.installApk(listener.owner.plugin.getApplicationContext(), getTargetFile());
	}

	@Override
	protected final void onDownloadFailed() {
		listener.owner.plugin.makeToast(listener.owner.plugin.getString("update_failed"));
	}
}
