/*
 * Forwards the common plugin calls to an SDK class named by sdkClassName by reflection: init,
 * login, pay, logout, exit and platform entry. initialize, exit and pause report OK themselves to
 * a non-null handler, while login, pay and platform entry pass the handler on to the SDK.
 * requestIdsOauth builds its parameters as a query string appended to the path. It passes the
 * caller's callback through unchanged.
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
import com.s1.lib.utils.NudidUtils;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

public class ApiDJ extends SdkPluginBase implements ProguardMethod {

	private final String sdkClassName = "com.bodong.idreamsky.plugin.SdkPluginDJ";
	private final String tag = "ApiDJ";

	@Override
	public int getPaymentMethod() {
		return 39;
	}

	@Override
	public void initialize(Context context, Map<String, Object> extras,
			PluginResultHandler c) {
		Method method = this.getDeclaredMethod("init", Context.class);
		this.invoke(method, context);
		// OK is sent right after init returns, whatever init did; a null handler is skipped.
		if (c != null) {
			c.onHandlePluginResult(new Result(ResultCode.OK));
		}
	}

	@Override
	public void showLoginView(Context context, Map<String, Object> extras,
			PluginResultHandler c) {
		Method method = this.getDeclaredMethod("login", Context.class,
				PluginResultHandler.class);
		this.invoke(method, context, c);
	}

	@Override
	public void showChargePage(Activity context, Map<String, Object> extras,
			PluginResultHandler c) {
		String orderId = (String) extras.get("orderId");
		// The gameId entry fills the second string position of pay, where the other plugins here
		// pass a product name.
		String productName = (String) extras.get("gameId");
		// wapMoney must be a Float; a missing entry throws NullPointerException and another type
		// throws ClassCastException.
		float wapMoney = (((Float) extras.get("wapMoney"))).floatValue();

		Method method = this.getDeclaredMethod("pay", Activity.class,
				String.class, String.class, float.class, PluginResultHandler.class);
		this.invoke(method, context, orderId, productName, wapMoney, c);
	}

	@Override
	public void logout(Context context, PluginResultHandler callback) {
		Method method = this.getDeclaredMethod("logout", Context.class);
		this.invoke(method, context);
	}

	@Override
	public void exit(Context context, PluginResultHandler callback) {
		Method method = this.getDeclaredMethod("exit");
		this.invoke(method);
		if (callback != null) {
			callback.onHandlePluginResult(new Result(ResultCode.OK));
		}
	}

	/**
	 * show the dasshboard of plugin
	 */
	@Override
	public void showDashboard(Context context, Map<String, Object> extras,
			PluginResultHandler c) {
		Method method = this.getDeclaredMethod("enterPlatform", Context.class,
				PluginResultHandler.class);
		this.invoke(method, context, c);
	}

	@Override
	public void pause(Context context, PluginResultHandler callback) {
		// No SDK call is made; pause only reports OK.
		if (callback != null) {
			callback.onHandlePluginResult(new Result(ResultCode.OK));
		}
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
	public void requestIdsOauth(String oauthResultData, ApiCallback cb) {
		String sessionId = "";
		String djId = "";
		String djname = "";
		Context context = SdkContext.getInstance().getContext();
		try {
			JSONObject jobj = new JSONObject(oauthResultData);
			// getString throws at the first missing key, leaving the later values as empty
			// strings; the request still goes out with them.
			djId = jobj.getString("userId");
			sessionId = jobj.getString("sessionId");
			djname = jobj.getString("userName");
		} catch (Exception e) {
			if (SdkConfig.DEBUG) {
				Log.e(tag, "", e);
			}
		}
		// Each value is URL-encoded before it is joined into the query.
		String params = "udid=" + encode(DeviceUtils.getUdid(context)) + "&nudid="
				+ encode(NudidUtils.getNudid(context)) + "&channel_id="
				+ encode(SdkContext.getInstance().getChannelId()) + "&imei="
				+ encode(DeviceUtils.getImei(context)) + "&access_token=" + encode(sessionId) + "&djid=" + encode(djId) + "&djname="+encode(djname);
		// The map argument is null because every value is already in the path. The callback is cb
		// itself, not a login-callback wrapper as in the other plugins of this document.
		this.requestOauth("GET", "sns/djLogin?" + params, null, cb);
	}
}
