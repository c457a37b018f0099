package com.zx.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the sent-status broadcast of one SMS that JNIInterface.xSendMessage sent and passes its
 * result code (Activity.RESULT_OK or an SmsManager.RESULT_ERROR_ code) to the engine. It is
 * registered once per message, so it unregisters itself after the answer.
 */
public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Unregistered before the result is passed on, so each message's answer reaches the engine
		// only once.
		context.unregisterReceiver(this);
		nativeOnSmsSendResult(getResultCode());
	}

	private static native void nativeOnSmsSendResult(int resultCode);
}
