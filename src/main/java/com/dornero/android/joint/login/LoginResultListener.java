/*
 * Handles the SDK plugin's login result. On OK it records the SNS login text, then looks up tokens
 * saved under its id. Found tokens go straight to completeLogin with a RetryOauthListener;
 * otherwise OAuth is requested. WAIT, ERROR and any other status map to STATUS_WAIT, STATUS_ERROR
 * and STATUS_FAILED.
 */
package com.dornero.android.joint.login;

import android.util.Log;

import com.s1.lib.config.SdkConfig;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;
import com.dornero.android.joint.api.SdkPluginBase;

import java.util.Map;

final class LoginResultListener implements PluginResultHandler {

	final LoginChooser outer;

	LoginResultListener(LoginChooser outer) {
		this.outer = outer;
	}

	@Override
	public void onHandlePluginResult(Result res) {
		Log.d("LoginChoose",
				"LoginPrh->res.getStatus():" + res.getStatus());
		if (res.getStatus() == Result.ResultCode.OK) {
			// The dialog is hidden rather than dismissed, because the same object is dismissed
			// later by whichever success or error path finishes the login.
			outer.loadingDialog.hide();
			String text = res.getText();
			if (SdkConfig.DEBUG) {
				Log.d("LoginChoose", "msg:" + text);
			}

			// 检查该账号是否已在本地保存过
			SdkPluginBase.getInstace().setSnsLoginInfo(text);
			Map mapSnsLoginInfo = SdkPluginBase.getInstace()
					.getSnsLoginInfo();
			if (mapSnsLoginInfo != null
					&& mapSnsLoginInfo.containsKey("id")) {
				// 获取本地存储的密钥、秘钥信息
				Map<String, String> account = AccountUtil.getInstance(
						outer.activity).loadAccount(
						(String) mapSnsLoginInfo.get("id"));

				if (account != null) {
					// 已保存过，直接登录
					String token = account.get("token");
					String tokenSecret = account.get("secret");

					// Passing text lets a failed reuse of stored tokens fall back to the same
					// OAuth request that the else branches make.
					outer.completeLogin(token, tokenSecret,
							new RetryOauthListener(this, text));
				} else {
					// 还没有保存过账号时，请求服务端授权
					outer.requestOauth(text);
				}
			} else {
				// 没有sns登录id时，请求服务端授权
				outer.requestOauth(text);
			}
		} else if (res.getStatus() == Result.ResultCode.WAIT) {
			outer.postError(LoginChooser.STATUS_WAIT);
		} else if (res.getStatus() == Result.ResultCode.ERROR) {
			outer.postError(LoginChooser.STATUS_ERROR);
		} else {
			outer.postError(LoginChooser.STATUS_FAILED);
		}
	}
}
