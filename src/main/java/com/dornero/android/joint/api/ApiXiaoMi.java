/*
 * Forwards the SDK's plugin calls to the XiaoMi plugin class named by getClassName, looking each
 * method up by name and parameter types and calling it through invoke. initialize reads the app
 * id, key and secret from manifest meta-data or from the SdkContext config map, rejects an empty
 * id or key, and passes all three to the plugin's initSDK. exit answers OK without calling the
 * plugin. After a login, requestIdsOauth turns the login JSON and device ids into a GET path.
 * setSnsLoginInfo keeps the user id that getSnsLoginInfo hands out.
 */
package com.dornero.android.joint.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.s1.lib.config.SdkConfig;
import com.s1.lib.util.FileUtils;
import com.s1.lib.utils.DeviceUtils;
import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ProguardMethod;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;
import com.s1.lib.plugin.Result.ResultCode;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiXiaoMi extends SdkPluginBase implements ProguardMethod{
	/**
	 * Class name handed to the base class through getClassName; every method name looked up below
	 * belongs to this class.
	 */
	private static final String pluginClassName = "com.xiaomi.idreamsky.plugin.XiaoMiSdk";

	public ApiXiaoMi(){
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
		return 50;
	}

	@Override
	public void initialize(Context context, Map<String, Object> params, PluginResultHandler cb) {
		String appId = "";
		String appKey = "";		
		String appSecret = "";
		try {
			// The mode flag comes from manifest meta-data. Only the exact string "true" selects
			// the manifest; any other value, or no entry, falls back to the SdkContext config map.
			String isReadFromManifest = FileUtils.getMetaData(context,
					"IS_READ_FROM_ANDROIDMANIFEST");
			if (isReadFromManifest != null
					&& isReadFromManifest.equals("true")) {
				if (SdkConfig.DEBUG) Log.i(logTag, "开启星河模式！");
				Log.i("Brightfield", "开启星河模式！");
				appId = FileUtils.getMetaData(context,
						"Mi_APP_ID");
				appKey = FileUtils.getMetaData(context,
						"Mi_APP_KEY");
				appSecret = FileUtils.getMetaData(context,
						"Mi_APP_SECRET");
			} else {
				Log.i("Brightfield", "不开启星河模式！");
				appId = (String) SdkContext.getInstance().getConfigMap().get(
						"Mi_APP_ID");
				appKey = (String) SdkContext.getInstance().getConfigMap().get(
						"Mi_APP_KEY");
				appSecret = (String) SdkContext.getInstance().getConfigMap().get(
						"Mi_APP_SECRET");
			}
		} catch (Exception e1) {
			// A failure while reading, including a config value that is not a String, is only
			// logged. Each variable keeps its "" default or whatever was read before the throw,
			// and the check below decides what happens next.
			Log.e(logTag, "", e1);
		}
		// A null or empty id or key stops initialisation before the plugin is called, and cb gets
		// ERROR. appSecret is not checked and is passed on as read, possibly null.
		if (appId == null || appKey == null
				|| appId.equals("") || appKey.equals("")) {
			Log.e(logTag, "初始化失败，请检查渠道appid或appkey的设置!");
			makeToast(context, "初始化失败，请检查渠道appid或appkey的设置!");
			answer(cb, ResultCode.ERROR);
			return;
		}
		// The parameter types are Context and three Strings, in the order id, key, secret; the
		// argument list given to invoke must follow the same order.
		Method initMethod = getDeclaredMethod(
				"initSDK",
				new Class<?>[]{Context.class,String.class,String.class,String.class});
		invoke(initMethod, context,appId, appKey,appSecret);
		
		// OK is sent as soon as invoke returns. No result from initSDK is examined, so cb does not
		// tell whether the plugin itself initialised.
		if (cb!=null) {
			cb.onHandlePluginResult(new com.s1.lib.plugin.Result(ResultCode.OK));
		}

	}

	@Override
	public void showLoginView(Context context, Map<String, Object> params, PluginResultHandler cb) {
		Method loginMethod = getDeclaredMethod(
				"login",
				new Class<?>[]{Context.class , PluginResultHandler.class  });
		invoke(loginMethod, new Object[]{context, cb});
	}

	@Override
	public void showDashboard(Context context, Map<String, Object> params, PluginResultHandler cb) {
		Method dashboardMethod = getDeclaredMethod(
				"showDashboard",
				new Class<?>[]{Context.class, PluginResultHandler.class});
		invoke(dashboardMethod, context, cb);
	}
	
	@Override
	public void showChargePage(final Activity context, final Map<String, Object> params, PluginResultHandler cb) {
		Method payMethod = getDeclaredMethod(
				"pay", 
				new Class<?>[]{ Activity.class, Map.class, PluginResultHandler.class });
		invoke(payMethod, new Object[]{context, params, cb});
		
	}


	@Override
	public void logout(Context context, PluginResultHandler prh) {
		Method logoutMethod = getDeclaredMethod(
				"logout",
				new Class<?>[]{Context.class , PluginResultHandler.class });
		invoke(logoutMethod, new Object[]{context, prh});
	}
	

	
	@Override
	public void exit(Context context, PluginResultHandler cb) {
		// 直接返回成功
		if (cb!=null) {
			cb.onHandlePluginResult(new Result(ResultCode.OK));
		}
	}

	@Override
	public void requestIdsOauth(String msg,final ApiCallback cb) {
		Context context=SdkContext.getInstance().getContext();
		// userId starts as null, while nickName and sessionId start empty. getString throws on a
		// missing key, so parsing stops at the first absent field: a message without "nikeName"
		// leaves both nickName and sessionId as "".
		String userId = null, nickName = "", sessionId = "";
		try {
			JSONObject json = new JSONObject(msg);
			userId = json.getString("userId");
			nickName = json.getString("nikeName");
			sessionId = json.getString("sessionId");
			
		} catch (Exception e) {
			if(SdkConfig.DEBUG) 
				Log.e("xiaomisdk", "", e);
		}
		// Values are appended URL-encoded, giving for example
		// "/sns/xiaomiLogin?udid=u1&channel_id=c1&...&xm_name=n1".
		StringBuilder sb = new StringBuilder();
		sb.append("/sns/xiaomiLogin?");
		sb.append("udid=").append(encode(DeviceUtils.getUdid(context)));
		sb.append("&channel_id=").append(encode(SdkContext.getInstance().getChannelId()));
		sb.append("&imei=").append(encode(DeviceUtils.getImei(context)));
		sb.append("&access_token=").append(encode(sessionId));
		sb.append("&xm_id=").append(encode(userId));
		sb.append("&xm_name=").append(encode(nickName));
		// The query is part of the path, so no parameter map is passed.
		requestOauth("GET", sb.toString(), null ,cb);
	}
	
	/**
	 * Per-instance map that only ever holds the key "id". Each setSnsLoginInfo call overwrites it,
	 * and getSnsLoginInfo returns this same map, so a caller sees later updates.
	 */
	private HashMap<String,String> snsLoginInfo = new HashMap<String, String>();

	@Override
	public void setSnsLoginInfo(String msg) {
		String userId = "";
		try {
			JSONObject json = new JSONObject(msg);
			userId = json.getString("userId");
		} catch (Exception e) {
			Log.d(logTag, "Json exception at setSnsLoginInfo:" + e);
		}
		// After a parse failure or a missing "userId", the stored id is "".
		snsLoginInfo.put("id", userId);		
	}

	@Override
	public HashMap<String, String> getSnsLoginInfo() {
		return snsLoginInfo;
	}
	
	@Override
	public void setExtraBundle(Bundle extra){
		// The Bundle is passed to the plugin's setExtraBundle as the only argument.
		Method setExtraBundleMethod = getDeclaredMethod("setExtraBundle", new Class[]{Bundle.class});
		invoke(setExtraBundleMethod, extra);
	}
}
