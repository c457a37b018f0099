/*
 * Posted to the main handler by showChargeView when no user is logged in; if a handler was given,
 * it reports CANCEL with the message "plugin sdk has not login."
 */
package com.dornero.android.joint;

import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;

final class LoginCancelRunnable implements Runnable {
	final JointManager manager;
	final PluginResultHandler callback;
	
	LoginCancelRunnable(JointManager manager, PluginResultHandler callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	public final void run() {
		if (callback != null) {
			callback.onHandlePluginResult(new Result(
					Result.ResultCode.CANCEL,
					"plugin sdk has not login."));
		}
	}
}
