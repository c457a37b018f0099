/*
 * Turns the outcome of a WandouGamesApi login into a PluginResultHandler result. A cancel becomes
 * a CANCEL result, and any other finish type becomes an OK result carrying a JSON object with the
 * player's id and token. WanDouJiaSdk.login creates one instance per call, and the sdk reference
 * supplies only the log tag.
 */
package com.brarofen.idreamsky.plugin;

import android.util.Log;

import com.s1.lib.config.SdkConfig;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;
import com.brarofen.mariosdk.plugin.api.model.callback.OnLoginFinishedListener;
import com.brarofen.mariosdk.plugin.api.model.model.LoginFinishType;
import com.brarofen.mariosdk.plugin.api.model.model.UnverifiedPlayer;

import org.json.JSONException;
import org.json.JSONObject;

final class LoginListener implements OnLoginFinishedListener {

	final WanDouJiaSdk sdk;
	final PluginResultHandler callback;

	LoginListener(WanDouJiaSdk sdk, PluginResultHandler callback) {
		this.sdk = sdk;
		this.callback = callback;
	}

	@Override
	public final void onLoginFinished(LoginFinishType type, UnverifiedPlayer user) {
		// Only CANCEL is singled out, so every other finish type is treated as a successful login.
		if (type == LoginFinishType.CANCEL) {
			if (callback != null) {
				callback.onHandlePluginResult(new Result(Result.ResultCode.CANCEL));
			}
		} else {
			if (SdkConfig.DEBUG) {
				Log.d(sdk.tag, "login->user:" + user.toString() + ", type:" + type.name());
			}
			JSONObject loginData = new JSONObject();

			// If a put throws, the trace is printed and the possibly partial object is still
			// reported as OK.
			try {
				loginData.put("uid", user.getId());
				loginData.put("token", user.getToken());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (callback != null) {
				callback.onHandlePluginResult(new Result(Result.ResultCode.OK, loginData));
			}
		}

	}
}
