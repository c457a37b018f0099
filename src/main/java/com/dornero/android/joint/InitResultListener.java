package com.dornero.android.joint;

import com.s1.lib.internal.ApiCallQueue;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;

/**
 * Ends the init: on OK the manager counts as initialised and the calls queued meanwhile (a login
 * asked for too early) are run. The result then goes on to the listener.
 */
final class InitResultListener implements PluginResultHandler {
	final JointManager manager;
	final PluginResultHandler listener;

	InitResultListener(JointManager manager, PluginResultHandler listener) {
		this.manager = manager;
		this.listener = listener;
	}

	@Override
	public final void onHandlePluginResult(Result result) {
		if (result.getStatus() == Result.ResultCode.OK) {
			// Set before the flush, so calls that the flush runs already find finishedInit true.
			manager.finishedInit = true;
			ApiCallQueue.getInstance().flush();
		}
		// A non-OK result leaves the queue unflushed, and the listener still gets the result.
		if (listener != null) {
			listener.onHandlePluginResult(result);
		}
	}
}
