/*
 * Builds the parameter map for a payment-creation request and sends it as a POST to
 * payments/create through ApiClient, asking for a Payment result delivered to the callback. Fixed
 * fields come from the constants and from SdkContext's channel and config values. Entries in extra
 * are added last, so they replace any default with the same key.
 */
package com.dornero.android.joint.pay;

import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ApiClient;
import com.s1.lib.internal.SdkContext;

import java.util.HashMap;

/**
 * 支付管理器
 * 
 */
public final class PayManager {
	public static final int PAY_MODE = 2;

	public static final int PAY_TYPE = 8;

	private static PayManager instance = null;

	/**
	 * Creates the single instance on the first call and returns the same one afterwards;
	 * createPayment is static and does not need it.
	 */
	public static PayManager getInstance() {
		if (instance == null) {
			instance = new PayManager();
		}
		return instance;
	}

	private PayManager() {
	}

	/**
	 * 支付请求
	 */
	public static void createPayment(int paymentMethodId, int productId, float amount,
			HashMap<String, Object> extra, ApiCallback callback) {
		HashMap params = new HashMap();
		params.put("type", String.valueOf(PAY_TYPE));
		// The same float is sent as both recharge and price in its String.valueOf form, so 6.0f
		// becomes "6.0".
		params.put("recharge", String.valueOf(amount));
		// Quantity is always 1 and is stored as an Integer, while the other fixed values are
		// strings.
		params.put("quantity", Integer.valueOf(1));
		params.put("channel_id", SdkContext.getInstance().getChannelId());
		params.put("paymethod", String.valueOf(paymentMethodId));
		params.put("price", String.valueOf(amount));
		params.put("auth_game_type", SdkContext.getInstance().getConfigValue("game_type"));
		params.put("cli_ver", SdkContext.getInstance().getConfigValue("sdk_version"));
		if (extra != null) {
			params.putAll(extra);
		}

		ApiClient.request("POST", "payments/create",
				params, 1052929, Payment.class, callback);
	}

}
