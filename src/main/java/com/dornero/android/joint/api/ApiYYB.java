/*
 * Forwards the SDK's plugin calls to the YYB plugin class by reflection; init, login, pay, logout
 * and exit each receive the caller's handler. initialize reads the app id and key from manifest
 * meta-data or the SdkContext config map into static fields, and returns ERROR for an empty value
 * before the plugin's init is called. Every instance shares these static values, and
 * requestIdsOauth reads them again. That method sends the login JSON fields and device ids as a
 * parameter map to the login endpoint, through a YybCallback that wraps the caller's callback.
 */
package com.dornero.android.joint.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.s1.lib.config.SdkConfig;
import com.s1.lib.util.FileUtils;
import com.s1.lib.utils.DeviceUtils;
import com.s1.lib.utils.NudidUtils;
import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ProguardMethod;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiYYB extends SdkPluginBase implements ProguardMethod{
	private final String pluginClassName = "com.yyb.idreamsky.plugin.SdkPluginYYB";
	/**
	 * Static, so every ApiYYB shares one value and it outlives any single instance. It stays ""
	 * until initialize assigns it, and requestIdsOauth sends whatever it holds at that moment.
	 */
	private static String appId = "";
	private static String appKey = "";
	
	public ApiYYB(){
	}
	
	@Override
	Class<?> getSonClass() {
		return getClass();
	}
	@Override
	String getClassName() {
		return pluginClassName;
	}

	@Override
	public int getPaymentMethod() {
		return 64;
	}
	
	@Override
	public void initialize(Context context, Map<String, Object> params, PluginResultHandler cb) {
		if(SdkConfig.DEBUG) Log.d(logTag, "initialize()");
		
		try {
			// Only the exact meta-data string "true" selects the manifest keys; any other value,
			// or no entry, reads the config map.
			String isReadFromManifest = FileUtils.getMetaData(context,
					"IS_READ_FROM_ANDROIDMANIFEST");
			if (isReadFromManifest != null
					&& isReadFromManifest.equals("true")) {
				if (SdkConfig.DEBUG) Log.i(logTag, "开启星河模式！");
				Log.i("Brightfield", "开启星河模式！");
				ApiYYB.appId = FileUtils.getMetaData(context,
						"YYB_APP_ID");
				appKey = FileUtils.getMetaData(context,
						"YYB_APP_KEY");
			} else {
				Log.i("Brightfield", "不开启星河模式！");
				ApiYYB.appId = (String) SdkContext.getInstance().getConfigMap().get(
						"YYB_APP_ID");
				appKey = (String) SdkContext.getInstance().getConfigMap().get(
						"YYB_APP_KEY");
			}
			// A null or empty id or key aborts with a toast and cb gets ERROR. Because the
			// fields are static, the rejected values stay stored.
			if (TextUtils.isEmpty(ApiYYB.appId)
					|| TextUtils.isEmpty(appKey)) {
				Log.e(logTag,"初始化失败，请检查渠道appid或appkey的设置");
				makeToast(context, "初始化失败，请检查渠道appid或appkey的设置");
				answer(cb, Result.ResultCode.ERROR);
				return;
			}
		} catch (Exception e) {
			String exceptionLog = (e.getMessage());
			if(SdkConfig.DEBUG && exceptionLog != null) Log.e(logTag, exceptionLog.toString());
			makeToast(context, "初始化失败，请检查渠道appid或appkey的设置");
			answer(cb, Result.ResultCode.ERROR);
			return;
		}
		// This method sends no OK of its own. cb goes to the plugin's init together with the id
		// and key, in the order the type array gives.
		Method initMethod = getDeclaredMethod("init", new Class[]{Activity.class,PluginResultHandler.class,String.class,String.class});
		invoke(initMethod, new Object[]{context,cb,appId,appKey});
	}


	@Override
	public void showLoginView(Context context, Map<String, Object> params, PluginResultHandler cb) {
		String loginLog = "showLoginView()";
		if(SdkConfig.DEBUG && loginLog != null) Log.d(logTag, loginLog.toString());
		
		Method loginMethod = getDeclaredMethod("login", new Class[]{Activity.class,PluginResultHandler.class});
		invoke(loginMethod, new Object[]{context,cb});
	}


	@Override
	public void showChargePage(Activity context, Map<String, Object> params,
			PluginResultHandler cb) {
		
		Method payMethod = getDeclaredMethod(
				"pay", 
				new Class<?>[]{Activity.class, Map.class, PluginResultHandler.class});
		invoke(payMethod, new Object[]{context, params, cb});

	}

	@Override
	public void logout(Context context, PluginResultHandler prh) {
		Method logoutMethod = getDeclaredMethod("logout", new Class[]{Activity.class,PluginResultHandler.class});
		invoke(logoutMethod, new Object[]{context,prh});
	}

	@Override
	public void exit(Context context, PluginResultHandler cb) {
		// Unlike the other adapters, exit is passed to the plugin with the handler instead of
		// being answered locally.
		Method exitMethod = getDeclaredMethod("exit", new Class[]{Activity.class,PluginResultHandler.class});
		invoke(exitMethod, new Object[]{context,cb});
	}

	@Override
	public void requestIdsOauth(String msg,final ApiCallback cb) {
		String pf = "";		
		String txOpenId = "";		
		String accessToken = "";
		// Fields are read in the order access_token, pf, openid. getString throws on a missing
		// key, so every field after the missing one keeps "".
		try {
			JSONObject json = new JSONObject(msg);
			accessToken = json.getString("access_token");
			pf = json.getString("pf");
			txOpenId = json.getString("openid");
			// Only whether a token arrived is logged, never the token itself.
			String tokenLog = "requestIdsOauth() access_token received:" + !TextUtils.isEmpty(accessToken);
			if(SdkConfig.DEBUG && tokenLog != null) Log.d(logTag, tokenLog.toString());
		} catch (Exception e) {
			Log.d(logTag, "Json exception at requestIdsOauth:" + e);
		}
		Context context = SdkContext.getInstance().getContext();
		final String udid = DeviceUtils.getUdid(context);
		String nudid = NudidUtils.getNudid(context);
		String channelId = SdkContext.getInstance().getChannelId();
		String imei = DeviceUtils.getImei(context);
		// Parameters travel as a map, not as a query string. appid comes from the static field
		// that initialize set, and is "" if initialize has not stored one.
		final HashMap<String, String> args = new HashMap<String, String>(0);
		args.put("udid", udid);
		args.put("nudid", nudid);
		args.put("imei", imei);
		args.put("appid", appId);
		args.put("channel_id", channelId);
		args.put("access_token", accessToken);
		args.put("pf", pf);
		args.put("txopenid", txOpenId);
		args.put("appid", appId);
		String appidLog = "requestIdsOauth()->appid:" + appId;
		if(SdkConfig.DEBUG && appidLog != null) Log.d(logTag, appidLog.toString());
		// The caller's callback is wrapped together with this adapter, and requestOauth receives
		// the wrapper.
		YybCallback callback = new YybCallback(this,cb);
		requestOauth("GET", "sns/qqapptreasureLogin", args ,callback);
	}
	
}
