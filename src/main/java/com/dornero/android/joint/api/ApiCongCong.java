/*
 * Routes the common plugin calls to an SDK class named by sdkClassName by reflection, including
 * login, account change, pay, exit, float view, platform entry and the activity resume and stop
 * hooks. initialize and logout never touch the SDK and answer the handler at once, with OK and
 * CANCEL respectively. requestIdsOauth uses the login result data only for a debug log. It builds
 * the server request from the "userId" config value and device identifiers instead.
 */
package com.dornero.android.joint.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.internal.ProguardMethod;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;
import com.s1.lib.plugin.Result.ResultCode;
import com.s1.lib.utils.DeviceUtils;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class ApiCongCong extends SdkPluginBase implements ProguardMethod {
	
	private final String sdkClassName = "com.congcong.idreamsky.plugin.CongCongSdk";

	@Override
	public int getPaymentMethod() {
		return 121;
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
	public void initialize(Context context, Map<String, Object> extras, PluginResultHandler c) {
		// The handler must not be null here; OK is reported without any SDK setup.
		c.onHandlePluginResult(new Result(Result.ResultCode.OK));
	}

	@Override
	public void showLoginView(Context context,
			Map<String, Object> extras, PluginResultHandler c) {
		if (SdkConfig.DEBUG) {
			Log.d(logTag, "showLoginView()");
		}
		Method method = this.getDeclaredMethod("login", Activity.class, PluginResultHandler.class);
		this.invoke(method, context, c);
	}

	@Override
	public void changeAccount(Context context, PluginResultHandler callback) {
		Method method = this.getDeclaredMethod("changeAccount", Activity.class, PluginResultHandler.class);
		this.invoke(method, context, callback);
	}

	@Override
	public void showChargePage(Activity context,
			Map<String, Object> extras, PluginResultHandler c) {
		if (SdkConfig.DEBUG) {
			Log.d(logTag, "showChargePage()");
		}
		// wapMoney must be a Float; a missing entry throws NullPointerException here. E.g. 12.0f
		// becomes "12.0", then BigDecimal 12.0, then 12.0f for the pay call.
		String wapMoney = ((Float)extras.get("wapMoney")).toString();
		String serverId = ((String)extras.get("serverId"));
		BigDecimal price = new BigDecimal(wapMoney);
		String extInfo = (String) extras.get("orderId");
		extras.get("productName");

		float money = (((Float) extras.get("wapMoney"))).floatValue();
		Method method = this.getDeclaredMethod("pay", Activity.class,
				String.class, float.class, String.class, PluginResultHandler.class);
		// Arguments follow the pay parameter list: order id, price, server id, handler; serverId
		// is null when the entry is absent.
		this.invoke(method, context, extInfo, price.floatValue(), serverId, c);
	}

	@Override
	public void logout(Context context, PluginResultHandler callback) {
		// Logout is answered with CANCEL and never reaches the SDK; a null callback throws
		// NullPointerException.
		callback.onHandlePluginResult(new Result(ResultCode.CANCEL));
	}

	@Override
	public void exit(Context context, PluginResultHandler callback) {
		if (SdkConfig.DEBUG) {
			Log.d(logTag, "exit()");
		}
		Method method = this.getDeclaredMethod("exitGame", PluginResultHandler.class);
		// The callback goes to the SDK exit call, which is left to report the result.
		this.invoke(method, callback);
	}

	@Override
	public void requestIdsOauth(String oauthResultData, ApiCallback cb) {
		if (SdkConfig.DEBUG) {
			Log.d(logTag, "requestIdsOauth()->msg:/" + oauthResultData);
		}
		// The user id comes from this config value, not from oauthResultData.
		String userId = SdkContext.getInstance().getConfigValue("userId");
		Context context = SdkContext.getInstance().getContext();
		String udid = DeviceUtils.getUdid(context);
		String channelId = SdkContext.getInstance().getChannelId();
		String imei = DeviceUtils.getImei(context);
		HashMap<String, String> params = new HashMap<String, String>(0);
		params.put("udid", udid);
		params.put("imei", imei);
		params.put("channel_id", channelId);
		params.put("user_id", userId);
		this.requestOauth("GET", "sns/edgLogin", params,
				new CongCongLoginCallback(this, cb));
	}
	
	@Override
	public void showFloatView(Context context) {
		Method method = this.getDeclaredMethod("showFloatView");
		invoke(method);
	}
	
	@Override
	public void onResume(Context context) {
		Method method = this.getDeclaredMethod("congCongOnResume", Activity.class);
		invoke(method, context);
	}
	
	/**
	 * show the dasshboard of plugin
	 */
	@Override
	public void showDashboard(Context context, Map<String, Object> extras, PluginResultHandler c) {
		Method method = this.getDeclaredMethod("enterPlatform");
		this.invoke(method);
	}
	
	@Override
	public void onStop(Context context) {
		Method method = this.getDeclaredMethod("congCongOnStop", Activity.class);
		invoke(method, context);
	}
	
	@Override
	public void setExtraBundle(Bundle bundle) {
		Method method = this.getDeclaredMethod("setExtraBundle", Bundle.class);
		// The bundle is handed to the SDK as given.
		invoke(method, bundle);
	}

}
