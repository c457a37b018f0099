/*
 * Runs on the main looper and turns the download thread's message codes into UI changes and
 * downloader callbacks: -1 is cancel, -2 failure, 0 start, 1 progress and 2 success. The worker
 * thread only posts messages, and this handler shows, updates and dismisses the progress dialog
 * and calls the downloader's hooks. As a result, those calls happen on the UI thread.
 */
package com.dornero.android.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.s1.lib.config.SdkConfig;

final class DownloadHandler extends Handler {
	final UpdateInstaller.FileDownloader downloader;

	DownloadHandler(UpdateInstaller.FileDownloader downloader, Looper loop) {
		super(loop);
		this.downloader = downloader;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Messages are dropped while the handling (main) thread carries the interrupt flag.
		if (Thread.currentThread().isInterrupted())
			return;

		switch (msg.what) {
		case -1:
			if (SdkConfig.DEBUG)
				Log.i("DownloadThread", "download canceled");
			// Dismiss can throw once the activity window is gone; the error is swallowed so the
			// cancel callback still runs.
			if (downloader.showProgress) {
				try {
					downloader.progressDialog.dismiss();
				} catch (Exception e) {
					if (SdkConfig.DEBUG)
						e.printStackTrace();
				}
			}
			downloader.onCancelled();
			return;
		case -2:
			if (SdkConfig.DEBUG)
				Log.d("DownloadThread", "download failed");
			if (downloader.showProgress) {
				try {
					downloader.progressDialog.dismiss();
				} catch (Exception e) {
					if (SdkConfig.DEBUG)
						e.printStackTrace();
				}
			}
			downloader.onDownloadFailed();
			return;
		case 0:
			if (SdkConfig.DEBUG)
				Log.i("DownloadThread", "download start...");
			// The dialog is shown only when showProgress is set and totalLength is not the -1
			// sentinel.
			if (-1 != downloader.totalLength) {
				if (downloader.showProgress) {
					try {
						downloader.progressDialog.show();
					} catch (Exception e) {
						if (SdkConfig.DEBUG)
							e.printStackTrace();
					}
				}
			}
			break;
		case 1:
			if (-1 != downloader.totalLength) {
				// Percent from bytes, computed in long arithmetic before the int cast: 524288 of
				// 2097152 bytes gives 52428800 / 2097152 = 25.
				int progress = (int) (downloader.downloadedLength * 100 / downloader.totalLength);
				downloader.progressDialog.setProgress(progress);
				if (SdkConfig.DEBUG)
					Log.i("DownloadThread", "download progress..." + progress);
			}
			break;
		case 2:
			if (SdkConfig.DEBUG)
				Log.i("DownloadThread", "download success");
			// The success hook runs before dismissal, and the dialog is dismissed here whether or
			// not showProgress was set.
			downloader.onDownloadSuccess(downloader.targetFile.getAbsolutePath());

			try {
				downloader.progressDialog.dismiss();
			} catch (Exception e) {
				if (SdkConfig.DEBUG)
					e.printStackTrace();
			}

			return;
		}
	}
}
