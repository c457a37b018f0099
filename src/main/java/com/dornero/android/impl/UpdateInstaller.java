/*
 * Reacts to the update check's result and manages downloading the update package. onUpdate derives
 * the package's local file name from its URL. If the complete file is already in the update
 * directory, it offers to install it. On Wi-Fi, when the update is force-download or a partial
 * .tmp file exists, it starts a background download; otherwise it asks the user. FileDownloader is
 * the worker thread: it fills a .tmp file, resumes with an HTTP Range request, renames the file
 * when complete and reports each step to DownloadHandler on the main looper, which calls the
 * subclass hooks.
 */
package com.dornero.android.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.Proxy;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.URLUtil;

import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.internal.ServerError;
import com.s1.lib.utils.DeviceUtils;
import com.dornero.android.impl.bean.UpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public final class UpdateInstaller implements UpdateChecker.UpdateCallback {

	/**
	 * Downloads and the install-file checks both use this directory under the SDK storage dir; it
	 * ends in a slash, so names can be appended directly.
	 */
	private static final String UPDATE_DIR = SdkConfig.STORAGE_DIR + "update/";

	/**
	 * 下载更新的文件
	 * 
	 */
	class FileDownloader extends Thread {
		/**
		 * Error codes for sendError, each mapped to a localized message string.
		 */
		static final int ERROR_CREATE_FILE = 1;

		static final int ERROR_NETWORK = 2;

		static final int ERROR_NO_SPACE = 3;

		static final int ERROR_NO_SDCARD = 4;

		private static final String TAG = "DownloadThread";

		private String saveDir;

		/**
		 * Points at the final file when it already exists, and at the .tmp file during a download.
		 * After a complete download has been renamed, it points at the final file again.
		 */
		File targetFile;

		/**
		 * Bound to the main looper, so messages are handled on the UI thread whichever thread
		 * posts them.
		 */
		private Handler handler = new DownloadHandler(this, Looper.getMainLooper());

		private String url;

		private Activity activity;

		/**
		 * Set by cancel and by an unusable content length; the read loop checks it after each read
		 * and stops.
		 */
		private boolean cancelled = false;

		ProgressDialog progressDialog;

		/**
		 * Full file size: the bytes the server still sends plus the bytes already in the .tmp
		 * file.
		 */
		long totalLength;

		/**
		 * Bytes in the .tmp file so far, including resumed bytes; it is compared with totalLength
		 * to decide success.
		 */
		long downloadedLength;

		boolean showProgress;

		/**
		 * Builds the progress dialog up front, with a Cancel button wired to this downloader. It
		 * needs an Activity and reads its strings through the enclosing installer's plugin.
		 */
		public FileDownloader(Activity context, String url, boolean showProgress) {
			this.activity = context;
			this.url = url;
			this.showProgress = showProgress;

			ProgressDialog mProgressDialog = new ProgressDialog(activity);
			mProgressDialog.setTitle(plugin.getString("game_updating"));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setButton(plugin.getString("CANCEL"), new CancelDownloadListener(this));
			// The dialog is not cancelable with the back key, so cancelling goes through the
			// Cancel button.
			mProgressDialog.setCancelable(false);
			this.progressDialog = mProgressDialog;
		}
		
		private void createProgressDialog(){
			ProgressDialog mProgressDialog = new ProgressDialog(activity);
			mProgressDialog.setTitle(plugin.getString("game_updating"));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setButton(plugin.getString("CANCEL"), new CancelDownloadListener(this));
			mProgressDialog.setCancelable(false);
			this.progressDialog = mProgressDialog;			
		}

		/**
		 * Hook for subclasses, called on the main thread when a -2 message is handled.
		 */
		protected void onDownloadFailed() {

		}

		/**
		 * Maps the code to a localized message and posts it as a -2 message; an unknown code
		 * leaves the message null.
		 */
		private void sendError(int errCode) {
			String errString = null;
			switch (errCode) {
			case ERROR_CREATE_FILE:
				errString = plugin.getString("CREATE_FILE_FAIL");
				break;
			case ERROR_NETWORK:
				errString = plugin.getString("NETWORK_ERROR");
				break;
			case ERROR_NO_SPACE:
				errString = plugin.getString("SDCARD_NOT_ENOUGH_SPACE");
				break;
			case ERROR_NO_SDCARD:
				errString = plugin.getString("sdcard_not_available");
				break;
			}

			Message msg = Message.obtain();
			msg.obj = errString;
			msg.what = -2;

			// Removing any pending -2 message first keeps only one failure message queued.
			handler.removeMessages(-2);
			handler.sendMessage(msg);
		}

		/**
		 * Hook for subclasses, called on the main thread with the final file's absolute path.
		 */
		public void onDownloadSuccess(String path) {

		}

		/**
		 * Hook for subclasses, called on the main thread after a -1 cancel message.
		 */
		public void onCancelled() {

		}

		@Override
		public void run() {
			// Downloading needs external storage; without it, the thread fails at once with
			// ERROR_NO_SDCARD.
			if (DeviceUtils.isSdCardAvailable(activity)) {
				saveDir = UPDATE_DIR;
			} else {
				sendError(ERROR_NO_SDCARD);
				return;
			}

			File dir = new File(saveDir);
			// A missing directory tree is created, and failing to create it ends the thread with
			// ERROR_CREATE_FILE.
			if (!dir.exists()) {
				boolean ok = dir.mkdirs();
				if (!ok) {
					sendError(ERROR_CREATE_FILE);
					return;
				}
			}
			
			try {
				// Any exception from the download, including I/O errors and a malformed URL, is
				// reported as a network error.
				downloadFile(url, saveDir);
			} catch (Exception e) {
				sendError(ERROR_NETWORK);
				if (SdkConfig.DEBUG)
					e.printStackTrace();
			}
		}

		protected final File getTargetFile() {
			return targetFile;
		}

		private void downloadFile(String url, String saveDir) throws IOException {
			// Local name: the URL's last path segment, URL-encoded and cut to 240 characters when
			// longer than 255. For example, .../game v2.apk becomes game+v2.apk.
			String fileName = url.substring(url.lastIndexOf("/") + 1);
			fileName = URLEncoder.encode(fileName);
			if(fileName.length() > 255){
				fileName = fileName.substring(0, 240);
			}

			/**
			 * 如果下载的文件存在且不为0，则不用下载
			 * */
			targetFile = new File(saveDir, fileName);
			// A non-empty existing file counts as complete, and the method skips straight to the
			// success message.
			if (targetFile.exists() && targetFile.length() > 0) {
				handler.removeMessages(2);
				handler.sendEmptyMessage(2);
				return;
			}

			/**
			 * 创建一个临时文件
			 * */
			File tmpFile = new File(saveDir, fileName + ".tmp");
			targetFile = tmpFile;

			URLConnection connection = null;

			InputStream inputStream = null;
			FileOutputStream fileOutputStream = null;

			// 继续下载
			int startLen = 0;
			boolean append = false;
			// The existing .tmp length becomes the resume offset: 300000 bytes on disk means the
			// request starts at byte 300000 and the writes append.
			if (tmpFile.exists()) {
				startLen = (int) tmpFile.length();
				if (SdkConfig.DEBUG)
					Log.d(TAG, "fileName:" + fileName + " exist startLen:" + startLen);
				append = true;
			}

			// 创建一个新文件
			else {
				tmpFile.createNewFile();
			}

			// The start message is posted before connecting.
			handler.sendEmptyMessage(0);
			URL mURL = new URL(url);

			// The system HTTP proxy is used when one is configured.
			String proxyHost = Proxy.getHost(plugin.getApplicationContext());
			int proxyPort = Proxy.getPort(plugin.getApplicationContext());

			if (proxyHost != null && proxyPort != -1) {
				connection = mURL.openConnection(new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(
						proxyHost, proxyPort)));
			} else {
				connection = mURL.openConnection();
			}

			// Only connecting is bounded, at 10 seconds; no read timeout is set here.
			connection.setConnectTimeout(10 * 1000);

			// The Range header is added only when resuming, e.g. bytes=300000-.
			if (startLen != -1 && startLen != 0) {
				connection.addRequestProperty("Range", "bytes=" + startLen + "-");
			}

			inputStream = connection.getInputStream();
			// The content length is what the server still sends; -1 or 0 is treated as a failure.
			long maxLength = connection.getContentLength();
			if (maxLength == -1 || maxLength == 0) {
				cancelled = true;
				sendError(ERROR_NETWORK);
				inputStream.close();
				return;
			}

			/** 总共文件的长度 */
			totalLength = connection.getContentLength() + startLen;
			if (null == inputStream) {
				sendError(ERROR_NETWORK);
				return;
			}

			fileOutputStream = new FileOutputStream(targetFile, append);
			byte[] buf = new byte[4096];

			// When resuming, the counter starts from the bytes already on disk.
			if (append) {
				downloadedLength = startLen;
			}

			int sendLen = 0;
			do {
				int numread = -1;

				numread = inputStream.read(buf);
				if (-1 == numread)
					break;

				fileOutputStream.write(buf, 0, numread);
				downloadedLength += numread;
				sendLen += numread;

				// Progress is posted once per 128 KB read, e.g. after 32 reads of 4096 bytes;
				// older unhandled progress messages are removed first.
				if (sendLen >= 128 * 1024 && !cancelled) {
					// 避免ui疯狂更新，每下载128k通知一次
					sendLen = 0;
					handler.removeMessages(1);
					handler.sendEmptyMessage(1);
				}
			} while (!cancelled);

			// Only a byte count equal to the expected total counts as complete; a cancelled or
			// short download leaves the .tmp file for a later resume.
			if (totalLength == downloadedLength) {
				// 判断下载是否完成
				String path = targetFile.getAbsolutePath();
				// The final name is made by removing .tmp, and targetFile is updated so the
				// success handler sees the installable file.
				if (path.contains(".tmp")) {
					File newFile = new File(path.replace(".tmp", ""));
					targetFile.renameTo(newFile);
					targetFile = newFile;
				}
				handler.removeMessages(2);
				handler.sendEmptyMessage(2);
			}

			// Streams are closed quietly, and close errors are ignored.
			try {
				inputStream.close();
			} catch (Exception e) {
			}

			try {
				fileOutputStream.close();
			} catch (Exception e2) {
			}

		}

		/**
		 * Called from the progress dialog's Cancel button. The flag stops the read loop after its
		 * current read, and -1 makes the handler dismiss the dialog and call onCancelled.
		 */
		public final void cancel() {
			cancelled = true;
			handler.removeMessages(-1);
			handler.sendEmptyMessage(-1);
		}
	}

	/**
	 * Source of strings and the application context for the nested downloader and the listeners.
	 */
	SkynetPlugin plugin;

	public UpdateInstaller(SkynetPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public final void onError(ServerError error) {
		// The error is reported on a new thread, so this callback returns at once.
		new ServerErrorHandler(this, error).start();
	}

	@Override
	public final void onUpdate(final UpdateInfo info) {
		if (info.is_latest) { // 已经是最新版
			if (SdkConfig.DEBUG)
				Log.i("Skynet", "check update result, the app is latest.");
			return;
		}

		if (SdkConfig.DEBUG)
			Log.i("Skynet", "check update result, update forced = "
					+ info.is_force);
		
		String downloadUrl = info.url;
		
		// URLs that are not http or https are ignored without any prompt.
		if(!URLUtil.isNetworkUrl(downloadUrl)){
			return;
		}else{
			// The name is derived the same way as in downloadFile, so the existence checks below
			// look at the very files the downloader writes.
			String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
			fileName = URLEncoder.encode(fileName);
			if(fileName.length() > 255){
				fileName = fileName.substring(0, 240);
			}
			
			String targetFileName = UPDATE_DIR + fileName;
			String targetFileTmpName = targetFileName + ".tmp";
	
	
			/** 存在完整的更新包，提示安装即可 */
			boolean isUpdateFileExist = new File(targetFileName).exists();
			/** 存在未下载完的临时更新包，直接接着下载 */
			boolean isUpdateTmpFileExist = new File(targetFileTmpName).exists();
			
			// A complete file takes priority over a partial one, and the background download
			// happens only on Wi-Fi.
			if (isUpdateFileExist) {
				showInstallDialog(info, targetFileName);
			}
			// wifi下且强制下载或存在临时包时，直接在后台下载
			else if ("wifi".equals(DeviceUtils.getNetworkType(plugin.getApplicationContext()))
					&& (info.is_force_download || isUpdateTmpFileExist)) {
				
				Activity activity = SdkContext.getInstance().getActivity();
				// The background download is started with the showProgress flag set to false.
				new AutoDownloadThread(this, activity, downloadUrl, false, info).start();
			} else {
				showUpdateDialog(info);
			}
		}
	}
	
	/**
	 * Makes the same decision as onUpdate, without the latest-version check and the logging.
	 */
	private void handleUpdate(final UpdateInfo info) {
		
		String downloadUrl = info.url;
		
		if(!URLUtil.isNetworkUrl(downloadUrl)){
			return;
		}else{
			String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
			fileName = URLEncoder.encode(fileName);
			if(fileName.length() > 255){
				fileName = fileName.substring(0, 240);
			}
			
			String targetFileName = UPDATE_DIR + fileName;
			String targetFileTmpName = targetFileName + ".tmp";
	
			/** 存在完整的更新包，提示安装即可 */
			boolean isUpdateFileExist = new File(targetFileName).exists();
			/** 存在未下载完的临时更新包，直接接着下载 */
			boolean isUpdateTmpFileExist = new File(targetFileTmpName).exists();
			
			if (isUpdateFileExist) {
				showInstallDialog(info, targetFileName);
			}
			// wifi下且强制下载或存在临时包时，直接在后台下载
			else if ("wifi".equals(DeviceUtils.getNetworkType(plugin.getApplicationContext()))
					&& (info.is_force_download || isUpdateTmpFileExist)) {
				
				Activity activity = SdkContext.getInstance().getActivity();
				new AutoDownloadThread(this, activity, downloadUrl, false, info).start();
			} else {
				showUpdateDialog(info);
			}
		}
	}


	/**
	 * 显示更新提示框
	 */
	private void showUpdateDialog(final UpdateInfo info) {
		// The message comes from the server when it is non-blank; otherwise it is assembled from
		// resource strings, the version and the current network description.
		Activity activity = SdkContext.getInstance().getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		builder.setTitle(plugin.getString("TIPS"));
		if (info.msg != null && !info.msg.trim().equals("")) {
			builder.setMessage(info.msg);
		} else {
			builder.setMessage(plugin.getString("HAS_NEW_VERSION")
					+ info.version
					+ plugin.getString("DOWNLOAD_AVAILABLE") + DeviceUtils.getNetworkDescription(plugin.getApplicationContext())
					+ plugin.getString("DOWNLOAD_NEW_VERSION_CONFIRM"));
		}
		// 下载按钮
		builder.setPositiveButton(plugin.getString("DOWNLOAD"), new DownloadClickListener(this, info));
		// A forced update offers Exit instead of Cancel, so the prompt cannot be left without
		// either downloading or quitting.
		if (info.is_force) {
			// 退出按钮
			builder.setNegativeButton(plugin.getString("EXIT"),
					new ExitClickListener(this));
		} else {
			builder.setNegativeButton(plugin.getString("CANCEL"), null);
		}
		try {
			builder.show();
		} catch (WindowManager.BadTokenException e) {

		}
	}

	/**
	 * Install prompt for a package already on disk; its negative button reads Exit for forced
	 * updates and quits the app only in that case.
	 */
	final void showInstallDialog(final UpdateInfo info, final String path) {
		Activity activity = SdkContext.getInstance().getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		builder.setTitle(plugin.getString("TIPS"));
		builder.setMessage(plugin.getString("install_tips"));
		// 安装按钮
		builder.setPositiveButton(plugin.getString("action_install"),new InstallClickListener(this, path));
		builder.setNegativeButton(info.is_force ? plugin.getString("EXIT")
				: plugin.getString("CANCEL"),
				new ForceExitClickListener(this, info));
		// Any failure to show the dialog, such as a finished activity, is swallowed.
		try {
			builder.show();
		} catch (Exception e) {
			if (SdkConfig.DEBUG)
				e.printStackTrace();
		}
	}

}
