/*
 * Reports a WandouGamesApi payment outcome to the caller's handler as OK on success or ERROR on
 * failure, with no payment details attached to either result. WanDouJiaSdk.pay creates one per
 * call once the amount passes its check.
 */
package com.brarofen.idreamsky.plugin;

import android.util.Log;

import com.s1.lib.config.SdkConfig;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;
import com.brarofen.mariosdk.plugin.api.model.callback.OnPayFinishedListener;
import com.brarofen.mariosdk.plugin.api.model.model.PayResult;

final class PayListener implements OnPayFinishedListener {

	final WanDouJiaSdk sdk;
	final PluginResultHandler callback;

	PayListener(WanDouJiaSdk sdk, PluginResultHandler callback) {
		this.sdk = sdk;
		this.callback = callback;
	}

	@Override
	public final void onPaySuccess(PayResult payResult) {
		// This line logs in every build, while the trade number below is logged only when
		// SdkConfig.DEBUG is set.
		Log.d(sdk.tag, "支付成功");
		if (SdkConfig.DEBUG) {
			Log.d(sdk.tag, "payResult="
					+ payResult.getOutTradeNo());
		}
		if (callback != null) {
			callback.onHandlePluginResult(new Result(Result.ResultCode.OK));
		}
	}

	@Override
	public final void onPayFail(PayResult payResult) {
		Log.d(sdk.tag, "支付失败");
		if (callback != null) {
			callback.onHandlePluginResult(new Result(Result.ResultCode.ERROR));
		}
	}
}
