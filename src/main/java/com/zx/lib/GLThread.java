/*
 * Runs the native engine on its own thread: after handing the engine a JNIInterface, it drains a
 * first-in-first-out queue of native calls that other threads add. The touch, pause and resume
 * methods only enqueue, so those native calls run on this thread in the order queued. Events
 * queued before nativeInit returns wait and then run after it. setDone(true) wakes the loop and
 * ends it.
 */
package com.zx.lib;

import java.util.ArrayList;

/**
 * The engine's thread. It creates the JNIInterface, hands it to the engine, and then runs the
 * events queued for the engine (touches, pause, resume) in order until setDone(true).
 */
public class GLThread extends Thread {
	private ZxActivity mActivity;
	private GLSurfaceView mGLSurfaceView;
	private ArrayList<Runnable> mEventQueue = new ArrayList<Runnable>();
	private boolean mDone = false;
	/**
	 * Volatile so other threads polling hasEngineInited see it set once nativeInit has returned.
	 */
	private volatile boolean mEngineInited = false;

	public GLThread(ZxActivity activity, GLSurfaceView glView) {
		super("GLThread");
		mActivity = activity;
		mGLSurfaceView = glView;
	}

	@Override
	public void run() {
		nativeInit(new JNIInterface(mActivity, this, mGLSurfaceView));
		mEngineInited = true;
		while (true) {
			Runnable event;
			synchronized (this) {
				// A loop rather than an if, to recheck after spurious wakeups; wait releases the
				// monitor so queueEvent and setDone can enter.
				while (!mDone && mEventQueue.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				// Done wins over pending work: once mDone is true, any events still queued are
				// discarded and the thread ends.
				if (mDone) {
					return;
				}
				event = mEventQueue.remove(0);
			}
			// Runs outside the lock so a slow native call does not block threads adding events.
			event.run();
		}
	}

	public boolean hasEngineInited() {
		return mEngineInited;
	}

	public synchronized void setDone(boolean done) {
		mDone = done;
		notifyAll();
	}

	private synchronized void queueEvent(Runnable event) {
		mEventQueue.add(event);
		notifyAll();
	}

	public void onTouchDown(final int x, final int y, final int id) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnTouchDown(x, y, id);
			}
		});
	}

	public void onTouchUp(final int x, final int y, final int id) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnTouchUp(x, y, id);
			}
		});
	}

	public void onTouchMove(final int x, final int y, final int id) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnTouchMove(x, y, id);
			}
		});
	}

	public void onPause() {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnPause();
			}
		});
	}

	public void onResume() {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnResume();
			}
		});
	}

	private static native void nativeInit(JNIInterface jniInterface);
	private static native void nativeOnTouchDown(int x, int y, int id);
	private static native void nativeOnTouchUp(int x, int y, int id);
	private static native void nativeOnTouchMove(int x, int y, int id);
	private static native void nativeOnPause();
	private static native void nativeOnResume();

	public static native void nativeOnKeysDown(int keyCode);
	public static native void nativeOnKeysUp(int keyCode);
	public static native int nativeGameVersion();
	public static native String nativeFileRootExt(String resFolderName);
	public static native String nativeFileAppRootExt(String resFolderName);
}
