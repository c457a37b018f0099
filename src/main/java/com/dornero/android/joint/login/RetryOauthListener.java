/*
 * Handles failure for logins with stored tokens. On ERROR it restarts authorization with the saved
 * SNS login text, so a failed token reuse leads to a fresh OAuth request.
 */
package com.dornero.android.joint.login;

import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;

final class RetryOauthListener implements PluginResultHandler {

	final LoginResultListener parent;
	final String snsLoginText;

	RetryOauthListener(LoginResultListener parent, String snsLoginText) {
		this.parent = parent;
		this.snsLoginText = snsLoginText;
	}

	@Override
	public void onHandlePluginResult(Result result) {
		if (result.getStatus() == Result.ResultCode.ERROR) {
			/**
			 * 用已保存的token登录出错时，重新请求授权
			 * */
			parent.outer.requestOauth(snsLoginText);
		}
	}

}
