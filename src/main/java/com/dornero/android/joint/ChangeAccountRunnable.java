package com.dornero.android.joint;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultHandler;
import com.dornero.android.joint.login.LoginChooser;

/**
 * Starts the account switch on the main thread; the new login's result goes to the callback.
 */
final class ChangeAccountRunnable implements Runnable {
	final Activity activity;
	final PluginResultHandler callback;

	ChangeAccountRunnable(JointManager manager, Activity activity, PluginResultHandler callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public final void run() {
		// This call is direct, so the login UI lands on whichever thread the runnable was posted
		// to.
		LoginChooser.getInstance().switchAccount(activity, callback);
	}
}
