/*
 * Turns the plugin's charge-page result into the final result for the game's handler from
 * showChargeView, using the extra info, server id and handler held by the parent
 * PaymentCreateCallback. OK becomes a JSON object, CANCEL stays CANCEL, and every other status is
 * reported as ERROR; the non-OK results carry the plugin's text.
 */
package com.dornero.android.joint;

import android.util.Log;

import com.google.gson.JsonObject;
import com.s1.lib.config.SdkConfig;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;
import com.dornero.android.joint.pay.Payment;

final class PaymentResultListener implements PluginResultHandler {
	final PaymentCreateCallback parent;
	final Payment payment;
	PaymentResultListener(PaymentCreateCallback parent, Payment payment) {
		this.parent = parent;
		this.payment = payment;
	}
	
	@Override
	public final void onHandlePluginResult(Result result) {
		if (SdkConfig.DEBUG) {
			Log.d(parent.manager.tag, "onHandlePluginResult result"+ result.getStatus());
		}
		if (result.getStatus() == Result.ResultCode.OK) {
			String msg = result.getText();
			if (SdkConfig.DEBUG) {
				Log.i(parent.manager.tag, "payment result msg:" + msg);
			}
			// The plugin's OK text is only logged. The caller instead gets extra_info (an empty
			// string when none was given), the server's order_id and the server_id.
			JsonObject notifyResult = new JsonObject();
			if (parent.extraInfo == null) {
				notifyResult.addProperty("extra_info", "");
			} else {
				notifyResult.addProperty("extra_info", parent.extraInfo);
			}
			notifyResult.addProperty("order_id", payment.id);
			
			notifyResult.addProperty("server_id", parent.serverId);
			parent.manager.onCallBack(parent.callback, Result.ResultCode.OK,
					notifyResult);
		} else if (result.getStatus() == Result.ResultCode.CANCEL) {
			parent.manager.onCallBack(parent.callback,
					Result.ResultCode.CANCEL, result
							.getText());
		} else {
			parent.manager.onCallBack(parent.callback,
					Result.ResultCode.ERROR, result
							.getText());
		}
	}

}
