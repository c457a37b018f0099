/*
 * Shows a short toast with a fixed message about an incorrect amount; WanDouJiaSdk.pay posts it to
 * the UI thread when it rejects a negative amount.
 */
package com.brarofen.idreamsky.plugin;

import android.app.Activity;
import android.widget.Toast;

final class ShowToastTask implements Runnable {

	final WanDouJiaSdk sdk;
	final Activity activity;

	ShowToastTask(WanDouJiaSdk sdk, Activity activity) {
		this.sdk = sdk;
		this.activity = activity;
	}

	@Override
	public final void run() {
		Toast.makeText(activity, "充值金额不正确", Toast.LENGTH_SHORT).show();
	}
}
