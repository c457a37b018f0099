package com.zx.lib;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

/**
 * Static helpers the game shell shares with the engine. init keeps the listener (the ZxActivity),
 * through which an edit-box result is run on the activity's GL-side queue.
 */
public class ZxHelper {
	private static ZxHelperListener sListener;

	/**
	 * The context is the activity and the handler its ZxEngineHandler, which the activity itself
	 * keeps; only the listener is needed here.
	 */
	public static void init(Context context, ZxHelperListener listener, Handler handler) {
		// Must be called before setEditTextDialogResult, which otherwise has no listener to use.
		sListener = listener;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * Hands the text of a confirmed edit-box dialog to the engine, through the listener's
	 * runOnGLThread.
	 */
	public static void setEditTextDialogResult(final String text) {
		// The native call happens on the GL thread, not on the main thread that calls this.
		sListener.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeSetEditTextDialogResult(text);
			}
		});
	}

	private static native void nativeSetEditTextDialogResult(String text);

	public interface ZxHelperListener {
		public void showDialog(String pTitle, String pMessage);

		public void showEditTextDialog(String pTitle, String pContent,
				int pInputMode, int pInputFlag, int pReturnType, int pMaxLength);

		public void runOnGLThread(Runnable pRunnable);
	}
}
