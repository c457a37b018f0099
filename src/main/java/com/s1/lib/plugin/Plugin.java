package com.s1.lib.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

/**
 * Base of the SDK's plugins. PluginManager creates each plugin through its static getInstance()
 * and then initialises it with the application context.
 */
public abstract class Plugin {
	protected final Handler mainHandler = new Handler(Looper.getMainLooper());

	private Context applicationContext;

	/**
	 * The context is set before onInitialize runs, so getApplicationContext works inside it.
	 */
	final void attach(Context applicationContext) {
		this.applicationContext = applicationContext;
		onInitialize(applicationContext);
	}

	/**
	 * Called once, when the plugin is loaded.
	 */
	protected void onInitialize(Context context) {
	}

	public Context getApplicationContext() {
		return applicationContext;
	}

	/**
	 * Runs r on the main thread.
	 */
	public void post(Runnable r) {
		mainHandler.post(r);
	}

	public void makeToast(final String text) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Toasts need the main thread, hence the post.
				Toast.makeText(applicationContext, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Calls this plugin's public method with the given parameter types.
	 */
	public Object invoke(String method, Class<?>[] types, Object[] args) {
		try {
			// getMethod finds public methods only, inherited ones included. The types must match
			// the declared parameters exactly.
			return getClass().getMethod(method, types).invoke(this, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			// Unwraps the method's own exception, so callers see it rather than the reflection
			// wrapper. A checked one is wrapped in a RuntimeException.
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new RuntimeException(cause);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A drawable of the plugin's resources, or null.
	 */
	public Drawable getDrawable(String name) {
		return null;
	}

	/**
	 * A string of the plugin's resources, or null.
	 */
	public String getString(String name) {
		return null;
	}
}
