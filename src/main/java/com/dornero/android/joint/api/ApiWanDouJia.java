/*
 * Wraps a channel SDK class named by sdkClassName behind the SdkPluginBase plugin interface and
 * calls it only by reflection. Init, login, logout and the onResume and onPause hooks cast the
 * context to Activity and forward it. exit answers OK without touching the SDK. Payment converts
 * the Float amount to a Long in hundredths before calling pay. requestIdsOauth reads token and uid
 * from the JSON login result and sends them, with device and channel ids, as a GET to sns/wdjLogin
 * through a WanDouJiaCallback.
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
import com.s1.lib.utils.DeviceUtils;
import com.s1.lib.utils.NudidUtils;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiWanDouJia extends SdkPluginBase implements ProguardMethod {
	private final String sdkClassName = "com.brarofen.idreamsky.plugin.WanDouJiaSdk";
	private HashMap<String, String> loginInfo = new HashMap<String, String>(0);
	
	@Override
	String getClassName() {
		return sdkClassName;
	}

	@Override
	public int getPaymentMethod() {
		
		return 57;
	}

	@Override
	Class<?> getSonClass() {
		return getClass();
	}

	@Override
	public void initialize(Context context, Map<String, Object> info, PluginResultHandler callback) {
		Method m = getDeclaredMethod("init", Activity.class, PluginResultHandler.class);
		// A context that is not an Activity throws ClassCastException here, and likewise in login,
		// logout, onResume and onPause.
		invoke(m, (Activity) context, callback);
	}

	@Override
	public void showLoginView(Context context, Map<String, Object> info, PluginResultHandler callback) {

		Method m = getDeclaredMethod("login", Activity.class, PluginResultHandler.class);
		invoke(m, (Activity) context, callback);
	}

	@Override
	public void showChargePage(Activity context, Map<String, Object> info, PluginResultHandler callback) {
		info.get("gameName");
		// Going through Float.toString keeps the shown decimal, so 0.1f becomes 0.1 and then 10,
		// while new BigDecimal(0.1f) would carry the float's binary error. longValue drops any
		// fraction left after scaling.
		String sWapMoney = ((Float) (info.get("wapMoney"))).toString();
		BigDecimal bNumber = new BigDecimal(sWapMoney);
		// yuan -> fen
		Long lMoney = bNumber.multiply(new BigDecimal("100")).longValue();
		String orderId = (String) info.get("orderId");

		String description = (String) info.get("productName");
		// A missing productName is sent as an empty description rather than null.
		if (description == null) {
			description = "";
		}

		((Float) (info.get("wapMoney"))).floatValue();
		Method m = getDeclaredMethod("pay", Activity.class, String.class, String.class, Long.class,
				PluginResultHandler.class);
		invoke(m, context, orderId, description, lMoney, callback);
	}

	@Override
	public void logout(Context context, PluginResultHandler callback) {
		Method m = getDeclaredMethod("logout", Activity.class, PluginResultHandler.class);
		invoke(m, (Activity) context, callback);
	}
	

	@Override
	public void exit(Context context, PluginResultHandler callback) {
		// exit reports OK at once when a callback is given; with null it does nothing.
		if (callback != null) {
			callback.onHandlePluginResult(new Result(Result.ResultCode.OK));
		}
	}

	@Override
	public void requestIdsOauth(String oauthResult, ApiCallback callback) {
		String method = "GET";
		String urlSgName = "sns/wdjLogin";
		HashMap<String, String> info = new HashMap<String, String>();
		
		// wdjName is never filled, so wdjname is always sent empty.
		String wdjName = "";
		String wdjUid =    "";
		String authtoken =    "";
		try {
            JSONObject jsonObj = new JSONObject(oauthResult);
            // A JSON error keeps the empty defaults for whatever was not read yet, and the request
            // is still sent.
            authtoken = jsonObj.getString("token");
            wdjUid = jsonObj.getString("uid");
        } catch (JSONException je) {
            je.printStackTrace();
        }
		
		Context context = SdkContext.getInstance().getContext();
		String umid = DeviceUtils.getUdid(context);
		String nudid = NudidUtils.getNudid(context);
		String uch = SdkContext.getInstance().getChannelId();
		String imei = DeviceUtils.getImei(context);
		info.put("udid", umid);
		info.put("nudid", nudid);
		info.put("channel_id", uch);
		info.put("imei", imei);
		info.put("access_token", authtoken);
		info.put("wdjid", wdjUid);
		info.put("wdjname", wdjName);
		
		WanDouJiaCallback uCallback = new WanDouJiaCallback(this, callback);
		requestOauth(method, urlSgName, info, uCallback);
	}

	
	
	@Override
	public void setSnsLoginInfo(String jsonLoginInfo) {
		String wdjUid = "";
        try {
            JSONObject jsonObj = new JSONObject(jsonLoginInfo);
            // The uid that requestIdsOauth sends as wdjid becomes the stored id; a parse failure
            // stores an empty id.
            wdjUid = jsonObj.getString("uid");
            if (SdkConfig.DEBUG) {
                Log.d(logTag, "setSnsLoginInfo->userid:"+wdjUid);
            }
        } catch (Exception je) {
            Log.d(logTag,("Json exception at setSnsLoginInfo:" + je));
        }
        loginInfo.put("id", wdjUid);
	}

	@Override
	public HashMap<String, String> getSnsLoginInfo() {
		return loginInfo;
	}
	@Override
	public void setExtraObject(Object object) {
		Method m = getDeclaredMethod("setExtraObject", Object.class);
		// The object is handed to the SDK's setExtraObject as-is.
		invoke(m, object);
	}
	@Override
	public void onResume(Context context) {
		Method m = getDeclaredMethod("onResume",Activity.class);
		invoke(m, (Activity)context);
	}
    @Override
    public void onPause(Context context) {
        Method m = getDeclaredMethod("onPause",Activity.class);
        invoke(m, (Activity)context);
    }
}
