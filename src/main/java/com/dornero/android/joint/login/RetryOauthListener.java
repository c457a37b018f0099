package com.dornero.android.joint.login;

import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;

/**
 * On an ERROR result, this re-requests authorization with the raw sns login text; other statuses
 * are ignored.
 */
final class RetryOauthListener implements PluginResultHandler {

	final LoginResultListener parent;
	final String openId;

	RetryOauthListener(LoginResultListener p, String id) {
		this.parent = p;
		this.openId = id;
	}

	@Override
	public void onHandlePluginResult(Result result) {
		// The field is named openId, but it holds the full text returned by the sns login.
		if (result.getStatus() == Result.ResultCode.ERROR) {
			/**
			 * 用已保存的token登录出错时，重新请求授权
			 * */
			parent.outer.requestOauth(openId);
		}
	}

}
