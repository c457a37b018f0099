// Stand-in for the channel's game SDK (sign-in and billing service): the listener that receives
// the result of WandouGamesApi.pay.
package com.brarofen.mariosdk.plugin.api.model.callback;

import com.brarofen.mariosdk.plugin.api.model.model.PayResult;

public interface OnPayFinishedListener {

	void onPaySuccess(PayResult result);

	void onPayFail(PayResult result);
}
