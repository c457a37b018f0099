/*
 * Adapts the shared plugin interface to the plugin class named by pluginClassName, forwarding
 * init, login, payment, exit and extra-parameter queries through the inherited getDeclaredMethod
 * and invoke. App id and secret are SDK config values read under rg_app_id and rg_app_secret,
 * looked up in initialize and again in requestIdsOauth. Login results are JSON with token and uid:
 * requestIdsOauth sends both to the server login endpoint, and setSnsLoginInfo keeps uid as id.
 */
package com.dornero.android.joint.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.s1.lib.config.SdkConfig;
import com.s1.lib.utils.DeviceUtils;
import com.s1.lib.utils.NudidUtils;
import com.s1.lib.internal.ProguardMethod;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRg extends SdkPluginBase implements ProguardMethod {

	private final String pluginClassName = "com.rg.idreamsky.plugin.RgSdk";
	/**
	 * Config key names, not values; each use reads the current config value again.
	 */
	private final String appIdKey = "rg_app_id";
	private final String appSecretKey = "rg_app_secret";

	private HashMap<Object, Object> extraParams;
	private HashMap<String, String> snsLoginInfo = new HashMap<String, String>(0);

	@Override
	String getClassName() {
		return pluginClassName;
	}

	@Override
	public int getPaymentMethod() {
		return 84;
	}

	@Override
	Class<?> getSonClass() {
		return getClass();
	}

	@Override
	public void initialize(Context context, Map<String, Object> configMap, PluginResultHandler callback) {
		String appid = SdkContext.getInstance().getConfigValue(appIdKey);
		String appsecret = SdkContext.getInstance().getConfigValue(appSecretKey);
		// init is looked up with an Activity parameter, so context is expected to be an Activity;
		// id and secret are passed exactly as read.
		invoke(getDeclaredMethod("init", Activity.class, String.class, String.class, PluginResultHandler.class), context, appid, appsecret, callback);
	}

	@Override
	public void showLoginView(Context context, Map<String, Object> paramMap, PluginResultHandler callback) {
		invoke(getDeclaredMethod("login", Activity.class, PluginResultHandler.class), context, callback);
	}

	@Override
	public void changeAccount(Context context, PluginResultHandler callback) {
		// Uses the base class behaviour instead of calling into the plugin.
		super.changeAccount(context, callback);
		return;
	}

	@Override
	public void showChargePage(Activity context, Map<String, Object> paramMap, PluginResultHandler callback) {
		// Reads fixed keys from paramMap. gameName is sent as the role, wapMoney must be a Float
		// (a missing or differently typed value throws), and a null productName becomes an empty
		// description.
		String roleId = (String) paramMap.get("gameName");
		String fee = ((Float) paramMap.get("wapMoney")).toString();
		// The amount goes through Float.toString and BigDecimal and back to float, so 6.0f becomes
		// "6.0" and then 6.0f again. A NaN or infinite wapMoney makes the BigDecimal constructor
		// throw NumberFormatException.
		BigDecimal bd = new BigDecimal(fee);
		float amount = bd.floatValue();
		String orderId = (String) paramMap.get("orderId");
		String productName = (String) paramMap.get("productName");
		String productDesc = productName == null ? "" : productName;
		float gameFee = ((Float) paramMap.get("wapMoney")).floatValue();

		// amount is autoboxed to Float to match the looked-up parameter type; arguments go in the
		// order orderId, roleId, description, amount.
		invoke(getDeclaredMethod("pay", Activity.class, String.class, String.class, String.class, Float.class, PluginResultHandler.class), context, orderId, roleId,
				productDesc, amount, callback);
	}

	@Override
	public void logout(Context context, PluginResultHandler callback) {
	}

	@Override
	public void exit(Context context, PluginResultHandler callback) {
		// Reports OK as soon as the plugin's exit returns; a null callback is skipped.
		invoke(getDeclaredMethod("exit", Activity.class), context);
		if (callback != null) {
			callback.onHandlePluginResult(new Result(Result.ResultCode.OK));
		}
	}

	@Override
	public void showFloatView(Context context) {
	}

	@Override
	public void dismissFloatView(Context context) {
	}

	@Override
	public void requestIdsOauth(String key, final com.s1.lib.internal.ApiCallback callback) {
		String token = "";
		String uid = "";
		// Expects JSON with string fields token and uid. On a parse or missing-field error the
		// trace is printed and the request still goes out, with empty strings for any field not
		// yet read.
		try {
			JSONObject obj = new JSONObject(key);
			token = obj.getString("token");
			uid = obj.getString("uid");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final String appid = SdkContext.getInstance().getConfigValue(appIdKey);
		Context context = SdkContext.getInstance().getContext();
		HashMap<String, String> params = new HashMap<String, String>();
		String udid = DeviceUtils.getUdid(context);
		String nudid = NudidUtils.getNudid(context);
		String channelId = SdkContext.getInstance().getChannelId();
		String imei = DeviceUtils.getImei(context);
		params.put("udid", udid);
		params.put("nudid", nudid);
		params.put("channel_id", channelId);
		params.put("imei", imei);
		params.put("access_token", token);
		params.put("uid", uid);
		params.put("appid", appid);
		requestOauth("GET", "sns/rgLogin", params, new RgCallback(this, callback));
	}

	@Override
	public HashMap<String, String> getExtParams(Activity context) {
		// The plugin's result is cast to HashMap: null passes through, and any other type throws
		// ClassCastException.
		return (HashMap) invoke(getDeclaredMethod("getExtParams", Activity.class), context);
	}

	@Override
	public HashMap<String, String> getSnsLoginInfo() {
		return snsLoginInfo;
	}

	@Override
	public void setSnsLoginInfo(String loginResult) {
		String user_id = "";
		try {
			JSONObject jsonObj = new JSONObject(loginResult);
			// Only uid is read. On failure id is stored as an empty string, replacing any earlier
			// id.
			user_id = jsonObj.getString("uid");

			String debugString = "setSnsLoginInfo:" + user_id;
			if (SdkConfig.DEBUG && debugString != null) {
				Log.d(TAG, debugString);
			}
		} catch (Exception e) {
			Log.d(TAG, "Json exception at setSnsLoginInfo:" + e);
		}
		snsLoginInfo.put("id", user_id);
	}
}
