/*
 * Adapts a Muzhiwan plugin to SdkPluginBase by reflection, casting the incoming Context to
 * Activity for init, login, logout and exit, so those calls need an Activity. The target's logout
 * and exit methods take no handler, so this class reports OK itself after each call. Pause reports
 * OK without calling the target, and the dashboard and float view do nothing. showChargePage adds
 * an extra field to the order map before forwarding. requestIdsOauth sends the raw login result
 * with device identifiers to sns/mzwLogin.
 */
package com.dornero.android.joint.api;

import android.app.Activity;
import android.content.Context;

import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ProguardMethod;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;
import com.s1.lib.utils.NudidUtils;
import com.s1.lib.utils.DeviceUtils;

import java.lang.reflect.Method;
import java.util.Map;

public class ApiMZW extends SdkPluginBase implements
		ProguardMethod {
	private final String sdkClassName = "com.muzhiwan.sdk.idreamsky.plugin.SdkPluginMZW";

	@Override
	public void initialize(Context context,
			Map<String, Object> initParams, PluginResultHandler prh) {
		Method method = getDeclaredMethod("init",
				Activity.class, PluginResultHandler.class);
		// The cast throws ClassCastException if a plain Context is passed, and the same holds for
		// login, logout and exit.
		invoke(method, (Activity) context, prh);
	}

	@Override
	public void exit(Context activity, PluginResultHandler prh) {
		Method method = getDeclaredMethod("exit",
				Activity.class);
		invoke(method, (Activity) activity);
		// OK is reported right after invoke returns, without any result from the target.
		if (prh != null) {
			prh.onHandlePluginResult(new Result(Result.ResultCode.OK));
		}
	}

	@Override
	public void showLoginView(Context activity,
			Map<String, Object> params, PluginResultHandler prh) {
		Method method = getDeclaredMethod("login",
				Activity.class, PluginResultHandler.class);
		invoke(method, (Activity) activity, prh);
	}

	@Override
	public void logout(Context activity, PluginResultHandler prh) {
		Method method = getDeclaredMethod("logout",
				Activity.class);
		invoke(method, (Activity) activity);
		if (prh != null) {
			prh.onHandlePluginResult(new Result(Result.ResultCode.OK));
		}
	}

	@Override
	public void showChargePage(Activity context,
			Map<String, Object> params, PluginResultHandler prh) {
		String orderId = (String) params.get("orderId");
		String gameId =  (String) params.get("gameId");
		// Writes into the caller's map, so the change is still visible after the call. For
		// example, orderId A1 and gameId 42 give extra A1_42, and missing values appear as null.
		params.put("extra", orderId + "_" + gameId);
		Method method = getDeclaredMethod("pay", Activity.class,Map.class,PluginResultHandler.class);
		invoke(method, context, params, prh);
	}

	@Override
	String getClassName() {
		return sdkClassName;
	}

	@Override
	public int getPaymentMethod() {
		return 68;
	}

	@Override
	public void showDashboard(Context context,
			Map<String, Object> params, PluginResultHandler prh) {
	}
	@Override
	public void pause(Context activity, PluginResultHandler prh) {
		if (prh != null) {
			prh.onHandlePluginResult(new Result(Result.ResultCode.OK));
		}
	}

	@Override
	public void requestIdsOauth(String oauthResult, final ApiCallback ac){
		Context activity = SdkContext.getInstance().getContext();
		String udid = DeviceUtils.getUdid(activity);
		String nudid = NudidUtils.getNudid(activity);
		String cid = SdkContext.getInstance().getChannelId();
		String imei = DeviceUtils.getImei(activity);

		// Values are URL-encoded into the query string.
		String uri = "sns/mzwLogin"
				+ "?udid=" + encode(udid) + "&nudid=" + encode(nudid)
				+ "&access_token=" + encode(oauthResult) + "&channel_id=" + encode(cid)
				+ "&imei=" + encode(imei);
		requestOauth("GET",uri, null, ac);
	}

	@Override
	Class<?> getSonClass() {
		return this.getClass();
	}

	@Override
	public void showFloatView(Context context) {
		
	}

}
