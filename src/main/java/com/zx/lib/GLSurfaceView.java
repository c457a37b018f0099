package com.zx.lib;

import android.view.SurfaceView;

/**
 * The engine's view. It starts the GLThread that drives the engine and passes the activity's pause
 * and resume on to it.
 */
public class GLSurfaceView extends SurfaceView {
	private GLThread mGLThread;

	public GLSurfaceView(ZxActivity activity) {
		super(activity);
		// The engine thread starts as soon as the view is built. Pause and resume are only queued,
		// so they run after nativeInit.
		mGLThread = new GLThread(activity, this);
		mGLThread.start();
	}

	public GLThread getGLThread() {
		return mGLThread;
	}

	public void onPause() {
		mGLThread.onPause();
	}

	public void onResume() {
		mGLThread.onResume();
	}
}
