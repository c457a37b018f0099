/*
 * Adapts the shared plugin interface to the plugin class named by pluginClassName, forwarding
 * init, login, payment, exit, float-view and lifecycle calls through the inherited
 * getDeclaredMethod and invoke. initialize loads two string resources into static fields, and
 * requestIdsOauth later sends one of them as agentid, so initialize has to run before the login
 * request. setSnsLoginInfo stores the session id from login as the map's id entry.
 */
package com.dornero.android.joint.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.s1.lib.utils.DeviceUtils;
import com.s1.lib.utils.NudidUtils;
import com.s1.lib.internal.ProguardMethod;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.HashMap;
import java.util.Map;

public class ApiPT extends SdkPluginBase  implements ProguardMethod{

	private final String pluginClassName = "com.pt.idreamsky.plugin.SdkPluginPT";
	
	/**
	 * Static, so shared by every instance; they stay empty strings until initialize finds the
	 * pt_cpid and pt_agentid resources.
	 */
	private static String cpId="";
	private static String agentId="";

	private HashMap<String, String> snsLoginInfo = new HashMap<String, String>();

	@Override
	String getClassName() {
		return pluginClassName;
	}

	@Override
	public int getPaymentMethod() {
		return 104;
	}

	@Override
	Class<?> getSonClass() {
		return getClass();
	}

	@Override
	public void initialize(Context context, Map<String, Object> configMap,
			PluginResultHandler callback) {
		// If a resource is missing, getResourceId returns 0 and getString throws
		// Resources.NotFoundException. The catch only prints it, and the fields keep their
		// previous values, which are empty strings on first use.
		try {
			//动态导入pt的请求参数
			int ptResId_cpid = getResourceId(context,"pt_cpid","string");
			int ptResId_agentid = getResourceId(context,"pt_agentid","string");
			System.out.println("动态导入R文件，resId_cpid="+ptResId_cpid+", resId_agentid="+ptResId_agentid);
			cpId = context.getString(ptResId_cpid);
			agentId = context.getString(ptResId_agentid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Sits outside the try, so the plugin's init runs even when the resource lookup failed.
		invoke(getDeclaredMethod("init", Context.class, PluginResultHandler.class,
				String.class, String.class),context, callback, cpId, agentId);
		
	}

	@Override
	public void showLoginView(Context context, Map<String, Object> paramMap,
			PluginResultHandler callback) {
		// login is looked up with an Activity parameter, so the context passed here is expected to
		// be an Activity.
		invoke(getDeclaredMethod("login", Activity.class,
				PluginResultHandler.class), context, callback);
	}

	@Override
	public void showChargePage(Activity context, Map<String, Object> paramMap,
			PluginResultHandler callback) {
		invoke(getDeclaredMethod("pay", Context.class, Map.class, PluginResultHandler.class), context, paramMap, callback);
	}

	@Override
	public void logout(Context context, PluginResultHandler callback) {
		Log.d(TAG, "logout method is invalid！");
	}

	@Override
	public void exit(Context context, PluginResultHandler callback) {
		// Only the handler is passed; the plugin's exit takes no context.
		invoke(getDeclaredMethod("exit", PluginResultHandler.class), callback);
	}

	
	
	@Override
	public void showFloatView(Context context) {
		invoke(getDeclaredMethod("showFloatView"));
	}

	@Override
	public void dismissFloatView(Context context) {
		invoke(getDeclaredMethod("dismissFloatView"));
	}

	@Override
	public void requestIdsOauth(String sessionid, final com.s1.lib.internal.ApiCallback callback) {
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
		// sessionid is sent as sid, and agentid comes from the static field filled by initialize.
		params.put("sid", sessionid);
		params.put("agentid", agentId);
		
		requestOauth("GET", "sns/putaoLogin", params, new PtCallback(this, callback));
	}

	@Override
	public void setSnsLoginInfo(String sessionId) {
		// Stores the raw session id as id, replacing any earlier value.
		snsLoginInfo.put("id", sessionId);
	}

	@Override
	public HashMap<String, String> getSnsLoginInfo() {
		return snsLoginInfo;
	}

	/**
	 * 按资源名和类型获取资源ID，找不到该资源时返回0
	 * 
	 * @param context
	 * 
	 * @param fileName
	 *            资源名，如"pt_cpid"
	 * @param postfix
	 *            资源类型，如"string"
	 * */
	public int getResourceId(Context context, String fileName, String postfix) {
		return context.getResources().getIdentifier(fileName, postfix,
				context.getPackageName());
	}
	
	//PT需要用到这两个方法
	public void onResume(){
		// Nothing in this class calls onResume or onStop, so the host has to forward its lifecycle
		// events here.
		invoke(getDeclaredMethod("onResume"));
	}
	
	public void onStop(){
		invoke(getDeclaredMethod("onStop"));
	}

}
