/*
 * Receives the server's OAuth response, takes token_key and token_secret from its result object,
 * saves them under the SNS id when one is known, and continues to completeLogin. Parse failures
 * and server errors both post STATUS_ERROR.
 */
package com.dornero.android.joint.login;

import android.util.Log;

import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ServerError;
import com.dornero.android.joint.api.SdkPluginBase;

import java.util.Map;

import org.json.JSONObject;

final class OauthCallback implements ApiCallback {

	final LoginChooser owner;

	OauthCallback(LoginChooser owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(Object response) {
		try {
			Log.d("LoginChoose",
					"requestIdsOauth()-> onSuccess()....");
			// A missing result, token_key or token_secret throws, and the catch below handles it.
			JSONObject jObject = new JSONObject(response.toString());
			JSONObject result = jObject.getJSONObject("result");
			String skynetToken = result.getString("token_key");
			String skynetSecret = result.getString("token_secret");

			/**
			 * 将账号存到 shared_preferences文件中
			 * */
			Map mapSnsLoginInfo = SdkPluginBase.getInstace()
					.getSnsLoginInfo();
			// Without an id the tokens are still used for this login but are not saved, so the
			// next login requests OAuth again.
			if (mapSnsLoginInfo != null && mapSnsLoginInfo.containsKey("id"))
				AccountUtil.getInstance(owner.activity)
						.saveAccount((String) mapSnsLoginInfo.get("id"), skynetToken,
								skynetSecret);

			owner.completeLogin(skynetToken, skynetSecret,
					new OauthFailListener(this));

		} catch (Exception e) {
			Log.e("LoginChoose",
					"parse response json happen exception.", e);
			owner.postError(LoginChooser.STATUS_ERROR);
		}
	}

	@Override
	public void onFail(ServerError errorDetail) {
		Log.e("LoginChoose", "requestIdsOauth->login:"
				+ errorDetail);
		owner.postError(LoginChooser.STATUS_ERROR);
	}

}
