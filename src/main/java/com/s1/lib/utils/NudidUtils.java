package com.s1.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The SDK's own device id: made at random on the first call and kept in the preferences
 * "skynet_nudid".
 */
public final class NudidUtils {

	private NudidUtils() {
	}

	/**
	 * Synchronized so that two first calls at the same time cannot each make and store a different
	 * id.
	 */
	public static synchronized String getNudid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("skynet_nudid", Context.MODE_PRIVATE);
		String nudid = prefs.getString("nudid", null);
		if (nudid == null) {
			// Gives 32 hex characters once the dashes are removed.
			nudid = UUID.randomUUID().toString().replace("-", "");
			// commit writes synchronously, so the id is stored before any caller sees it.
			prefs.edit().putString("nudid", nudid).commit();
		}
		return nudid;
	}
}
