/*
 * Receives the result of the payments/create order request and carries the charge details that
 * showChargeView collected. On success it builds a chargeInfo map from the server's Payment, the
 * logged-in account's game and the caller's values. It then opens the plugin's charge page with a
 * PaymentResultListener bound to this object and the payment. On failure it reports ERROR to the
 * caller through the manager's onCallBack.
 */
package com.dornero.android.joint;

import android.app.Activity;

import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;
import com.dornero.android.joint.api.SdkPluginBase;
import com.dornero.android.joint.login.LoginChooser;
import com.dornero.android.joint.pay.Payment;

import java.util.HashMap;
import java.util.Map;

final class PaymentCreateCallback implements ApiCallback {
	final JointManager manager;
	final float amount;
	final String productId;
	final String productName;
	final String serverId;
	final SdkPluginBase api;
	final Activity activity;
	final String extraInfo;
	final PluginResultHandler callback;
	
	PaymentCreateCallback(JointManager manager, float amount, String productId,
			String productName, String serverId, SdkPluginBase api, Activity activity,
			String extraInfo, PluginResultHandler callback) {
		this.manager = manager;
		this.amount = amount;
		this.productId = productId;
		this.productName = productName;
		this.serverId = serverId;
		this.api = api;
		this.activity = activity;
		this.extraInfo = extraInfo;
		this.callback = callback;
	}

	@Override
	public final void onSuccess(Object obj) {
		Payment payment = (Payment) obj;
		Map<String, Object> chargeInfo = new HashMap<String, Object>();
		chargeInfo.put("orderId", payment.id);
		// product and productName are optional: when absent, productDes or productName is left out
		// of the map rather than stored as null.
		if (payment.product != null) {
			chargeInfo.put("productDes", payment.product.description);
		}
		// This relies on LoginChooser still holding an account with a game; showChargeView checked
		// isLoggedIn before creating the order.
		chargeInfo.put("gameId", LoginChooser.getInstance()
				.getAccount().game.id);
		chargeInfo.put("wapMoney", amount);
		chargeInfo.put("product_id", productId);
		chargeInfo.put("submitTime", payment.submit_time);
		chargeInfo.put("gameName", LoginChooser
				.getInstance().getAccount().game.name);
		if (productName != null) {
			chargeInfo.put("productName", productName);
		}
		chargeInfo.put("serverId", serverId);
		api
				.showChargePage(activity, chargeInfo, new PaymentResultListener(this, payment));
	}
	
	@Override
	public final void onFail(ServerError err) {
		manager.onCallBack(callback, Result.ResultCode.ERROR,
				"patment order create failed.");
	}
}
