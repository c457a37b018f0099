/*
 * Forwards the SDK's plugin calls to the YYW plugin class by reflection. initialize gives the
 * plugin's init only the handler; this adapter reads and checks no credentials. showChargePage
 * scales the amount and packs orderId and gameId into a JSON extra before calling pay, while exit
 * and pause answer OK locally. requestIdsOauth builds the login path from device ids and appends
 * the caller's message unchanged.
 */
package com.dornero.android.joint.api;

import android.app.Activity;
import android.content.Context;

import com.s1.lib.utils.DeviceUtils;
import com.s1.lib.utils.NudidUtils;
import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ProguardMethod;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;
import com.s1.lib.plugin.Result.ResultCode;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONStringer;

public class ApiYYW extends SdkPluginBase implements ProguardMethod{
	private final String pluginClassName = "com.yayawan.idreamsky.plugin.SdkPluginYYW";
	
	public ApiYYW(){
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
		return 42;
	}

	@Override
	public void initialize(Context context, Map<String, Object> params, PluginResultHandler cb) {
		// The plugin's init takes only the handler, so no id or key is read here.
		Method initMethod = getDeclaredMethod(
				"init",
				new Class<?>[]{PluginResultHandler.class});
		invoke(initMethod, new Object[]{cb});
	}

	@Override
	public void showLoginView(Context context, Map<String, Object> params, PluginResultHandler cb) {
		Method loginMethod = getDeclaredMethod(
				"login",
				new Class<?>[]{Context.class,PluginResultHandler.class});
		invoke(loginMethod, new Object[]{context, cb});
	}



	@Override
	public void showChargePage(Activity context, Map<String, Object> params, PluginResultHandler cb) {
		// params must hold "wapMoney" as a Float. It is multiplied by 100 and boxed again, so 6.0
		// becomes 600.0. A missing value or any other type makes this line throw.
		Float wapMoney = (Float) params.get("wapMoney")*100;
		String orderId = (String) params.get("orderId");
		String gameId = (String) params.get("gameId");
		String extra = "";
		try {
			// extra becomes, for example, {"orderId":"o1","gameId":"g1"}. A JSON error is ignored
			// and leaves extra as "".
			JSONStringer jstr = new JSONStringer();
			jstr.object().key("orderId").value(orderId).key("gameId").value(gameId).endObject();
			extra = jstr.toString();
		} catch (Exception e) {
		}
		
		Method payMethod = getDeclaredMethod(
				"pay", 
				new Class<?>[]{Context.class, String.class, String.class, float.class, PluginResultHandler.class});
		// Arguments follow the type array: context, orderId, extra, the scaled amount in the float
		// slot, then cb.
		invoke(payMethod, new Object[]{context,orderId,extra, wapMoney, cb});
		
	}

	@Override
	public void logout(Context context, PluginResultHandler cb) {
		Method logoutMethod = getDeclaredMethod(
				"logout",
				new Class<?>[]{Context.class, PluginResultHandler.class});
		invoke(logoutMethod, new Object[]{context,cb});
		
	}

	@Override
	public void exit(Context context, PluginResultHandler cb) {
		/** 直接返回成功 **/
		if (cb!=null) {
			cb.onHandlePluginResult(new Result(ResultCode.OK));
		}	
	}

	@Override
	public void showDashboard(Context context, Map<String, Object> params, PluginResultHandler cb) {
		Method dashboardMethod = getDeclaredMethod(
				"enterPlatform", 
				new Class<?>[]{Context.class, PluginResultHandler.class});
		invoke(dashboardMethod, new Object[]{context, cb});
	}


	/**
	 * pause is answered OK locally and never reaches the plugin.
	 */
	@Override
	public void pause(Context context, PluginResultHandler cb) {
		/** 直接返回成功 **/
		if (cb!=null) {
			cb.onHandlePluginResult(new Result(ResultCode.OK));
		}	
	}

	@Override
	public void requestIdsOauth(String msg,final ApiCallback cb) {
		Context context = SdkContext.getInstance().getContext();
		StringBuilder sb = new StringBuilder();
		sb.append("sns/yayaLogin").append("?");
		// Unlike the other adapters, these values are appended without encode.
		sb.append("udid=").append(DeviceUtils.getUdid(context));
		sb.append("&nudid=").append(NudidUtils.getNudid(context));
		sb.append("&channel_id=").append(SdkContext.getInstance().getChannelId());
		sb.append("&imei=").append(DeviceUtils.getImei(context));
		// msg is appended as it is, so it must begin with "&" and carry its own key=value pairs.
		// For example, "&token=t1" yields "...&imei=i1&token=t1".
		sb.append(msg);
		requestOauth("GET",sb.toString(), null,cb);
	}

}
