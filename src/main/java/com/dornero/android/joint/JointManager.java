/*
 * A singleton that connects the game-facing JointManagerInterface to SdkPluginBase and to
 * LoginChooser's login state. Login and charge calls share lastCallTime, which throttles them to
 * one every 2 seconds, and login calls made before init finishes are queued in ApiCallQueue to run
 * later. A charge first creates an order with POST payments/create; PaymentCreateCallback then
 * opens the plugin's charge page, and PaymentResultListener reports the outcome through
 * onCallBack. Raw requests go through requestOauth, which runs HttpRequestTask on ApiClient's
 * executor.
 */
package com.dornero.android.joint;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.ApiCallQueue;
import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ApiClient;
import com.s1.lib.internal.ConfigStore;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;
import com.s1.lib.plugin.interfaces.JointManagerInterface;
import com.s1.lib.util.FileUtils;
import com.dornero.android.joint.api.SdkPluginBase;
import com.dornero.android.joint.login.LoginChooser;
import com.dornero.android.joint.pay.PayManager;
import com.dornero.android.joint.pay.Payment;

import java.util.HashMap;
import java.util.List;

public class JointManager extends Plugin implements JointManagerInterface {
	private ConfigStore settings;
	private ApiCallQueue invoker;
	String tag = "JointManager";
	/**
	 * A zero-length array used only as the monitor for lazy creation in getInstance.
	 */
	private static byte[] LOCK = new byte[0];
	/**
	 * volatile, so the double-checked lock in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile JointManager instance = null;

	/**
	 * Shared by showLoginView and showChargeView, so a login call also blocks a charge for the
	 * next 2 seconds, and the reverse.
	 */
	private long lastCallTime = 0;
	private final int MIN_CALL_INTERVAL_MS = 2000;

	
	public static JointManager getInstance() {
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					instance = new JointManager();
				}
			}
		}
		
		
		return instance;
	}
	
	@Override
	public void initSdk(Context activity, PluginResultHandler prh) {
		// The ready flag is cleared before plugin initialisation starts, which passes a null
		// second argument and the caller's handler.
		LoginChooser.getInstance().setReady(false);
		SdkPluginBase.getInstace().initialize(activity, null, prh);
	}
	
	interface ActionCallback {
		void onComplete();
	}
	
	/**
	 * Fetches payInfos with a GET through requestOauth. str is not sent; it is kept in
	 * ConfigRequestCallback so that a failure can repeat the call.
	 */
	final void requestConfig(String str, final HashMap<String, Integer> params,
			final ActionCallback callback) {
		final String path = SdkConfig.baseApiUrl + "payInfos";
		requestOauth("GET", path, params, new ConfigRequestCallback(this, callback, str, params));
	}


	
	public String getLoginType(){
		return getConfig("platform_type");
	}
	
	@Override
	public void showChargeView(final Activity activity, final String extraInfo,
			final String serverId, float wapMoney, final String productName,
			final PluginResultHandler prh) {

		// Not logged in: the caller gets CANCEL through the main handler and no order is created.
		// Logged in but within 2 seconds of the last login or charge call: the call is dropped
		// with no callback at all.
		if (!LoginChooser.getInstance().isLoggedIn()){
			if (SdkConfig.DEBUG) {
				Log.e(tag , "plugin sdk has not login.");
			}
			mainHandler.post(new LoginCancelRunnable(this, prh));
		}else if (System.currentTimeMillis() - lastCallTime >= MIN_CALL_INTERVAL_MS){
			lastCallTime = System.currentTimeMillis();
		    
	    	final SdkPluginBase api = SdkPluginBase.getInstace();
		    
			// The client-side product id is "3" followed by FileUtils.createId(). It is sent in
			// the order and kept in PaymentCreateCallback for the charge page.
			final String productId = "3" + FileUtils.createId();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("product_id", productId);
			params.put("extral_info", extraInfo);
			params.put("server_id", serverId);
			params.put("product_name", productName);
			// Plugin extras are merged after the fixed keys, so an extra with the same name
			// replaces product_id, extral_info, server_id or product_name.
			HashMap<String, String> ep = api.getExtParams(activity);
			if (ep != null) {
				params.putAll(ep);
			}

			final PaymentCreateCallback paymentCallback = new PaymentCreateCallback(this, wapMoney, productId, productName, serverId, api, activity, extraInfo, prh);
			PayManager.getInstance();
			int paymentMethod = api.getPaymentMethod();

			// The fixed order fields come first and params are merged on top, so any key in params
			// overrides them. recharge and price both carry wapMoney as a string, so 6.0f becomes
			// "6.0".
			HashMap<String, Object> os = new HashMap<String, Object>();
			os.put("type", String.valueOf(PayManager.PAY_TYPE));
			os.put("recharge", String.valueOf(wapMoney));
			os.put("quantity", 1);
			os.put("channel_id", SdkContext.getInstance().getChannelId());
			os.put("paymethod", String.valueOf(paymentMethod));
			os.put("price", String.valueOf(wapMoney));
			os.put("auth_game_type", SdkContext.getInstance().getConfigValue("game_type"));
			os.put("cli_ver", SdkContext.getInstance().getConfigValue("sdk_version"));
			if (params != null) {
				os.putAll(params);
			}
			// The reply is parsed as Payment and passed to PaymentCreateCallback, which holds
			// everything needed to open the charge page.
			ApiClient.request("POST", "payments/create", os, 1052929,
					Payment.class, paymentCallback);
		}
	}
	
	
	/**
	 * A null handler is ignored; otherwise delivery is wrapped in ResultCallbackRunnable and
	 * handed to post().
	 */
	void onCallBack(PluginResultHandler prh, Result.ResultCode resultCode,
			Object msg) {
		if (prh != null) {
			post(new ResultCallbackRunnable(this, prh, resultCode,
					msg));
		}
	}

	
	@Override
	public void showLoginView(final Activity activity, final String extraInfo,
			final PluginResultHandler prh) {
		// Only a call that goes on to the login counts toward the 2-second limit; a queued call
		// meets it when init finishes and the queue runs it.
		if (System.currentTimeMillis() - lastCallTime < MIN_CALL_INTERVAL_MS){
			return;
		}
		JointManager joint = null;
		// getInstance() always returns an instance, so the branch depends only on hasFinishInit().
		// Before init, the call is stored by name with its parameter types and arguments so the
		// queue can replay it, and lastCallTime is left unchanged.
		if ((joint = getInstance()) != null && !joint.hasFinishInit()) {
			// invoker is assigned in onInitialize, so this path needs onInitialize to have run
			// first.
			invoker.enqueue(getClass(), JointManager.this, "showLoginView",
					new Class[] { Activity.class, String.class, PluginResultHandler.class },
					new Object[] { activity, extraInfo, prh });
		} else {
			lastCallTime = System.currentTimeMillis();
			mainHandler.post(new ShowLoginRunnable(this, activity, extraInfo, prh));
		}
	}

	@Override
	public void logout(Context context, PluginResultHandler prh) {
		SdkPluginBase.getInstace().logout(context, prh);
		// The ready flag is cleared after the plugin's logout call whatever its result, unlike
		// exit, which clears it only on OK.
		LoginChooser.getInstance().setReady(false);
	}
	
	@Override
	public void changeAccount(Activity activity, PluginResultHandler prh) {
		mainHandler.post(new ChangeAccountRunnable(this, activity, prh));
	}


	@Override
	public void exit(Context context, PluginResultHandler callback) {
		// The ready flag is cleared only when the plugin reports OK, which ExitResultListener
		// handles.
		SdkPluginBase.getInstace().exit(context, new ExitResultListener(this, callback));
	}

	@Override
	public void enterPlatform(Context context, PluginResultHandler callback) {
		// The dashboard receives the plugin user id and name read from DataStore under
		// plugin_user_id and plugin_user_name.
		HashMap<String, Object> params = new HashMap<String, Object>();
		String id = com.s1.lib.util.DataStore.get("plugin_user_id");
		String name = com.s1.lib.util.DataStore.get("plugin_user_name");
		params.put("id", id);
		params.put("name", name);
		SdkPluginBase.getInstace().showDashboard(context, params, callback);
	}

	public void pause(Activity activity, PluginResultHandler prh) {
		SdkPluginBase.getInstace().pause(activity, prh);
	}
	 
	public boolean hasFinishInit() {
		return finishedInit;
	}
	boolean finishedInit = false;
	/**
	 * retryCount is the counter ConfigRequestCallback increments to cap config retries at five.
	 */
	int retryCount = 0;
	@Override
	protected void onInitialize(Context context) {
		// Sets the config store used by getConfig and the queue used by showLoginView; both stay
		// null until this runs.
		this.settings = ConfigStore.getInstance(context);
		invoker = ApiCallQueue.getInstance();
	}

	@Override
	public void setInitListener(final PluginResultHandler listener) {
		// Starts initSdk with the SDK context and wraps the listener in InitResultListener.
		JointManager.this.initSdk(SdkContext.getInstance().getContext(), new InitResultListener(this, listener));
	}

	private List<String> methodNames;
	@Override
	public boolean hasMethod(String methodName) {
		// The plugin's method list is fetched on the first call and cached for all later lookups.
		if (methodNames == null) {
			methodNames = SdkPluginBase.getInstace().getMethodNames();
		}
		return methodNames.contains(methodName);
	}

	@Override
	public void setCurrentActivity(Activity activity) {
		// The float view is shown only for a logged-in user; otherwise setting the activity does
		// nothing.
		if (LoginChooser.getInstance().isLoggedIn()){
			SdkPluginBase.getInstace().showFloatView(activity);
		}
	}
	
	String getConfig(String key) {
		return settings.get(key);
	}
	
	void requestOauth(String method, String pathToSignature, HashMap<String, ?> params, ApiCallback callback) {

		// Runs on ApiClient's executor, so the callback fires on a worker thread.
		ApiClient.getExecutor().execute( new HttpRequestTask(this, method, pathToSignature, params, callback));

	}
	@Override
	public void setExtraBundle(Bundle bundle) {
		SdkPluginBase.getInstace().setExtraBundle(bundle);
		
	}
	@Override
	public void setExtraObject(Object object) {
		SdkPluginBase.getInstace().setExtraObject(object);
	}
}
