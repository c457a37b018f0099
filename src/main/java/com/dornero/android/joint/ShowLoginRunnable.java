/*
 * Packages one login request so it can run later, handing its arguments unchanged to the
 * LoginChooser singleton.
 */
package com.dornero.android.joint;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultHandler;
import com.dornero.android.joint.login.LoginChooser;

/**
 * Starts the login flow on the main thread once init has finished.
 */
final class ShowLoginRunnable implements Runnable {
	final Activity activity;
	final String extraInfo;
	final PluginResultHandler callback;

	/**
	 * The manager argument is not stored; only the activity, extra info and callback are kept for
	 * run.
	 */
	ShowLoginRunnable(JointManager manager, Activity activity, String extraInfo,
			PluginResultHandler callback) {
		this.activity = activity;
		this.extraInfo = extraInfo;
		this.callback = callback;
	}

	@Override
	public final void run() {
		LoginChooser.getInstance().login(activity, extraInfo, callback);
	}
}
