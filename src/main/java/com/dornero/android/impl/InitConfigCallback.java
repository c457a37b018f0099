/*
 * Receives the server's app/init response. Failures are ignored, and a success is logged in debug
 * builds and then applied as an InitConfig.
 */
package com.dornero.android.impl;

import android.util.Log;

import com.s1.lib.config.InitConfig;
import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ServerError;

final class InitConfigCallback implements ApiCallback {
	@Override
	public final void onFail(ServerError error) {
	}

	@Override
	public final void onSuccess(Object result) {
		if (SdkConfig.DEBUG)
			Log.i("Environment", "" + result.toString());
		// The cast matches the InitConfig.class result type given in requestInitConfig.
		InitConfigHelper.applyInitConfig((InitConfig) result);
	}
}
