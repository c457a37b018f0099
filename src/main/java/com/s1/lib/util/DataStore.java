package com.s1.lib.util;

import android.content.Context;

import com.s1.lib.internal.SdkContext;

/**
 * Reads the account values that AccountStore saves (preferences "skynet_account"), such as
 * plugin_user_id and plugin_user_name.
 */
public final class DataStore {
	/**
	 * Another store writes these values; this class only reads them.
	 */
	private static final String PREFS_NAME = "skynet_account";

	private DataStore() {
	}

	/**
	 * Returns null when nothing is saved under key.
	 */
	public static String get(String key) {
		// Each call reads from the SDK context, so SdkContext must have its context set before the
		// first call.
		return SdkContext.getInstance().getContext()
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
	}
}
