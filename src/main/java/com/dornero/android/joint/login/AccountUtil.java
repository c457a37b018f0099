package com.dornero.android.joint.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.s1.lib.utils.Crypter;
import com.s1.lib.internal.SdkContext;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号信息存储工具，自动加密
 */
public final class AccountUtil {

	private static String TAG = AccountUtil.class.getSimpleName();

	/** 存储账号的preferences名称 **/
	public final static String PREF_NAME = "sns_account_info";

	private static volatile AccountUtil instance;

	private static byte[] LOCK = new byte[0];

	private SharedPreferences prefs;

	private static Crypter crypter;

	private AccountUtil(Context context) {
		prefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		// The cipher key comes from SdkContext at first construction; data saved under one key can
		// only be read back with the same key.
		crypter = new Crypter(SdkContext.getInstance().getKey());
	}

	public static AccountUtil getInstance(Context context) {
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					// Only the Context passed on the first call is used; later contexts are
					// ignored.
					instance = new AccountUtil(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 将一个账号信息存储到preferences中
	 * 
	 * @param id
	 *            账号id
	 * @param token
	 *            账户token
	 * @param secret
	 *            账户token对应的secret
	 */
	public final void saveAccount(String id, String token, String secret) {
		// The two parts are joined with "-" and loadAccount splits on "-", so a token or secret
		// containing "-" would be read back wrong.
		String content = token + "-" + secret;
		// 加密
		String data = crypter.encrypt(content);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(id, data);
		// commit() writes synchronously, so the account is on disk before the method returns.
		editor.commit();

	}

	/**
	 * 读取某账号存储的信息
	 * 
	 * @param id
	 *            账号id
	 * @return {token : "...", secret : "..."}
	 */
	public final Map<String, String> loadAccount(String id) {
		Map<String, String> map = null;
		// Returns null when the id was never saved, and callers treat null as "not stored yet".
		String data = prefs.getString(id, null);

		if (data != null) {
			// 解密
			data = crypter.decrypt(data);

			// Expects exactly one "-"; if there are fewer parts, arr[1] throws
			// ArrayIndexOutOfBoundsException.
			String[] arr = data.split("-");
			map = new HashMap<String, String>();
			map.put("token", arr[0]);
			map.put("secret", arr[1]);
		}
		return map;
	}

}
