/*
 * Ends the login chain after the session-id request. On success it builds an OK Result with
 * extra_info, game_id, open_id and session_id, reports a session-start tracking event, dismisses
 * the dialog and notifies the caller's listener. On failure it passes an ERROR Result to the
 * handler chosen in completeLogin.
 */
package com.dornero.android.joint.login;

import android.util.Log;

import com.dsstate.track.DsStateAPI;
import com.google.gson.JsonObject;
import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;
import com.dornero.android.joint.bean.SocialLoginId;

final class SessionCallback implements ApiCallback {

	final LoginChooser owner;
	final PluginResultHandler callback;

	SessionCallback(LoginChooser owner, PluginResultHandler callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onSuccess(Object response) {
		SocialLoginId accountId = (SocialLoginId) response;
		JsonObject params = new JsonObject();
		// A null extraInfo becomes "", so extra_info is always a string in the result.
		if (owner.extraInfo == null) {
			params.addProperty("extra_info", "");
		} else {
			params.addProperty("extra_info", owner.extraInfo);
		}
		params.addProperty("game_id", owner.session.getAccount().game.id);
		params.addProperty("open_id", accountId.openid);
		params.addProperty("session_id", accountId.sessionid);
		Result retData = new Result(Result.ResultCode.OK, params);
		try {
			// Integer.valueOf throws for a non-numeric player id. The catch ignores that and any
			// reporting error, so login still completes.
			DsStateAPI.onSessionStartEvent(Integer.valueOf(owner.session
					.getAccount().player.id));
		} catch (Exception e) {
			// 忽略统计上报的异常
		}
		if (owner.loadingDialog != null)
			owner.loadingDialog.dismiss();
		if (owner.listener != null) {
			owner.listener.onHandlePluginResult(retData);
		}
	}

	@Override
	public void onFail(ServerError errorDetail) {
		Log.e("LoginChoose", "login:" + errorDetail);
		callback.onHandlePluginResult(new Result(
				Result.ResultCode.ERROR, errorDetail));
	}

}
