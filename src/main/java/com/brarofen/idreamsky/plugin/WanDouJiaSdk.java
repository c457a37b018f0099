/*
 * Wraps a WandouGamesApi instance behind plugin calls and turns each SDK callback into a
 * PluginResultHandler result through the listener classes in this package. The api field is
 * assigned only in init, so init must run before login, logout, pay, onResume or onPause. The tag
 * field is shared with the listeners for their log output.
 */
package com.brarofen.idreamsky.plugin;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.ProguardMethod;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;
import com.brarofen.mariosdk.plugin.api.api.WandouGamesApi;

public class WanDouJiaSdk implements ProguardMethod {

	private WandouGamesApi api;
	String tag = getClass().getSimpleName();

	public void init(Activity context, PluginResultHandler callback) {
		if (SdkConfig.DEBUG) {
			Log.d(tag, "init()-->");
		}
		// These defaults stay in place when the package lookup fails, so the api is then built
		// with key 0, a null security key and logging off.
		long appKey = 0L;
		String securityKey = null;
		boolean isDebug = false;
		try {
			ApplicationInfo applicationInfo = context
					.getPackageManager().getApplicationInfo(
							context.getPackageName(),
							PackageManager.GET_META_DATA);
			appKey = applicationInfo.metaData.getInt("WDJ_APP_KEY");
			securityKey = applicationInfo.metaData
					.getString("WDJ_SECURITY_KEY");
			isDebug = applicationInfo.metaData.getBoolean("WDJ_DEBUG");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		api = new WandouGamesApi.Builder(context, appKey, securityKey).create();

		api.setLogEnabled(isDebug);
		// OK is reported as soon as api.init returns, without waiting for any callback from the
		// api.
		api.init(context);

		if (callback != null) {
			callback.onHandlePluginResult(new Result(Result.ResultCode.OK));
		}
	}

	public void login(Activity context, PluginResultHandler listener) {
		api.login(new LoginListener(this, listener));
	}

	public void logout(Activity context, PluginResultHandler listener) {
		api.logout(new LogoutListener(this, listener));
	}

	public void pay(Activity activity, String orderId, String desc,
			Long money, PluginResultHandler handler) {
		// Only negative amounts are rejected, and zero passes on to api.pay. For example, -1 shows
		// the toast, sends ERROR once and never calls the SDK.
		if (money < 0) {
			if (activity != null) {
				activity.runOnUiThread(new ShowToastTask(this, activity));
			}
			if (handler != null) {
				handler.onHandlePluginResult(new Result(Result.ResultCode.ERROR));
			}
			return;
		}
		try {
			api.pay(activity, desc, money, orderId,
					new PayListener(this, handler));
		} catch (NumberFormatException e) {
			Log.w(tag, "Price input parse error: " + e.toString());
			if (handler != null) {
				handler.onHandlePluginResult(new Result(Result.ResultCode.ERROR));
			}
		}
	}

	public void onResume(Activity activity) {
		api.onResume(activity);
	}

	public void onPause(Activity activity) {
		api.onPause(activity);
	}
}
