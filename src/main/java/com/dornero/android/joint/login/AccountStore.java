package com.dornero.android.joint.login;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in account in the preferences "skynet_account": its tokens, and the player's id and
 * name, which DataStore reads back.
 */
final class AccountStore {

	private final SharedPreferences prefs;

	AccountStore(Context context) {
		prefs = context.getSharedPreferences("skynet_account", Context.MODE_PRIVATE);
	}

	/**
	 * commit() writes synchronously, so the tokens are stored before this returns.
	 */
	final void saveTokens(String tokenKey, String tokenSecret) {
		prefs.edit().putString("access_token", tokenKey)
				.putString("token_secret", tokenSecret).commit();
	}

	/**
	 * Stored under plugin_user_id and plugin_user_name, the keys DataStore reads back.
	 */
	final void saveProfile(String nickname, String id) {
		prefs.edit().putString("plugin_user_id", id)
				.putString("plugin_user_name", nickname).commit();
	}
}
