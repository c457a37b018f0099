/*
 * Wraps the caller's exit handler so that an OK exit clears LoginChooser's ready flag before the
 * caller, if one was given, receives the same Result.
 */
package com.dornero.android.joint;

import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;
import com.dornero.android.joint.login.LoginChooser;

final class ExitResultListener implements PluginResultHandler {
	final JointManager manager;
	final PluginResultHandler callback;
	
	ExitResultListener(JointManager manager, PluginResultHandler callback) {
		this.manager = manager;
		this.callback = callback;
	}

	
	@Override
	public final void onHandlePluginResult(Result r) {
		if (r.getStatus().equals(Result.ResultCode.OK)) {
			LoginChooser.getInstance().setReady(false);
		}
		if (callback != null) {
			callback.onHandlePluginResult(r);
		}
	}
}
