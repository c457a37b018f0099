/*
 * Forwards the SDK's plugin calls to the YYH plugin class using two credential sets. The channel
 * appid, key and waresid come from manifest meta-data or the SdkContext config map. The account
 * appid, key and waresid always come from APPCHINA_ manifest entries. initialize stores both sets
 * in the static accountParams map and then posts a PluginInitTask instead of calling the plugin
 * directly. The map is merged into each charge request and supplies the app id and key for the
 * login path built by requestIdsOauth; logout and exit answer OK locally.
 */
package com.dornero.android.joint.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;
import android.util.Log;

import com.s1.lib.config.SdkConfig;
import com.s1.lib.util.FileUtils;
import com.s1.lib.utils.DeviceUtils;
import com.s1.lib.utils.NudidUtils;
import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ProguardMethod;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;
import com.s1.lib.plugin.Result.ResultCode;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiYYH extends SdkPluginBase implements ProguardMethod{
	private final String pluginClassName = "com.appchina.pay360.idreamsky.plugin.SdkPluginYYH";
	/**
	 * Static map shared by all instances, holding account_appid, account_appkey, account_waresid,
	 * p_appid, p_appkey and p_waresid. It stays empty until initialize reaches the puts, and each
	 * later initialize overwrites the values.
	 */
	private static Map<String, Object> accountParams = new HashMap<String, Object>();
	
	public ApiYYH(){
	}
	
	@Override
	public void exit(Context context, PluginResultHandler cb) {
		if (cb != null) {
			cb.onHandlePluginResult(new Result(ResultCode.OK));
		}
	}

	@Override
	public void logout(Context context, PluginResultHandler prh) {
		if (prh!=null) {
			prh.onHandlePluginResult(new Result(ResultCode.OK));
		}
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
		return 43;
	}

	@Override
	public void initialize(Context context, Map<String, Object> params, PluginResultHandler cb) {
		
		try {
			String isReadFromManifest = FileUtils.getMetaData(context, "IS_READ_FROM_ANDROIDMANIFEST");
			String appid, key;
			int waresid;
			
			if (isReadFromManifest != null && isReadFromManifest.equals("true")) {
				if (SdkConfig.DEBUG) Log.i(logTag, "开启星河模式！");
				Log.i("Brightfield", "开启星河模式！");
				appid = FileUtils.getMetaData(context, "YYH_APP_ID");
				key = FileUtils.getMetaData(context, "YYH_APP_KEY");
				// The manifest string must parse as an int. A value such as "abc", or no entry at
				// all, makes Integer.valueOf throw NumberFormatException, which is caught below
				// and answered with ERROR.
				waresid = Integer.valueOf(FileUtils.getMetaData(context, "YYH_APP_WARESID"));
				
			} else {
				Log.i("Brightfield", "不开启星河模式！");
				appid = (String) SdkContext.getInstance().getConfigMap().get("YYH_APP_ID");
				key = (String) SdkContext.getInstance().getConfigMap().get("YYH_APP_KEY");
				// In this branch the config value is cast to Integer and unboxed into the int.
				waresid = (Integer) SdkContext.getInstance().getConfigMap().get("YYH_APP_WARESID");
			}
			
			// The account credentials come from manifest meta-data whichever mode the flag chose.
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getInt returns 0 for a missing or non-int entry, so a missing id becomes "0",
			// while an entry of 12345 becomes "12345".
			String account_appid = String.valueOf(appInfo.metaData.getInt("APPCHINA_ACCOUNT_APPID"));
			String account_appkey = appInfo.metaData.getString("APPCHINA_ACCOUNT_APPKEY");
			int account_waresid = appInfo.metaData.getInt("APPCHINA_ACCOUNT_WARESID");
			
			// These puts come before the appid/key check, so values that are then rejected still
			// remain in accountParams and are merged into later charge calls.
			accountParams.put("account_appid", account_appid);
			accountParams.put("account_appkey", account_appkey);
			accountParams.put("account_waresid", account_waresid);
			
			accountParams.put("p_appid", appid);
			accountParams.put("p_appkey", key);
			accountParams.put("p_waresid", waresid);
			
			String initLog = "appid=" + appid + " app_key=" + key + " waresid=" + waresid;
			
			// The three channel values are logged at error level, but only in debug builds.
			if(SdkConfig.DEBUG && initLog != null) Log.e(logTag, initLog.toString());
			
			// A null or empty appid or key returns here with a toast. No init task is posted and
			// cb gets ERROR.
			if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(key)) {
				Log.e(logTag, "初始化失败，请检查渠道appid或appkey的设置!");
				makeToast(context, "初始化失败，请检查渠道appid或appkey的设置!");
				answer(cb, ResultCode.ERROR);
				return;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			answer(cb, ResultCode.ERROR);
			return;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			answer(cb, ResultCode.ERROR);
			return;
		}
		
		String account_appid = (String) accountParams.get("account_appid");
		// The account appid string is read back from the map and posted with this adapter, the
		// context and cb as a task. cb is not answered directly on this path.
		post(new PluginInitTask(this, context, account_appid, cb));
	}

	@Override
	public void showLoginView(Context context, Map<String, Object> params, PluginResultHandler cb) {
		
		Method loginMethod = getDeclaredMethod("login", new Class[]{Context.class,PluginResultHandler.class});
		invoke(loginMethod, new Object[]{context,cb});
		
		
	}

	@Override
	public void showChargePage(Activity context, Map<String, Object> params, PluginResultHandler cb) {
		
		// Copies all six accountParams entries into the caller's map and overwrites any keys with
		// the same names, so params must be non-null and mutable. The plugin's pay then sees both
		// credential sets.
		params.putAll(accountParams);
		
		Method payMethod = getDeclaredMethod("pay", new Class[]{Activity.class, Map.class, PluginResultHandler.class});
		invoke(payMethod, new Object[]{context, params, cb});
		
	}

	@Override
	public void requestIdsOauth(String msg,final ApiCallback cb) {
		Context context = SdkContext.getInstance().getContext();
		if(SdkConfig.DEBUG && "应用汇登录成功" != null) Log.e(logTag, "应用汇登录成功".toString());
		String ticket = "", appKey = "", appId = "";
		try {
			JSONObject json = new JSONObject(msg);
			// The userId value is thrown away; this call only checks that it is present as an int.
			// If it is not, the throw skips ticket, appId and appKey, which stay "".
			json.getInt("userId");
			ticket = json.getString("ticket");
			
			// The app id and key sent come from the account set, not the channel set.
			appId = (String) accountParams.get("account_appid");
			appKey = (String) accountParams.get("account_appkey");
			
		} catch (Exception e) {
			if(SdkConfig.DEBUG && "" != null) Log.e(logTag, "", e);
		}
		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append("sns/iappLogin").append("?");
		sbUrl.append("udid=").append(encode(DeviceUtils.getUdid(context)));
		sbUrl.append("&nudid=").append(encode(NudidUtils.getNudid(context)));
		sbUrl.append("&access_token=").append(encode(ticket));
		sbUrl.append("&channel_id=").append(encode(SdkContext.getInstance().getChannelId()));
		sbUrl.append("&imei=").append(encode(DeviceUtils.getImei(context)));
		sbUrl.append("&udid=").append(encode(DeviceUtils.getUdid(context)));
		sbUrl.append("&app_id=").append(encode(appId));
		sbUrl.append("&app_key=").append(encode(appKey));

		// The query is part of the path, so no parameter map is passed.
		requestOauth("GET", sbUrl.toString(), null, cb);
		
	}


	@Override
	public void showDashboard(Context context, Map<String, Object> params,PluginResultHandler cb) {
		// Dashboard requests go to the plugin's enterPlatform method.
		Method dashboardMethod = getDeclaredMethod("enterPlatform", new Class[]{Context.class,PluginResultHandler.class});
		invoke(dashboardMethod, new Object[]{context,cb});
	}
	
	@Override
	public void showFloatView(Context context) {
		Method showFoatView = getDeclaredMethod("showFloatView", new Class[]{Context.class});
		invoke(showFoatView, new Object[]{context});
	}
	
	@Override
	public void dismissFloatView(Context context) {
		Method dismissFoatView = getDeclaredMethod("dismissFloatView", new Class[]{Context.class});
		invoke(dismissFoatView, new Object[]{context});
	}
	
	@Override
	public void setSnsLoginInfo(String msg) {
		String userId = "";
		try {
			JSONObject json = new JSONObject(msg);
			userId = json.getString("userId");
			String user_idLog = "user_id:" + userId;
			if(SdkConfig.DEBUG && user_idLog != null) Log.d(logTag, user_idLog.toString());
		} catch (Exception e) {
			Log.d(logTag, "Json exception at setSnsLoginInfo:" + e);
		}
		// Stores the id, or "" after a parse failure, under "id" in the inherited loginInfo map
		// that getSnsLoginInfo returns.
		loginInfo.put("id", userId);
		
	}

	@Override
	public HashMap<String, String> getSnsLoginInfo() {
		return loginInfo;
	}
}
