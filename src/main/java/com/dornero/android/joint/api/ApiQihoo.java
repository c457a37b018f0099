/*
 * Adapts the shared plugin interface to the plugin class named by pluginClassName, forwarding
 * init, login, account switch, payment, exit, anti-addiction and real-name calls through the
 * inherited getDeclaredMethod and invoke. The login result is a string of the form token-userId.
 * requestIdsOauth splits it into token and u360id for the server binding request, and
 * setSnsLoginInfo keeps the second part as id. Logout and pause only show a toast.
 */
package com.dornero.android.joint.api;

import android.app.Activity;
import android.content.Context;

import com.s1.lib.config.SdkConfig;
import com.s1.lib.utils.DeviceUtils;
import com.s1.lib.utils.NudidUtils;
import com.s1.lib.internal.ProguardMethod;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginResultHandler;
import com.dornero.android.joint.login.LoginChooser;
import com.dornero.android.joint.bean.Player;

import java.util.HashMap;
import java.util.Map;

public class ApiQihoo extends SdkPluginBase implements ProguardMethod {

	private final String pluginClassName = "com.qihoo.idreamsky.plugin.QihooSdk";

	/**
	 * Holds the single id entry set by setSnsLoginInfo; getSnsLoginInfo returns this same
	 * instance.
	 */
	private HashMap<String, String> snsLoginInfo = new HashMap<String, String>(0);

	@Override
	String getClassName() {
		return pluginClassName;
	}

	@Override
	public int getPaymentMethod() {
		return 30;
	}

	@Override
	public void initialize(Context context, Map<String, Object> configMap,
			PluginResultHandler callback) {
		invoke(getDeclaredMethod("init", Context.class, PluginResultHandler.class),
				context, callback);
	}

	@Override
	public void showLoginView(Context context, Map<String, Object> paramMap,
			PluginResultHandler callback) {
		invoke(getDeclaredMethod("login", Context.class, PluginResultHandler.class),
				context, callback);
	}

	@Override
	public void changeAccount(Context context, PluginResultHandler callback) {
		invoke(getDeclaredMethod("changeAccount", Context.class, PluginResultHandler.class),
				context, callback);
	}

	@Override
	public void showChargePage(Activity context, Map<String, Object> paramMap,
			PluginResultHandler callback) {
		// Throws if getAccount() or its player is null, since both are dereferenced without
		// checks.
		Player currentPlayer = LoginChooser.getInstance().getAccount().player;

		String notifyBaseUrl = SdkConfig.notifyBaseUrl;
		// 开发环境使用测试回调地址
		if (SdkConfig.env == 3) {
			notifyBaseUrl = "http://payv2.dev.sdk.example:8819/";
		}

		paramMap.put("notifyUrl", notifyBaseUrl + "s360_callback");
		paramMap.put("playerId", currentPlayer.id);
		paramMap.put("nickName", currentPlayer.nickname);

		invoke(getDeclaredMethod("pay", Context.class, Map.class, PluginResultHandler.class),
				context, paramMap, callback);
	}

	@Override
	public void logout(Context context, PluginResultHandler callback) {
		// The handler is not called; the user only sees a toast.
		makeToast(context, "no exist");
	}

	@Override
	public void exit(Context context, PluginResultHandler callback) {
		invoke(getDeclaredMethod("exit", Context.class, PluginResultHandler.class),
				context, callback);
	}

	@Override
	public void pause(Context context, PluginResultHandler callback) {
		makeToast(context, "no exist");
	}

	@Override
	public void requestIdsOauth(String key, final com.s1.lib.internal.ApiCallback callback) {
		Context context = SdkContext.getInstance().getContext();

		HashMap<String, String> params = new HashMap<String, String>();
		String appKey = getAppKey(context);
		String udid = DeviceUtils.getUdid(context);
		String nudid = NudidUtils.getNudid(context);
		String channelId = SdkContext.getInstance().getChannelId();
		String imei = DeviceUtils.getImei(context);
		// key must contain at least one '-'. For "abc-123", strs[0] "abc" becomes token and
		// strs[1] "123" becomes u360id. With no '-' there is one element and strs[1] throws
		// ArrayIndexOutOfBoundsException, and any parts after the second are ignored.
		String[] strs = key.split("-");

		params.put("token", strs[0]);
		params.put("u360id", strs[1]);
		params.put("udid", udid);
		params.put("nudid", nudid);
		params.put("channel_id", channelId);

		params.put("appkey", appKey);
		params.put("imei", imei);

		requestOauth("GET", "newBind360GameOutSession", params, new QihooCallback(this,
				callback));

	}

	String getAppKey(Context context) {
		// String.valueOf turns a null result into the text "null", so appkey is never put into the
		// map as null.
		String result = String.valueOf(invoke(getDeclaredMethod("getAppKey", Context.class),
				context));
		return result;
	}

	@Override
	Class<?> getSonClass() {
		return getClass();
	}

	@Override
	public void setSnsLoginInfo(String loginResult) {

		// Uses the same token-userId format as requestIdsOauth, so "abc-123" stores id "123".
		// Input without '-' throws before the map changes.
		String uid = loginResult.split("-")[1];

		snsLoginInfo.put("id", uid);

	}

	@Override
	public HashMap<String, String> getSnsLoginInfo() {
		return snsLoginInfo;
	}

	@Override
	public void antiAddictionQuery(Activity currentActivity, PluginResultHandler callback) {
		// Both this method and realNameRegister hand the Activity and handler straight to the
		// plugin's doSdk-prefixed methods.
		invoke(getDeclaredMethod("doSdkAntiAddictionQuery", Activity.class, PluginResultHandler.class), currentActivity, callback);
	}

	@Override
	public void realNameRegister(Activity currentActivity, PluginResultHandler callback) {
		invoke(getDeclaredMethod("doSdkRealNameRegister", Activity.class, PluginResultHandler.class), currentActivity, callback);
	}

}
