/*
 * Bridges the common plugin calls to an SDK class named by sdkClassName by reflection: init,
 * login, account change, pay, logout, exit, float view and user-info screens. initialize requires
 * an Activity and reads the app key, secret and channel id from the manifest or channel config.
 * When the config lookup fails, it reports ERROR through answer instead of calling init. Login
 * results reach requestIdsOauth, which turns the session id and user fields into server
 * parameters. setSnsLoginInfo and getSnsLoginInfo share one map keyed "id".
 */
package com.dornero.android.joint.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.internal.ProguardMethod;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;
import com.s1.lib.plugin.Result.ResultCode;
import com.s1.lib.utils.DeviceUtils;
import com.s1.lib.util.FileUtils;
import com.s1.lib.utils.NudidUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiAnZhi extends SdkPluginBase implements ProguardMethod {
	private final static String sdkClassName = "com.anzhi.idreamsky.plugin.SdkPluginAnZhi";
	/**
	 * Starts with capacity 0; it only ever holds the single "id" entry.
	 */
	private HashMap<String, String> snsLoginInfo = new HashMap<String, String>(0);

	@Override
	public int getPaymentMethod() {
		return 60;
	}

	@Override
	Class<?> getSonClass() {
		return this.getClass();
	}

	@Override
	String getClassName() {
		return sdkClassName;
	}

	@Override
	public void initialize(Context context, Map<String, Object> extras,
			PluginResultHandler c) {
		// Checked before any config is read, so a non-Activity context fails with an exception
		// rather than an ERROR result.
		if (!(context instanceof Activity)) {
			throw new IllegalArgumentException(
					"The args of context is not Activity instance.");
		}
		String appKey = "";
		String appSecret = "";
		String channel_id = "";
		try {
			// Read inside the try, so a failing lookup here also ends init with ERROR.
			channel_id = SdkContext.getInstance().getConfigValue("channel_id");
			
			String str = FileUtils.getMetaData(context,
					"IS_READ_FROM_ANDROIDMANIFEST");
			// Only the exact string "true" picks the manifest keys; null or anything else uses the
			// config map.
			if (str != null && str.equals("true")) {
				if (SdkConfig.DEBUG) {
					Log.i(logTag, "开启Zenro模式！");
				}
				Log.i("Zenro", "开启Zenro模式！");
				appKey = FileUtils.getMetaData(context,
						"ANZHI_APP_KEY");
				appSecret = FileUtils.getMetaData(context,
						"ANZHI_APP_SECRET");
			} else {
				Log.i("Zenro", "不开启Zenro模式！");
				appKey = (String) SdkContext.getInstance().getConfigMap().get("ANZHI_APP_KEY");
				appSecret = (String) SdkContext.getInstance().getConfigMap().get("ANZHI_APP_SECRET");
				if (SdkConfig.DEBUG) {
					// The secret is masked in the log; only the key is printed.
					Log.d(logTag, "appSecret=*** app_key="+appKey);
				}
				// Missing credentials end init with a toast and an ERROR result; this check only
				// covers the channel config branch, not the manifest branch.
				if (appSecret==null||appKey==null||appSecret.equals("")||appKey.equals("")) {
					Log.e(this.logTag, "初始化失败，请检查渠道appSecret或appkey的设置!");
					makeToast(context,"初始化失败，请检查渠道appSecret或appkey的设置!");
					answer(c, ResultCode.ERROR);
					return;
				}
			}

		} catch (Exception e) {
			// Any exception from the lookups ends up here. The message is logged only in debug
			// builds and only when it is not null, and init is not called.
			String message = e.getMessage();
			if (SdkConfig.DEBUG && message != null) {
				Log.e(logTag, message);
			}
			answer(c, ResultCode.ERROR);
			return;
		}
		// The values reach init in the order context, key, secret, channel id, matching the
		// parameter list given here.
		Method method = this.getDeclaredMethod("init", Context.class,
				String.class, String.class, String.class, PluginResultHandler.class);
		this.invoke(method, context, appKey, appSecret, channel_id, c);
	}

	@Override
	public void showLoginView(Context context, Map<String, Object> extras, PluginResultHandler c) {
		Method method = this.getDeclaredMethod("login",
				Context.class, PluginResultHandler.class);
		this.invoke(method, context, c);
	}

	@Override
	public void changeAccount(Context context, PluginResultHandler callback) {
		Method method = this.getDeclaredMethod("changeAccount",
				Context.class, PluginResultHandler.class);
		this.invoke(method, context, callback);

	}

	@Override
	public void showChargePage(Activity context, Map<String, Object> extras,
			PluginResultHandler c) {
		String orderId = (String) extras.get("orderId");
		// wapMoney must be a Float; a missing entry throws NullPointerException and another type
		// throws ClassCastException. The pay target takes a primitive float.
		float wapMoney = (((Float) extras.get("wapMoney"))).floatValue();
		String productName = (String) extras.get("productName");

		Method method = this.getDeclaredMethod("pay", Context.class,
				String.class, String.class, float.class, PluginResultHandler.class);
		this.invoke(method, context, orderId, productName, wapMoney, c);

	}

	@Override
	public void logout(Context context, PluginResultHandler callback) {
		Method method = this.getDeclaredMethod("logout", Context.class);
		this.invoke(method, context);
		// OK is sent after the SDK logout call returns; a null callback is skipped.
		if (callback != null) {
			callback.onHandlePluginResult(new Result(ResultCode.OK));
		}
	}

	@Override
	public void pause(Context context, PluginResultHandler callback) {
	}

	@Override
	public void exit(Context context, PluginResultHandler callback) {
		Method method = this.getDeclaredMethod("exit", Activity.class);
		// The cast throws ClassCastException if context is not an Activity; the same holds for the
		// two float view methods below.
		this.invoke(method, (Activity) context);
		if (callback != null) {
			callback.onHandlePluginResult(new Result(ResultCode.OK));
		}
	}

	/*
	 * show a float view
	 */
	@Override
	public void showFloatView(Context context) {
		Method method = this.getDeclaredMethod("showFloatView", Activity.class);
		this.invoke(method, (Activity) context);
	}

	/*
	 * dismiss the float view
	 */
	@Override
	public void dismissFloatView(Context context) {
		Method method = this.getDeclaredMethod("dismissFloatView", Activity.class);
		this.invoke(method, (Activity) context);
	}

	/*
	 * 服务器认证用户信息合法性
	 */
	@Override
	public void requestIdsOauth(String oauthResultData, ApiCallback cb) {

		String accessToken = "";
		String anzhiid = "";
		String anzhiName = "";
		try {
			JSONObject jobj = new JSONObject(oauthResultData);
			// getString throws at the first missing key, so later fields stay empty strings; the
			// request is still sent with whatever was read.
			accessToken = jobj.getString("sid");
			anzhiName = jobj.getString("login_name");
			anzhiid = jobj.getString("uid");
		} catch (JSONException e) {
			Log.d("anZhi_sdk", "Json exception at requestIdsOauth:" + e);
		}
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
		params.put("access_token", accessToken);
		// The uid and login name travel as separate parameters next to the session id, which is
		// sent as access_token.
		params.put("anzhiid", anzhiid);
		params.put("anzhiname", anzhiName);
		this.requestOauth("GET", "sns/anzhiLogin", params,
				new AnZhiLoginCallback(this, cb));
	}

	/**
	 * show the dasshboard of plugin
	 */
	@Override
	public void showDashboard(Context context, Map<String, Object> extras,
			PluginResultHandler c) {
		Method method = this.getDeclaredMethod("viewUserInfo", Context.class);
		this.invoke(method, context);
	}

	/**
	 * Stores the "uid" of the given JSON as the login id.
	 */
	@Override
	public void setSnsLoginInfo(String json) {
		String uid = "";
		try {
			JSONObject jsonObject = new JSONObject(json);
			uid = jsonObject.getString("uid");
			if (SdkConfig.DEBUG) {
				Log.d(logTag, "setSnsLoginInfo->user_id:" + uid);
			}
     
		} catch (Exception e) {
			if (SdkConfig.DEBUG) {
				Log.d(logTag, "Json exception at setSnsLoginInfo:" + e);
			}
		}

		// An empty id is stored when the JSON is invalid or has no uid.
		snsLoginInfo.put("id", uid);

	}

	/*
	 * get the sns login information.
	 */
	@Override
	public HashMap<String, String> getSnsLoginInfo() {
		// Returns the field itself, not a copy.
		return snsLoginInfo;
	}
}
