/*
 * Adapts the API client's callback to a plugin result handler. A server error becomes an ERROR
 * result carrying the error as Gson JSON, and a success becomes an OK result carrying the response
 * string. With a null handler, both outcomes are dropped.
 */
package com.dornero.android.impl;

import com.google.gson.Gson;
import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;

final class PluginResultCallback implements ApiCallback {
	final SkynetPlugin plugin;
	final PluginResultHandler callback;

	PluginResultCallback(SkynetPlugin plugin, PluginResultHandler callback) {
		super();
		this.plugin = plugin;
		this.callback = callback;
	}

	@Override
	public final void onFail(ServerError error) {
		if (callback != null) {

			Result result = new Result(Result.ResultCode.ERROR, new Gson()
					.toJson(error));
			callback.onHandlePluginResult(result);
		}
	}

	@Override
	public final void onSuccess(Object result) {
		if (callback != null) {
			Result resultObj = new Result(Result.ResultCode.OK, (String) result);
			callback.onHandlePluginResult(resultObj);
		}
	}
}
