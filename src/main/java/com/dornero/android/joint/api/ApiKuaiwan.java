/*
 * Connects a Kuaiwan plugin to SdkPluginBase but forwards only login, account switching and
 * payment by reflection. Initialization reports success on its own. Logout, pause, exit and the
 * float view do nothing, so handlers passed to them are never called. requestIdsOauth sends the
 * raw login result with device identifiers to sns/kuaiwanLogin and hands the caller's callback
 * straight to requestOauth. setSnsLoginInfo and getSnsLoginInfo keep a per-instance map holding
 * the logged-in user id.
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
import com.s1.lib.plugin.Result;
import com.s1.lib.utils.NudidUtils;
import com.s1.lib.utils.DeviceUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ApiKuaiwan extends SdkPluginBase implements ProguardMethod {
	private final static String sdkClassName = "com.kuaiwan.idreamsky.plugin.SdkPluginKW";
	private String logTag = "ApiKuaiwan";
	/**
	 * Per-instance map shared by setSnsLoginInfo and getSnsLoginInfo. It only ever holds the key
	 * id, and each later call overwrites the earlier value.
	 */
	private HashMap<String, String> snsLoginInfo = new HashMap<String, String>();

	@Override
	String getClassName() {
		return sdkClassName;
	}

	@Override
	public int getPaymentMethod() {
		return 80;
	}

	@Override
	Class<?> getSonClass() {
		return this.getClass();
	}

	@Override
	public void initialize(Context context,
			Map<String, Object> initParams, PluginResultHandler prh) {
		String logMsg = "initialize";
		if (SdkConfig.DEBUG && logMsg != null)
			Log.d(logTag, logMsg.toString());
		// No third-party init is invoked. A non-null handler is told OK at once, and a null
		// handler is simply skipped.
		if (prh != null) {
			prh.onHandlePluginResult(new Result(Result.ResultCode.OK));
		}
	}

	@Override
	public void changeAccount(Context context, PluginResultHandler prh) {
		Method method = getDeclaredMethod("changeAccount",
				Context.class, PluginResultHandler.class);
		invoke(method, context, prh);
	}

	@Override
	public void showLoginView(Context activity,
			Map<String, Object> params, PluginResultHandler prh) {
		Method method = getDeclaredMethod("login",
				Context.class, PluginResultHandler.class);
		invoke(method, activity, prh);
	}

	@Override
	public void showChargePage(Activity context,
			Map<String, Object> params, PluginResultHandler prh) {
		Method method = getDeclaredMethod("pay",
				Context.class, Map.class, PluginResultHandler.class);
		// params is passed through whole; the target reads its own keys from the map.
		invoke(method, context, params, prh);
	}

	/**
	 * Left empty, so the handler gets no result; callers waiting on it for logout, pause or exit
	 * receive nothing.
	 */
	@Override
	public void logout(Context context, PluginResultHandler prh) {
	}

	@Override
	public void pause(Context context, PluginResultHandler prh) {
	}

	@Override
	public void exit(Context context, PluginResultHandler prh) {
	}

	@Override
	public void showFloatView(Context context) {
	}

	@Override
	public void requestIdsOauth(String oauthResult, final ApiCallback ac) {
		Context activity = SdkContext.getInstance().getContext();
		HashMap<String, String> params = new HashMap<String, String>();
		String udid = DeviceUtils.getUdid(activity);
		String nudid = NudidUtils.getNudid(activity);
		String cid = SdkContext.getInstance().getChannelId();
		String imei = DeviceUtils.getImei(activity);
		params.put("udid", udid);
		params.put("nudid", nudid);
		params.put("channel_id", cid);
		params.put("imei", imei);
		// Unlike the other adapters, oauthResult is used as the access token as is, without JSON
		// parsing.
		params.put("access_token", oauthResult);
		// ac is given to requestOauth unwrapped, unlike in the Kingsoft and Lewan adapters.
		requestOauth("GET","sns/kuaiwanLogin" , params, ac);
	}
	
	@Override
	public void setSnsLoginInfo(String userId){
		snsLoginInfo.put("id", userId);
	}
	
	@Override
	public HashMap<String, String> getSnsLoginInfo(){
		// Returns the live map, not a copy, so changes made by the caller are seen by later calls.
		return snsLoginInfo;
	}
}
