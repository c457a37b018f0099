/*
 * Holds one login's state: the account loaded from the server, an AccountStore for persisted
 * tokens and profile, and a ready flag. LoginChooser drives it in this order: saveTokens, then
 * setReady(true), then loadBasicInfo, whose task fills in the account and chains to
 * requestSessionId.
 */
package com.dornero.android.joint.login;

import android.content.Context;
import android.text.TextUtils;

import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ApiClient;
import com.s1.lib.internal.SdkContext;
import com.dornero.android.joint.bean.Account;
import com.dornero.android.joint.bean.SocialLoginId;

import java.util.HashMap;

/**
 * Account.Session
 */

public final class AccountSession {

	/**
	 * Null until a BasicInfoTask parses a non-null Account and assigns it directly, so getAccount
	 * returns null before then.
	 */
	Account account;

	AccountStore store;

	private boolean ready;

	AccountSession(Context context) {
		store = new AccountStore(context);
	}

	/**
	 * 获取角色信息
	 * */
	public final void loadBasicInfo(boolean init, boolean allowRetry,
			String extraInfo, ApiCallback callback) {
		// init和allowRetry参数不生效，始终以true、false请求
		ApiClient.getExecutor().execute(
				new BasicInfoTask(this, true, false, callback,
						extraInfo));
	}

	public final void saveTokens(String tokenKey, String tokenSecret) {
		// Tokens are written to the store first, then made the active credentials in SdkContext.
		store.saveTokens(tokenKey, tokenSecret);
		// switch to new account
		SdkContext core = SdkContext.getInstance();
		core.put("access_token", tokenKey);
		core.put("token_secret", tokenSecret);
		core.put("is_token_ready", Boolean.valueOf(true));
		core.commit();
	}

	public final void setReady(boolean ready) {
		this.ready = ready;
	}

	public final boolean isReady() {
		return ready;
	}

	Account getAccount() {
		return account;
	}

	/**
	 * Static and stateless. extraInfo is sent only when it is non-empty, so null or "" leave the
	 * key out. The response is parsed as SocialLoginId before it reaches callback.
	 */
	public static void requestSessionId(String playerId, String extraInfo,
			final ApiCallback callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("player_id", playerId);
		if (!TextUtils.isEmpty(extraInfo))
			params.put("extraInfo", extraInfo);
		ApiClient.request("POST", "account/openid_sessionid", params,
				4353, SocialLoginId.class, callback);
	}

}
