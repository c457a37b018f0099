package com.s1.lib.config;

import android.app.Activity;
import android.os.Environment;

import com.s1.lib.internal.ConfigStore;

/**
 * SDK-wide settings, read from assets/skynet/config.properties by init.
 */
public final class SdkConfig {

	public static boolean DEBUG;
	public static int env;
	public static String baseApiUrl;
	public static String baseUrl;
	public static String SERVER_URL;
	public static String notifyBaseUrl;

	/**
	 * The SDK's folder on external storage, ending with '/'. Known before init is called.
	 */
	public static final String STORAGE_DIR = Environment.getExternalStorageDirectory().getPath() + "/skynet/";

	private SdkConfig() {
	}

	public static void init(Activity activity) {
		ConfigStore config = ConfigStore.getInstance(activity);
		// An absent value, or anything but "true" in any case, turns debug off.
		DEBUG = Boolean.parseBoolean(config.get("debug"));
		String e = config.get("env");
		// A missing env gives 0. A non-numeric one throws NumberFormatException.
		env = e == null ? 0 : Integer.parseInt(e.trim());
		baseApiUrl = config.get("base_api_url");
		baseUrl = config.get("base_url");
		SERVER_URL = config.get("server_url");
		notifyBaseUrl = config.get("notify_base_url");
	}
}
