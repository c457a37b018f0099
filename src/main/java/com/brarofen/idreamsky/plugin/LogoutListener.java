/*
 * Maps the WandouGamesApi logout outcome to a plugin result: LOGOUT_SUCCESS gives OK and every
 * other finish type gives ERROR. WanDouJiaSdk.logout creates one per call, and with a null handler
 * the outcome is dropped.
 */
package com.brarofen.idreamsky.plugin;

import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;
import com.brarofen.mariosdk.plugin.api.model.callback.OnLogoutFinishedListener;
import com.brarofen.mariosdk.plugin.api.model.model.LogoutFinishType;

final class LogoutListener implements OnLogoutFinishedListener {

	final WanDouJiaSdk sdk;
	final PluginResultHandler callback;

	LogoutListener(WanDouJiaSdk sdk, PluginResultHandler callback) {
		this.sdk = sdk;
		this.callback = callback;
	}

	@Override
	public final void onLoginFinished(LogoutFinishType type) {
		if (callback != null) {
			if (type == LogoutFinishType.LOGOUT_SUCCESS) {
				callback.onHandlePluginResult(new Result(
						Result.ResultCode.OK));
			} else {
				callback.onHandlePluginResult(new Result(
						Result.ResultCode.ERROR));
			}
		}

	}
}
