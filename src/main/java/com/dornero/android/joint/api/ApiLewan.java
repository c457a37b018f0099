/*
 * Wraps a Lewan plugin for SdkPluginBase. Init, login and pay are forwarded by reflection with
 * Activity-typed signatures, while logout and exit do nothing and leave their handlers uncalled.
 * showChargePage converts the order map into positional arguments and turns the float amount into
 * a whole number. requestIdsOauth pulls the token out of the JSON login result, adds device
 * identifiers and the configured lewan_app_id, and sends them to sns/baoruanLogin through
 * requestOauth, with the caller's callback wrapped in LewanOauthCallback.
 */
package com.dornero.android.joint.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ProguardMethod;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.utils.NudidUtils;
import com.s1.lib.utils.DeviceUtils;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiLewan extends SdkPluginBase implements ProguardMethod {

	/**
	 * Uses the runtime class's simple name, so a subclass logs under its own name.
	 */
	private String logTag = getClass().getSimpleName();
	private final String sdkClassName = "com.lewan.idreamsky.plugin.LewanSdk";

	public ApiLewan() {
		String logMsg = "ApiLewan()";
		if (SdkConfig.DEBUG && logMsg != null)
			Log.d(logTag, logMsg.toString());
	}
	
	/**
	 * Returns the same name as getClassName.
	 */
	String getCLASSNAME() {
		return sdkClassName;
	}

	@Override
	String getClassName() {
		return sdkClassName;
	}

	@Override
	public int getPaymentMethod() {
		return 81;
	}

	@Override
	Class<?> getSonClass() {
		return this.getClass();
	}

	@Override
	public void initialize(Context context,
			Map<String, Object> initParams, PluginResultHandler prh) {
		final String logMsg = "initialize()";
		if (SdkConfig.DEBUG && logMsg != null)
			Log.d(logTag, logMsg.toString());

		Method method = getDeclaredMethod("init", Activity.class, PluginResultHandler.class);
		invoke(method, context, prh);
	}

	@Override
	public void showLoginView(Context activity,
			Map<String, Object> params, PluginResultHandler prh) {
		final String logMsg = "showLoginView()";
		if (SdkConfig.DEBUG && logMsg != null)
			Log.d(logTag, logMsg.toString());

		Method method = getDeclaredMethod("login", Activity.class,
				PluginResultHandler.class);
		invoke(method, activity, prh);
	}
	
	@Override
	public void showChargePage(Activity context,
			Map<String, Object> params, PluginResultHandler prh) {
		String gameName = (String)params.get("gameName");
		// The amount goes through its decimal string, so BigDecimal sees what Float.toString
		// printed, and intValue then drops the fraction. For example, 6.5f becomes "6.5" and then
		// 6. A missing wapMoney throws a NullPointerException here.
		String wapMoney = ((Float)params.get("wapMoney")).toString();
		int rechargeNum = (new BigDecimal(wapMoney)).intValue();
		String orderId = (String)params.get("orderId");
		String submitTime = (String)params.get("submitTime");
		String productName = (String)params.get("productName");
		
		// The parameter types must match the target's pay signature in order, and rechargeNum is
		// boxed to Integer to match Integer.class.
		Method method = getDeclaredMethod("pay", Activity.class, String.class, String.class, String.class, String.class, Integer.class, PluginResultHandler.class);
		invoke(method, context, orderId, submitTime, gameName, productName,  rechargeNum, prh);
	}

	@Override
	public void logout(Context activity, PluginResultHandler prh) {
	}

	@Override
	public void exit(Context context, PluginResultHandler prh) {
	}

	@Override
	public void requestIdsOauth(String oauthResult, final ApiCallback ac) {
		final String logMsg = "requestIdsOauth()";
		if (SdkConfig.DEBUG && logMsg != null)
			Log.d(logTag, logMsg.toString());
		
		String token = "";
		// oauthResult must be JSON with "token"; on failure the access token sent is an empty
		// string.
		try {
			JSONObject json = new JSONObject(oauthResult);			
			token = json.getString("token");
			
			// Logs a masked placeholder rather than the token itself.
			final String logMsg2 = "requestIdsOauth() accessToken:***";
			if (SdkConfig.DEBUG && logMsg2 != null)
				Log.d(logTag, logMsg2.toString());
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		
		Context activity = SdkContext.getInstance().getContext();		
		HashMap<String, String> params = new HashMap<String, String>();
		String udid = DeviceUtils.getUdid(activity);
		String nudid = NudidUtils.getNudid(activity);
		String cid = SdkContext.getInstance().getChannelId();
		String imei = DeviceUtils.getImei(activity);
		
		// Read from the SDK config on every call and also logged in debug builds.
		String lewanAppId = SdkContext.getInstance().getConfigValue("lewan_app_id");
		final String logMsg3 = "lewan_app_id:" + lewanAppId;
		if (SdkConfig.DEBUG && logMsg3 != null)
			Log.d(logTag, logMsg3.toString());
		
		
		params.put("udid", udid);
		params.put("nudid", nudid);
		params.put("channel_id", cid);
		params.put("imei", imei);
		params.put("access_token", token);
		params.put("app_id", lewanAppId);
		ApiCallback lewanCallback = new LewanOauthCallback(this,ac);
		requestOauth("GET","sns/baoruanLogin" , params, lewanCallback);
	}

}
