package com.dornero.android.joint.api;

import android.content.Context;

import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ProguardMethod;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.utils.DeviceUtils;
import com.s1.lib.utils.NudidUtils;

import java.util.HashMap;

/**
 * Youku adapter: only the server login check (through YouKuCallback); the other calls keep the
 * defaults of SdkPluginBase.
 */
public class ApiYouKu extends SdkPluginBase implements ProguardMethod {
	/**
	 * Must match the plugin class name exactly; getDeclaredMethod and getPlugin load the class by
	 * this name.
	 */
	private final String pluginClassName = "com.youku.idreamsky.plugin.YouKuSdk";

	@Override
	String getClassName() {
		return pluginClassName;
	}

	@Override
	Class<?> getSonClass() {
		// getMethodNames then lists only the methods this class declares.
		return getClass();
	}

	@Override
	public int getPaymentMethod() {
		// No payment-method code is known for this channel.
		return 0;
	}

	@Override
	public void requestIdsOauth(String token, ApiCallback callback) {
		Context context = SdkContext.getInstance().getContext();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("udid", DeviceUtils.getUdid(context));
		params.put("nudid", NudidUtils.getNudid(context));
		params.put("channel_id", SdkContext.getInstance().getChannelId());
		params.put("imei", DeviceUtils.getImei(context));
		params.put("access_token", token);
		// Sent as GET on ApiClient's executor. The reply reaches callback through YouKuCallback on
		// that thread, not the main thread.
		requestOauth("GET", "sns/youkuLogin", params, new YouKuCallback(this, callback));
	}
}
