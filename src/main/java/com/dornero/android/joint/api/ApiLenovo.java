/*
 * Bridges a Lenovo plugin into SdkPluginBase, with initialization doing the real work. It resolves
 * app id, app key and realm from manifest meta-data or from the SDK config map, refuses to
 * continue if any is empty, and posts a LenovoInitTask carrying them. Login and payment are
 * forwarded by reflection. Exit reports OK without touching the target, logout only logs an error,
 * and the dashboard is a no-op. The three credentials are static, so values stored by initialize
 * are shared across instances, and the realm is read back later when requestIdsOauth builds the
 * lenovo_sns_callback query.
 */
package com.dornero.android.joint.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ProguardMethod;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;
import com.s1.lib.utils.NudidUtils;
import com.s1.lib.utils.DeviceUtils;
import com.s1.lib.util.FileUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ApiLenovo extends SdkPluginBase implements ProguardMethod {

	private final String sdkClassName = "com.lenovo.idreamsky.plugin.SdkPluginLenovo";
	private String logTag = "ApiLenovo";

	/**
	 * These start empty and are static, so calling requestIdsOauth before a successful initialize
	 * sends an empty realm.
	 */
	private static String appId = "";
	private static String appKey = "";
	private static String realm = "";

	
	@Override
	public void exit(Context context, PluginResultHandler prh) {
		if (prh != null) {
			prh.onHandlePluginResult(new Result(Result.ResultCode.OK));
		}
	}

	@Override
	public void logout(Context activity, PluginResultHandler prh) {
		Log.e(TAG, "logout method is invalid");
	}

	@Override
	String getClassName() {
		return sdkClassName;
	}

	@Override
	public int getPaymentMethod() {
		return 67;
	}

	@Override
	Class<?> getSonClass() {
		return this.getClass();
	}

	@Override
	public void initialize(Context context,
			Map<String, Object> initParams, PluginResultHandler prh) {
		// credentials come either from manifest meta-data or from the SDK config
		try {
			String readManifest = FileUtils.getMetaData(context,
					"IS_READ_FROM_ANDROIDMANIFEST");
			// Only the exact string true selects the manifest path; null, a missing key or any
			// other value falls back to the config map.
			if (readManifest != null && readManifest.equals("true")) {
				final String logMsg = "开启Brightfield模式！";
				if (SdkConfig.DEBUG && logMsg != null)
					Log.i(logTag, logMsg.toString());

				Log.i("Brightfield", logMsg);
				appId = FileUtils.getMetaData(context, "LENOVO_APP_ID");
				appKey = FileUtils
						.getMetaData(context, "LENOVO_APP_KEY");
				realm = FileUtils
						.getMetaData(context, "LENOVO_APP_REALM");
			} else {
				final String logMsg = "不开启Brightfield模式！";
				Log.i("Brightfield", logMsg);
				appId = (String) SdkContext.getInstance().getConfigMap()
						.get("LENOVO_APP_ID");
				appKey = (String) SdkContext.getInstance().getConfigMap()
						.get("LENOVO_APP_KEY");
				realm = (String) SdkContext.getInstance().getConfigMap()
						.get("LENOVO_APP_REALM");
			}
		} catch (Exception e) {
			// A lookup failure is only logged. The check below still runs, using whatever values
			// were set before the exception or left over from an earlier call.
			Log.e(TAG, "", e);
		}

		// TextUtils.isEmpty treats null and empty alike, so any missing key fails here. The user
		// sees a toast, and the RuntimeException propagates to the caller before any task is
		// posted.
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)
				|| TextUtils.isEmpty(realm)) {
			String errorStr = "必要参数为空,请检查appid/appkey/lenovo_realm的设置";
			makeToast(context, errorStr);
			throw new RuntimeException(errorStr);
		}

		// The keys are renamed with a lenovo_ prefix for the init task.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("lenovo_appId", appId);
		map.put("lenovo_appKey", appKey);
		map.put("lenovo_realm", realm);

		post(new LenovoInitTask(this, context, map, prh));
	}

	@Override
	public void showLoginView(Context activity,
			Map<String, Object> params, PluginResultHandler prh) {
		Method method = getDeclaredMethod("login",
				Context.class, PluginResultHandler.class);
		invoke(method, activity, prh);
	}

	@Override
	public void showChargePage(Activity context,
			Map<String, Object> params, PluginResultHandler prh) {
		Method method = getDeclaredMethod("pay",
				Activity.class, Map.class, PluginResultHandler.class);
		invoke(method, context, params, prh);
	}

	@Override
	public void requestIdsOauth(String oauthResult, final ApiCallback ac) {

		Context mContext = SdkContext.getInstance().getContext();
		if (SdkConfig.DEBUG && "联想登录成功" != null) {
			Log.e(logTag, "联想登录成功".toString());
		}
		// Query parameters are URL-encoded, and udid appears twice; realm is whatever the last
		// initialize stored.
		String uri = "lenovo_sns_callback"
				+ "?udid=" + encode(DeviceUtils.getUdid(mContext)) + "&nudid="
				+ encode(NudidUtils.getNudid(mContext))
				+ "&access_token="
				+ encode(oauthResult)
				+ "&channel_id="
				+ encode(SdkContext.getInstance().getChannelId()) + "&imei="
				+ encode(DeviceUtils.getImei(mContext))
				+ "&udid="
				+ encode(DeviceUtils.getUdid(mContext))
				+ "&realm=" + encode(realm);

		requestOauth("GET",uri, null, ac);
	}

	@Override
	public void showDashboard(Context context,
			Map<String, Object> params, PluginResultHandler prh) {
	}
}
