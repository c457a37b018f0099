/*
 * Lazily created singleton plugin that wires the SDK parts together. initialize starts the update
 * check, requests the init config and sets up the tracker, and requestApi forwards calls to the
 * API client. onInitialize loads the resource loader and the config store, which getString,
 * getDrawable and getConfig then read. Those getters therefore need onInitialize to have run
 * first.
 */
package com.dornero.android.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.s1.lib.internal.ApiClient;
import com.s1.lib.internal.ConfigStore;
import com.s1.lib.internal.ResourceLoader;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.HashMap;

public class SkynetPlugin extends Plugin {

	private ResourceLoader resources;
	private ConfigStore config;

	private static SkynetPlugin instance;

	public static SkynetPlugin getInstance() {
		if (instance == null) {
			instance = new SkynetPlugin();
		}
		return instance;
	}

	private SkynetPlugin() {

	}

	public void initialize(Activity activity, String app_id, String app_key, PluginResultHandler callback, boolean screen_landscape) {
		com.s1.lib.plugin.PluginManager.init((Context) null);
		// The update check and the init-config request only start here; their results come back
		// later through callbacks.
		new UpdateChecker(this).checkForUpdate(new UpdateInstaller(this));
		InitConfigHelper.requestInitConfig();

		// The tracker suffix is the product id plus an underscore, e.g. product id 42 gives "42_".
		String post_fix = SdkContext.getInstance().getProductId() + "_";
		com.s1.tracker.Tracker.configure(true, post_fix);
		com.s1.tracker.Tracker.init(getApplicationContext(), app_id, SdkContext.getInstance().getChannelId());
	}

	public void requestApi(String method, String url, boolean need_access_token,
			HashMap<String, Object> bizParams, PluginResultHandler callback) {
		// 4353 is passed when an access token is needed and 4352 otherwise. No result class is
		// given, and the outcome reaches the handler through PluginResultCallback.
		ApiClient.request(method, url, bizParams, need_access_token ? 4353 : 4352, null,
				new PluginResultCallback(this, callback));
	}

	@Override
	protected void onInitialize(Context applicationContext) {
		resources = new ResourceLoader(applicationContext);
		config = ConfigStore.getInstance(applicationContext);
		// Resources load from the skynet/impl location; this must happen before any getString or
		// getDrawable call.
		resources.load("skynet/impl");
	}

	@Override
	public Drawable getDrawable(String name) {
		return resources.getDrawable(name);
	}

	@Override
	public String getString(String name) {
		return resources.getString(name);
	}

	public String getConfig(String key) {
		return config.get(key);
	}

}
