/*
 * Adapts a channel SDK, reached only by reflection through the class named in sdkClassName, to the
 * SdkPluginBase plugin interface. The lifecycle, login, account, payment and float-view calls look
 * up the matching SDK method by name and parameter types and invoke it with the caller's arguments
 * and PluginResultHandler. After login, requestIdsOauth turns the JSON login result and the device
 * and channel ids into a GET request to sns/sogouLogin, and a SogouCallback passes on the server
 * reply. setSnsLoginInfo and getSnsLoginInfo keep the user id in one map that both of them share.
 */
package com.dornero.android.joint.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.s1.lib.config.SdkConfig;
import com.s1.lib.utils.DeviceUtils;
import com.s1.lib.utils.NudidUtils;
import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ProguardMethod;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginResultHandler;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiSogou extends SdkPluginBase implements ProguardMethod {
	/**
	 * Tag for the debug logs below, taken from the canonical name of the runtime class.
	 */
	private String tag = getClass().getCanonicalName();
	private final String sdkClassName = "com.sougou.idreamsky.plugin.SogouSdk";
	/**
	 * Filled by setSnsLoginInfo under the key "id" and returned as-is by getSnsLoginInfo, so
	 * callers get this same map instance.
	 */
	private HashMap<String, String> loginInfo = new HashMap<String, String>(0);

	public ApiSogou() {
		if (SdkConfig.DEBUG) {
			Log.d(tag, "ApiSogou()");
		}
	}
	
	@Override
	String getClassName() {
		return sdkClassName;
	}

	@Override
	public int getPaymentMethod() {
		return 78;
	}

	@Override
	Class<?> getSonClass() {
		return getClass();
	}

	@Override
	public void initialize(Context context, Map<String, Object> info,
			PluginResultHandler callback) {
		Method m = getDeclaredMethod("init", Context.class,PluginResultHandler.class);
        invoke(m, context,callback);
	}

	@Override
	public void showLoginView(Context context, Map<String, Object> info,
			PluginResultHandler callback) {
		if (SdkConfig.DEBUG) {
			Log.d(tag, "showLoginView()");
		}
		Method m = getDeclaredMethod("login", Context.class,PluginResultHandler.class);
        invoke(m, context, callback);
		
	}

	@Override
	public void showChargePage(Activity context, Map<String, Object> info,
			PluginResultHandler callback) {
		info.get("gameName");
		// wapMoney must be a Float, and a missing value fails on unboxing. Going through
		// Float.toString keeps the decimal as shown, then intValue drops the fraction: 12.5f gives
		// "12.5" and a money of 12.
		float wapMoney = (Float) (info.get("wapMoney"));
		BigDecimal bNumber = new BigDecimal(Float.valueOf(wapMoney).toString()); 
		int money = bNumber.intValue();
		String orderId = (String)info.get("orderId");
		info.get("submitTime");
		String productName = (String)info.get("productName");
		
		// Integer.class, not int.class, must match the pay signature; the int money is autoboxed
		// when passed.
		Method m = getDeclaredMethod("pay", Activity.class,String.class,String.class,Integer.class,
				PluginResultHandler.class);
        invoke(m, context, orderId, productName, money, callback);
		
	}

	@Override
	public void logout(Context context, PluginResultHandler callback) {
		// Unlike the other calls here, logout is looked up with an Activity parameter, so the
		// SDK's logout expects an Activity even though a Context is accepted.
		Method m = getDeclaredMethod("logout", Activity.class,PluginResultHandler.class);
        invoke(m, context,callback);
	}

	@Override
	public void exit(Context context, PluginResultHandler callback) {
		Method m = getDeclaredMethod("exit", Context.class,PluginResultHandler.class);
        invoke(m, context,callback);

	}

	@Override
	public void changeAccount(Context context, PluginResultHandler callback) {
		Method m = getDeclaredMethod("changeAccount", Context.class,PluginResultHandler.class);
        invoke(m, context,callback);
	}

	@Override
	public void showFloatView(Context context) {
	        Method m = getDeclaredMethod("showFloatView");
	        invoke(m);
	}

	@Override
	public void dismissFloatView(Context context) {
	        Method m = getDeclaredMethod("dismissFloatView");
	        invoke(m);
	}

	@Override
	public void requestIdsOauth(String oauthResult, final ApiCallback callback) {
		if (SdkConfig.DEBUG) {
			Log.d(tag, "requestIdsOauth()");
		}
		String userId="";
		String accessToken ="";
		try {
			// On a JSON error, userId and accessToken keep their empty defaults and the login
			// request below is still sent.
			JSONObject jsonObj = new JSONObject(oauthResult);
			accessToken = jsonObj.getString("token");
			userId = jsonObj.getString("user_id");
			if (SdkConfig.DEBUG) {
				Log.d(tag, "requestIdsOauth() accessToken received");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Context context = SdkContext.getInstance().getContext();
		String method = "GET";
		HashMap<String, String> info = new HashMap<String, String>();
        String umid = DeviceUtils.getUdid(context);
		String nudid = NudidUtils.getNudid(context);
		String uch = SdkContext.getInstance().getChannelId();
		String imei = DeviceUtils.getImei(context);
        // gid comes from the channel config key sogou_gid, not from the login result.
        String sogou_gid = SdkContext.getInstance().getConfigValue("sogou_gid");
        if (SdkConfig.DEBUG) {
            Log.d(tag, "sogou_gid:"+sogou_gid);
        }
		info.put("user_id", userId);
		info.put("udid", umid);
		info.put("nudid", nudid);
		info.put("channel_id", uch);
		info.put("imei", imei);
		info.put("access_token", accessToken);
		info.put("gid", sogou_gid);

		// The server reply reaches the caller's ApiCallback through a SogouCallback wrapper that
		// also holds this plugin.
		SogouCallback uCallback = new SogouCallback(this, callback);
		requestOauth(method, "sns/sogouLogin", info, uCallback);
	}
	
	@Override
	public void setSnsLoginInfo(String jsonLoginInfo) {
		String id= "";
		try {
			JSONObject jsonObj = new JSONObject(jsonLoginInfo);
			// Only user_id is kept; a parse failure is logged and an empty id is stored.
			id = jsonObj.getString("user_id");
		} catch (Exception je) {
			Log.d(tag, ("Json exception at setSnsLoginInfo:" + je));
		}
		loginInfo.put("id", id);
	}

	@Override
	public HashMap<String, String> getSnsLoginInfo() {
		return loginInfo;
	}

	
}
