// Stand-in for the DsState analytics SDK: records nothing and sends nothing, it only logs each
// event it is given.
package com.dsstate.track;

import android.content.Context;
import android.util.Log;

public final class DsStateAPI {

	private static final String TAG = "DsStateAPI";

	private DsStateAPI() {
	}

	public static void initApi(Context context, String appKey, String channelId, String version) {
		Log.i(TAG, "initApi: appKey=" + appKey + ", channel=" + channelId + ", version=" + version);
	}

	public static void onSessionStartEvent(Integer playerId) {
		Log.i(TAG, "session start: player " + playerId);
	}

	public static void onExitEvent(Context context) {
		Log.i(TAG, "exit");
	}
}
