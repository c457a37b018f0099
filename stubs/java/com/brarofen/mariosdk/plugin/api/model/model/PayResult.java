// Stand-in for the channel's game SDK (sign-in and billing service): the outcome of one payment,
// named by the game's order id.
package com.brarofen.mariosdk.plugin.api.model.model;

public class PayResult {

	private final String outTradeNo;

	public PayResult(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	/** The order id that the game passed to pay. */
	public String getOutTradeNo() {
		return outTradeNo;
	}
}
