/*
 * Adapts the common plugin calls to an SDK class named by sdkClassName, forwarding init, login,
 * pay, exit, extra-parameter and resume calls by reflection through getDeclaredMethod and invoke.
 * initialize must run first: it loads apiKey from the manifest or the channel config.
 * requestIdsOauth later sends that same key to the server, together with the token parsed from the
 * login result. setSnsLoginInfo and getSnsLoginInfo share one map that holds the user id.
 */
package com.dornero.android.joint.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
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
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiAmigo extends SdkPluginBase implements ProguardMethod {

	private final String tag = "ApiAmigo";
	private final String sdkClassName = "com.amigo.idreamsky.plugin.AmigoSdk";
	private final String apiKeyName = "api_key";
	private HashMap<Object, Object> extras;

	/**
	 * Written by initialize and read by requestIdsOauth; volatile so that a read on another thread
	 * sees the last written key. If reading the config throws, the value from any earlier
	 * initialize stays in place.
	 */
	private volatile String apiKey;

	private HashMap<String, String> snsLoginInfo = new HashMap<String, String>();

	@Override
	public int getPaymentMethod() {
		return 71;
	}

	@Override
	Class<?> getSonClass() {
		return this.getClass();
	}

	@Override
	String getClassName() {
		return sdkClassName;
	}

	public ApiAmigo() {
		super();
	}

	@Override
	public void initialize(Context context, Map<String, Object> extras,
			PluginResultHandler c) {
		// 添加读取外部变量的
		try {
			String str = FileUtils.getMetaData(context,
					"IS_READ_FROM_ANDROIDMANIFEST");
			// Only the exact string "true" selects the manifest meta-data; null or any other value
			// falls back to the channel config map.
			if (str != null && str.equals("true")) {
				if (SdkConfig.DEBUG) {
					Log.i(tag, "开启Zenro模式！");
				}
				Log.i("Zenro", "开启Zenro模式！");
				apiKey = FileUtils.getMetaData(context, "AMIGO_API_KEY");
			} else {
				Log.i("Zenro", "不开启Zenro模式！");
				apiKey = (String) SdkContext.getInstance().getConfigMap().get("AMIGO_API_KEY");
			}
		} catch (Exception e) {
			Log.e(tag, "", e);
		}
		
		// A null or empty key shows a toast and then throws, so the SDK init is never reached
		// without a key.
		if(TextUtils.isEmpty(apiKey)){
			makeToast(context,"必要参数为空,请检查apiKey的设置");
			throw new RuntimeException("必要参数为空,请检查apiKey的设置");
		}
		Method method = getDeclaredMethod("init", Activity.class, String.class,
				PluginResultHandler.class);
		invoke(method, context, apiKey, c);
	}

	@Override
	public void showLoginView(Context context, Map<String, Object> extras,
			PluginResultHandler c) {

		Method method = getDeclaredMethod("login", Activity.class, PluginResultHandler.class);
		invoke(method, context, c);
	}


	@Override
	public void changeAccount(Context context, PluginResultHandler callback) {

	}

	@Override
	public void showChargePage(Activity context, Map<String, Object> extras,
			PluginResultHandler c) {

		String subject = (String) extras.get("gameName");
		// wapMoney must be a Float: a missing entry throws NullPointerException and any other type
		// throws ClassCastException. Going through Float.toString keeps the printed value, e.g.
		// 6.5f gives "6.5", then BigDecimal 6.5, then 6.5f again for pay.
		BigDecimal price = new BigDecimal(((Float) extras.get("wapMoney")).toString());
		String extInfo = (String) extras.get("orderId");
		String time = (String) extras.get("submitTime");
		String goodName = (String) extras.get("productName");
		// A missing productName is sent as an empty string; the other strings are passed on as
		// null when absent.
		if (goodName == null) {
			goodName = "";
		}

		float wapMoney = (((Float) extras.get("wapMoney"))).floatValue();
		Method method = getDeclaredMethod("pay", Activity.class, String.class,
				String.class, String.class, String.class, Float.class, PluginResultHandler.class);
		invoke(method, context, extInfo, time, subject, goodName, price
				.floatValue(), c);
	}

	@Override
	public void logout(Context context, PluginResultHandler callback) {

	}

	@Override
	public void exit(Context context, PluginResultHandler callback) {
		Method method = getDeclaredMethod("exit");
		invoke(method);
		// The callback gets OK right after the SDK exit call returns, whatever that call did; a
		// null callback is skipped.
		if (callback != null) {
			callback.onHandlePluginResult(new Result(ResultCode.OK));
		}
	}



	@Override
	public void requestIdsOauth(String oauthResultData, ApiCallback cb) {
		String accessToken = "";
		String nick = "";
		String jinliUserId = "";
		try {
			JSONObject jobj = new JSONObject(oauthResultData);
			// getString throws at the first missing key, so fields read before it keep their
			// values and the rest stay empty strings; the request is still sent.
			accessToken = jobj.getString("token");
			nick = jobj.getString("nick");
			jinliUserId = jobj.getString("uid");
		} catch (JSONException e) {
			e.printStackTrace();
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
		// This is whatever initialize stored; if initialize never ran, the value is null.
		params.put(apiKeyName, this.apiKey);
		this.requestOauth("GET", "sns/jinliLogin", params,
				new AmigoLoginCallback(this, cb));
	}

	@Override
	public HashMap<String, String> getExtParams(Activity context) {
		Method method = this.getDeclaredMethod("getExtParams", Activity.class);
		// The result of invoke is cast unchecked to a map of strings.
		return (HashMap<String, String>) this.invoke(method, context);
	}

	@Override
	public void onResume(Context context) {
		Method method = this
				.getDeclaredMethod("onResume");
		invoke(method);
	}

	@Override
	public void setSnsLoginInfo(String json) {
		String uid = "";
		try {
			JSONObject jsonObject = new JSONObject(json);
			uid = jsonObject.getString("uid");
		        
			} catch (Exception e) {
				Log.d(tag, "Json exception at setSnsLoginInfo:" + e);
			}
		// An empty id is stored when the JSON is invalid or has no uid.
		snsLoginInfo.put("id", uid);
	}

	@Override
	public HashMap<String, String> getSnsLoginInfo() {
		// Returns the field itself rather than a copy, so callers see later updates from
		// setSnsLoginInfo.
		return snsLoginInfo;
	}

}
