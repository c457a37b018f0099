/*
 * Adapts the shared plugin interface to the vendor plugin class named by pluginClassName,
 * forwarding login, payment, dashboard, float view, exit and context calls through the inherited
 * getDeclaredMethod and invoke. initialize reads app id, key, secret and orientation either from
 * manifest metadata or from the SDK config map, and calls the plugin's init only when id and key
 * are present. After login, requestIdsOauth sends device, session and account values to the server
 * login endpoint. setSnsLoginInfo stores the user id parsed from the login JSON in snsLoginInfo,
 * which getSnsLoginInfo returns.
 */
package com.dornero.android.joint.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.s1.lib.config.SdkConfig;
import com.s1.lib.utils.DeviceUtils;
import com.s1.lib.util.FileUtils;
import com.s1.lib.internal.ProguardMethod;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.utils.NudidUtils;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;
import com.dornero.android.joint.login.LoginChooser;
import com.dornero.android.joint.bean.Player;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiOppo extends SdkPluginBase implements ProguardMethod {

	/**
	 * Returned by getClassName for the inherited method lookups, so it must name the plugin
	 * library's class exactly.
	 */
	private final String pluginClassName = "com.oppo.idreamsky.plugin.OppoSdk";
	/**
	 * Holds one entry, "id", written by setSnsLoginInfo; getSnsLoginInfo returns this same
	 * instance, so holders of it see later updates.
	 */
	private HashMap<String, String> snsLoginInfo = new HashMap<String, String>();

	@Override
	public void exit(Context context, PluginResultHandler handler) {
		invoke(getDeclaredMethod("exit", Context.class, PluginResultHandler.class), context, handler);
	}

	String getAppKey(Context context) {
		// String.valueOf turns a null result from invoke into the text "null", so callers such as
		// requestIdsOauth never receive a null key.
		String result = String.valueOf(invoke(getDeclaredMethod("getAppKey", Context.class), context));
		return result;
	}

	@Override
	String getClassName() {
		return this.pluginClassName;
	}

	@Override
	public int getPaymentMethod() {
		return 59;
	}

	@Override
	Class<?> getSonClass() {
		return getClass();
	}

	@Override
	public void initialize(Context context, Map<String, Object> paramMap,
			PluginResultHandler resultHandlr) {

		// 是否从AndroidManifest.xml中读取参数
		String readFromManifest = FileUtils.getMetaData(context, "IS_READ_FROM_ANDROIDMANIFEST");

		String appKey;
		String appId;
		String appSecret;
		// A non-empty orientation from the SDK config wins; only when it is null or empty is the
		// source-specific fallback below read.
		String appOrientation = SdkContext.getInstance().getConfigValue("orientation");

		// Only the exact text "true" selects manifest metadata; any other value, including a
		// missing entry (null), reads from the SDK config map instead.
		if (readFromManifest != null && readFromManifest.equals("true")) {
			Log.d("JointSdk", "开启星辰模式！");
			appKey = FileUtils.getMetaData(context, "OPPO_APP_KEY");
			appSecret = FileUtils.getMetaData(context, "OPPO_APP_SECRET");
			appId = FileUtils.getMetaData(context, "OPPO_APP_ID");
			if (appOrientation == null || "".equals(appOrientation)) {
				appOrientation = FileUtils.getMetaData(context, "OPPO_APP_ORITATION");
			}
		} else {
			Log.d("JointSdk", "不开启星辰模式！");
			appId = (String) SdkContext.getInstance().getConfigMap().get("OPPO_APP_ID");
			appKey = (String) SdkContext.getInstance().getConfigMap().get("OPPO_APP_KEY");
			appSecret = (String) SdkContext.getInstance().getConfigMap().get("OPPO_APP_SECRET");
			if (appOrientation == null || "".equals(appOrientation)) {
				appOrientation = (String) SdkContext.getInstance().getConfigMap()
						.get("OPPO_APP_ORITATION");
			}
		}

		String debugString = "appid=" + appId + " appKey=" + appKey + " read from manifest="
				+ readFromManifest;
		if (SdkConfig.DEBUG && debugString != null) {
			Log.d(TAG, debugString);
		}
		// Id and key are both required: if either is null or empty the handler gets an ERROR
		// result and the plugin's init is not called. Secret and orientation are passed on even
		// when null.
		if ("".equals(appId) || appId == null || "".equals(appKey) || appKey == null) {
			resultHandlr.onHandlePluginResult(new Result(Result.ResultCode.ERROR));
		} else {
			// Argument order must match the plugin's init signature: context, handler, then id,
			// key, secret, orientation.
			invoke(getDeclaredMethod("init", Context.class, PluginResultHandler.class, String.class,
					String.class, String.class, String.class), context, resultHandlr, appId,
					appKey, appSecret, appOrientation);
		}
	}

	@Override
	public void requestIdsOauth(String key, final com.s1.lib.internal.ApiCallback callback) {
		Context context = SdkContext.getInstance().getContext();
		String oppoId = SdkContext.getInstance().getConfigValue("oppoId");

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("udid", DeviceUtils.getUdid(context));
		params.put("nudid", NudidUtils.getNudid(SdkContext.getInstance().getContext()));
		params.put("channel_id", SdkContext.getInstance().getChannelId());
		params.put("imei", DeviceUtils.getImei(context));
		params.put("access_token", SdkContext.getInstance().getAccessToken());
		params.put("access_secret", SdkContext.getInstance().getAccessSecret());

		// The same config value is sent as oppoid and handed to OppoCallback, so the request and
		// the callback refer to one account id.
		params.put("oppoid", oppoId);
		params.put("opponame", SdkContext.getInstance().getConfigValue("oppoName"));

		// The app key is fetched from the plugin through getAppKey, not taken from the values read
		// in initialize.
		String appKey = getAppKey(context);
		params.put("appkey", appKey);
		// The caller's callback is not invoked here; it is passed to OppoCallback along with this
		// plugin and the account id.
		requestOauth("GET", "sns/oppoLogin", params, new OppoCallback(this, oppoId, callback));

	}

	@Override
	public void showChargePage(Activity context, Map<String, Object> paramMap,
			PluginResultHandler callback) {
		// Needs a logged-in account: if getAccount() or its player is null, this line throws
		// before the plugin is reached.
		Player currentPlayer = LoginChooser.getInstance().getAccount().player;

		// paramMap is modified in place, gaining the session token, account id, notify URL and
		// player fields before it goes to the plugin's pay method.
		paramMap.put("accessToken", SdkContext.getInstance().getAccessToken());
		paramMap.put("oppoId", SdkContext.getInstance().getConfigValue("oppoId"));
		paramMap.put("notifyUrl", SdkConfig.notifyBaseUrl + "oppo_callback");
		paramMap.put("playerId", currentPlayer.id);
		paramMap.put("nickName", currentPlayer.nickname);

		invoke(getDeclaredMethod("pay", Context.class, Map.class, PluginResultHandler.class), context,
				paramMap, callback);
	}

	@Override
	public void showDashboard(Context context, Map<String, Object> paramMap,
			PluginResultHandler callback) {
		invoke(getDeclaredMethod("enterPlatform", Context.class, PluginResultHandler.class), context,
				callback);
	}

	@Override
	public void showLoginView(Context context, Map<String, Object> paramMap,
			PluginResultHandler callback) {
		invoke(getDeclaredMethod("login", Context.class, PluginResultHandler.class), context, callback);
	}

	@Override
	public void showFloatView(Context context) {
		// context must be an Activity; any other Context makes this cast throw ClassCastException.
		invoke(getDeclaredMethod("showFloatView", Activity.class), (Activity) context);
	}

	@Override
	public void dismissFloatView(Context context) {
		invoke(getDeclaredMethod("dismissFloatView", Activity.class), (Activity) context);
	}

	@Override
	public void setApiCurrentContext(Activity currentActivity) {
		invoke(getDeclaredMethod("setmCurrentContext", Activity.class), currentActivity);
	}

	/**
	 * 设置用户登录后返回的信息，保存到实体类的 snsLoginInfo 属性中
	 * 
	 */
	@Override
	public void setSnsLoginInfo(String loginResult) {
		String user_id = "";
		try {
			// Expects a JSON object with a nested BriefUser holding a string id. On any parse or
			// lookup failure the exception is logged and id is stored as an empty string,
			// replacing any earlier id.
			JSONObject jsonObj = new JSONObject(loginResult);
			JSONObject briefUser = jsonObj.getJSONObject("BriefUser");
			user_id = briefUser.getString("id");
			String debugString = "setSnsLoginInfo->user_id:" + user_id;
			if (SdkConfig.DEBUG && debugString != null) {
				Log.d(TAG, debugString);
			}
		} catch (Exception e) {
			Log.d(TAG, "Json exception at setSnsLoginInfo:" + e);
		}
		snsLoginInfo.put("id", user_id);
	}

	@Override
	public HashMap<String, String> getSnsLoginInfo() {
		return snsLoginInfo;
	}

	/**
	 * OPPO 不提供切换账号功能
	 */
	@Override
	public void logout(Context context, PluginResultHandler callback) {
		// Only logs; the handler is not called, so callers waiting on it get no result.
		Log.d(TAG, "changeAccount method is invalid！");
	}

}
