/*
 * Fetches the account's basic info on the API executor and, on success, stores it in the session
 * and chains to the session-id request. Failures end in callback.onFail in three ways: a
 * ServerError from the response, a null parse result turned into a re-login message, or an
 * exception while saving, reported as PARSE_ERROR.
 */
package com.dornero.android.joint.login;

import android.content.Context;

import com.s1.lib.net.HttpResponse;
import com.s1.lib.utils.DeviceUtils;
import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ApiClient;
import com.s1.lib.internal.HttpClient;
import com.s1.lib.internal.ResponseWrapper;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.internal.ServerError;
import com.dornero.android.joint.bean.Account;
import com.dornero.android.joint.bean.Player;

import java.util.HashMap;

final class BasicInfoTask implements Runnable {

	final AccountSession session;

	final boolean init;

	final boolean allowRetry;

	final ApiCallback callback;

	final String extraInfo;

	BasicInfoTask(AccountSession session, boolean init, boolean allowRetry,
			ApiCallback callback, String extraInfo) {
		this.session = session;
		this.init = init;
		this.allowRetry = allowRetry;
		this.callback = callback;
		this.extraInfo = extraInfo;
	}

	@Override
	public void run() {
		Context context = SdkContext.getInstance().getContext();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sdk_version", "2.0");
		params.put("game_version",
				DeviceUtils.getGameVersion(context));

		params.put("channel_id", SdkContext.getInstance()
				.getChannelId());

		// init is sent as "1" or "0". loadBasicInfo always constructs this task with init true, so
		// "1" is what goes out on that path.
		params.put("init", init ? "1" : "0");

		String url = HttpClient.Builder.buildUrl("account/basic_info",
				257);
		HttpClient.Builder builder = new HttpClient.Builder();
		builder.setMethod("GET");
		builder.setFlags(257);
		builder.setTimeout(15000L);
		builder.setUrl(url);
		builder.setParams(params);

		HttpResponse httpResponse = builder.build().execute(ApiClient.getHttpClient());
		Object result = new ResponseWrapper(httpResponse)
				.parseAs(Account.class);

		// A 401 is swallowed only when allowRetry is true. For example, status 401 with allowRetry
		// false still calls onFail, and so does status 500 with either value.
		if (result instanceof ServerError) {
			// 401且允许重试时不回调
			if ((httpResponse.statusCode != 401 || !allowRetry)
					&& callback != null) {
				callback.onFail((ServerError) result);
			}
		} else {
			try {
				if (result == null) {
					/**
					 * 登录失败时，提示用户重新登录
					 * */
					if (callback != null) {
						ServerError errorDetail = new ServerError();
						errorDetail.err_detail = "登录失败，请重新登录";
						callback.onFail(errorDetail);
					}
				} else {
					// player is dereferenced without a check. If it is null, the
					// NullPointerException lands in the catch below and is reported as
					// PARSE_ERROR.
					Account loaded = (Account) result;
					Player player = loaded.player;
					// 保存账号及玩家信息
					session.account = loaded;
					session.store.saveProfile(player.nickname,
							player.id);
					/**
					 * 请求open_id和session_id
					 * */
					AccountSession.requestSessionId(player.id,
							extraInfo, callback);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// 未知错误
				if (callback != null) {
					callback.onFail(ResponseWrapper.PARSE_ERROR);
				}
			}
		}

	}

}
