/*
 * Handles the reply to a payInfos config request from JointManager.requestConfig, keeping the
 * original method, params and callback so the same request can be sent again. Success does
 * nothing, and failure repeats the request while the manager's retry counter stays below five.
 */
package com.dornero.android.joint;

import android.util.Log;

import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ServerError;

import java.util.HashMap;

final class ConfigRequestCallback implements ApiCallback {
	final JointManager manager;
	final JointManager.ActionCallback callback;
	final String method;
	final HashMap params;
	
	ConfigRequestCallback(JointManager manager, JointManager.ActionCallback callback, String method, HashMap params) {
		this.manager = manager;
		this.callback = callback;
		this.method = method;
		this.params = params;
	}

	@Override
	public final void onSuccess(Object obj) {
		// The callback is not notified of a successful response.
	}
	
	@Override
	public final void onFail(ServerError err) {
		// retryCount lives on the manager and is not reset in this class, so all config requests
		// share the same five attempts: counts 1 to 4 send a new request, and from 5 on it stops.
		manager.retryCount++;
		if (manager.retryCount < 5) {
			manager.requestConfig(method, params, callback);
		}

		if (SdkConfig.DEBUG) {
			Log.e(manager.tag, "initSdk error");
		}
	}
}
