/*
 * Adapts the shared plugin interface to the plugin class named by pluginClassName, forwarding
 * init, login, account switch, payment and exit through the inherited getDeclaredMethod and
 * invoke. Dashboard, float view, pause and logout have empty bodies and report nothing to their
 * handlers. requestIdsOauth builds the server login query string by hand from device identifiers
 * and the login token.
 */
package com.dornero.android.joint.api;

import android.app.Activity;
import android.content.Context;

import com.s1.lib.utils.DeviceUtils;
import com.s1.lib.utils.NudidUtils;
import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ProguardMethod;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;

import java.util.Map;

public class ApiQidian extends SdkPluginBase implements ProguardMethod {

	private final String pluginClassName = "com.qidian.sdk.idreamsky.plugin.SdkPluginQidian";

	@Override
	public void changeAccount(Context context, PluginResultHandler callback) {
		// The context argument is dropped; the plugin's changeAccount takes only the handler.
		invoke(getDeclaredMethod("changeAccount", PluginResultHandler.class), callback);
	}

	@Override
	public void exit(Context context, PluginResultHandler callback) {
		// context must be an Activity or this cast throws.
		invoke(getDeclaredMethod("exit", Activity.class), (Activity) context);
		// OK is reported as soon as the plugin's exit call returns, without waiting for any result
		// from it; a null callback is skipped.
		if (callback != null) {
			callback.onHandlePluginResult(new Result(Result.ResultCode.OK));
		}
	}

	@Override
	public int getPaymentMethod() {
		return 74;
	}

	@Override
	public void initialize(Context context, Map<String, Object> configMap,
			PluginResultHandler callback) {
		invoke(getDeclaredMethod("init", Context.class, PluginResultHandler.class),
				context, callback);
	}

	/**
	 * Empty, like logout below: the handler is not called, so callers receive no result.
	 */
	@Override
	public void pause(Context context, PluginResultHandler callback) {
	}

	@Override
	public void requestIdsOauth(String key, ApiCallback callback) {
		Context context = SdkContext.getInstance().getContext();

		String udid = DeviceUtils.getUdid(context);
		String nudid = NudidUtils.getNudid(context);
		String channelId = SdkContext.getInstance().getChannelId();
		String imei = DeviceUtils.getImei(context);

		// Parameters are URL-encoded into the path and params is passed as null.
		StringBuilder urlBuffer = new StringBuilder();
		// key is the token obtained at login and is sent as access_token next to the device
		// identifiers and channel id.
		urlBuffer.append("sns/qidianLogin?");
		urlBuffer.append("udid=").append(encode(udid));
		urlBuffer.append("&nudid=").append(encode(nudid));
		urlBuffer.append("&access_token=").append(encode(key));
		urlBuffer.append("&channel_id=").append(encode(channelId));
		urlBuffer.append("&imei=").append(encode(imei));

		requestOauth("GET", urlBuffer.toString(), null, callback);
	}

	@Override
	public void showChargePage(Activity context, Map<String, Object> paramMap,
			PluginResultHandler callback) {
		invoke(getDeclaredMethod("pay", Activity.class, Map.class, PluginResultHandler.class),
				context, paramMap, callback);
	}

	@Override
	public void showDashboard(Context context, Map<String, Object> paramMap,
			PluginResultHandler callback) {

	}

	@Override
	public void showFloatView(Context context) {

	}

	@Override
	public void showLoginView(Context context, Map<String, Object> paramMap,
			PluginResultHandler callback) {
		// Only the handler is passed; context and paramMap are ignored.
		invoke(getDeclaredMethod("login", PluginResultHandler.class), callback);
	}

	@Override
	public void logout(Context context, PluginResultHandler callback) {

	}

	@Override
	String getClassName() {
		return pluginClassName;
	}

	@Override
	Class<?> getSonClass() {
		return getClass();
	}

}
