/*
 * Stops a running update download when the user presses CANCEL on its progress dialog.
 */
package com.dornero.android.impl;

import android.content.DialogInterface;

/**
 * The CANCEL button of the download progress dialog.
 */
final class CancelDownloadListener implements DialogInterface.OnClickListener {
	final UpdateInstaller.FileDownloader downloader;

	CancelDownloadListener(UpdateInstaller.FileDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The downloader given to the constructor is the one cancelled.
		downloader.cancel();
	}
}
