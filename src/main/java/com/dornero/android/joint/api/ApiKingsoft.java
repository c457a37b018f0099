/*
 * Adapts a Kingsoft plugin to the shared SdkPluginBase contract. Each lifecycle, login, payment
 * and account call looks up a reflective Method by name and parameter types and forwards its
 * arguments through invoke. The PluginResultHandler is passed along, so results come back from the
 * target rather than from this class. Only showChargePage and requestIdsOauth do more than
 * forward. The first unpacks the order map into positional arguments. The second builds a query
 * map of device identifiers plus the parsed session, sends it to the sns/ksLogin endpoint via
 * requestOauth, and wraps the caller's ApiCallback in KingsoftOauthCallback.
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiKingsoft extends SdkPluginBase implements ProguardMethod {

	/**
	 * Fully qualified name returned by getClassName; it is static because it is the same for every
	 * instance.
	 */
	private static final String sdkClassName = "com.Kingsoft.idreamsky.plugin.KingsoftSdk";

	@Override
	String getClassName() {
		return sdkClassName;
	}

	@Override
	public int getPaymentMethod() {
		return 62;
	}

	@Override
	public void initialize(Context context,
			Map<String, Object> initParams, PluginResultHandler prh) {
		Method method = getDeclaredMethod("init",
				Context.class, PluginResultHandler.class);
		invoke(method, context, prh);
	}

	@Override
	public void showLoginView(Context activity,
			Map<String, Object> params, PluginResultHandler prh) {
		Method method = getDeclaredMethod("login",
				PluginResultHandler.class);
		invoke(method, prh);
	}

	@Override
	public void showChargePage(Activity context,
			Map<String, Object> params, PluginResultHandler prh) {
		// Both values come from the caller's order map. wapMoney must be present as a Float,
		// because the cast is unboxed to a float and a missing entry fails there with a
		// NullPointerException.
		String orderId = (String) params.get("orderId");
		float wapMoney = (Float) params.get("wapMoney");

		final String logMsg = String.format("orderId:%s,wapMoney:%s", orderId,wapMoney);
		if (SdkConfig.DEBUG && logMsg != null)
			Log.d("ApiKingsoft", logMsg.toString());

		// The parameter types must match the target's pay signature exactly. The float is boxed
		// back to Float for the call and is followed by two fixed string arguments and the
		// handler.
		Method method = getDeclaredMethod("pay",
				String.class,Float.class, String.class, String.class,
				PluginResultHandler.class);
		invoke(method, orderId,wapMoney, "1","",  prh);
	}

	@Override
	public void logout(Context activity, PluginResultHandler prh) {
		Method method = getDeclaredMethod("logout",
				Context.class, PluginResultHandler.class);
		invoke(method, activity, prh);
	}

	@Override
	Class<?> getSonClass() {
		return this.getClass();
	}

	@Override
	public void pause(Context context, PluginResultHandler prh) {
		Method method = getDeclaredMethod("showPausePage",
				Context.class, PluginResultHandler.class);
		invoke(method, context, prh);
	}

	@Override
	public void exit(Context context, PluginResultHandler prh) {
		Method method = getDeclaredMethod("destory",
				Activity.class, PluginResultHandler.class);
		invoke(method, context, prh);
	}

	@Override
	public void showFloatView(Context context) {
		Method method = getDeclaredMethod("showFloatView",
				Context.class);
		invoke(method, context);
	}

	@Override
	public void onDestroy(Context activity) {
		Method method = getDeclaredMethod("onDestroy",
				Context.class);
		invoke(method, activity);
	}

	@Override
	public void changeAccount(Context activity, PluginResultHandler prh) {
		Method method = getDeclaredMethod("changeAccount",
				Context.class, PluginResultHandler.class);
		invoke(method, activity, prh);
	}

	@Override
	public void requestIdsOauth(String oauthResult, final ApiCallback ac) {
		String session = "";
		String ksuid = "";
		// oauthResult is JSON carrying "session" and "uid"; on a parse error or a missing key, the
		// value not yet read stays an empty string.
		try {
			JSONObject json = new JSONObject(oauthResult);
			session = json.getString("session");
			ksuid = json.getString("uid");
		} catch (JSONException e) {
			Log.d("ApiKingsoft","Json exception at requestIdsOauth:" + e);
		}
		// Device identifiers and the channel come from the shared SdkContext singleton, not from
		// oauthResult.
		Context context = SdkContext.getInstance().getContext();
		HashMap<String, String> params = new HashMap<String, String>();
		String udid = DeviceUtils.getUdid(context);
		String nudid = NudidUtils.getNudid(context);
		String cid = SdkContext.getInstance().getChannelId();
		String imei = DeviceUtils.getImei(context);
		params.put("udid", udid);
		params.put("nudid", nudid);
		params.put("channel_id", cid);
		params.put("imei", imei);
		params.put("access_token", session);
		// ksname is always sent empty, while ksid carries the uid parsed above.
		params.put("ksname", "");
		params.put("ksid", ksuid);
		params.put("appid", SdkContext.getInstance().getConfigValue("kingsoft_appid"));
		// The caller's callback is wrapped rather than passed directly, so the ksLogin reply goes
		// through KingsoftOauthCallback first.
		ApiCallback ksCallback = new KingsoftOauthCallback(this,ac);
		requestOauth("GET","sns/ksLogin" , params, ksCallback);
	}
}
