// Stand-in for the S1 tracker (analytics) SDK: records nothing and sends nothing, it only logs
// what it is given.
package com.s1.tracker;

import android.content.Context;
import android.util.Log;

public final class Tracker {

	private static final String TAG = "Tracker";

	private Tracker() {
	}

	public static void configure(boolean enabled, String prefix) {
		Log.i(TAG, "configure: enabled=" + enabled + ", prefix=" + prefix);
	}

	public static void init(Context context, String appId, String channelId) {
		Log.i(TAG, "init: app=" + appId + ", channel=" + channelId);
	}
}
