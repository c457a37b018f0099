package com.dornero.android.joint;

import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;

/**
 * Delivers one result built from a code and a value; posted by JointManager.onCallBack.
 */
final class ResultCallbackRunnable implements Runnable {
	final PluginResultHandler callback;
	final Result.ResultCode code;
	final Object msg;

	ResultCallbackRunnable(JointManager manager, PluginResultHandler callback,
			Result.ResultCode code, Object msg) {
		this.callback = callback;
		this.code = code;
		this.msg = msg;
	}

	@Override
	public final void run() {
		// callback must not be null; it is called without a check.
		callback.onHandlePluginResult(new Result(code, msg));
	}
}
