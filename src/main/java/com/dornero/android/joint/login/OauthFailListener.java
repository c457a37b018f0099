/*
 * Handles failure for logins that use freshly issued OAuth tokens. On an ERROR result it dismisses
 * the dialog, toasts the server's err_detail and posts STATUS_ERROR; it ignores other statuses.
 */
package com.dornero.android.joint.login;

import android.util.Log;

import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Result;
import com.dornero.android.joint.JointManager;

final class OauthFailListener implements PluginResultHandler {

	final OauthCallback owner;

	OauthFailListener(OauthCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onHandlePluginResult(Result result) {
		if (result.getStatus() == Result.ResultCode.ERROR) {
			if (owner.owner.loadingDialog != null)
				owner.owner.loadingDialog.dismiss();
			// SessionCallback.onFail puts the ServerError in the Result value, which is why this
			// cast holds on that path.
			ServerError errorDetail = (ServerError) result.getValue();
			JointManager.getInstance().makeToast(
					errorDetail.err_detail);
			owner.owner.postError(LoginChooser.STATUS_ERROR);
			Log.e("LoginChoose",
					"requestIdsOauth->login->onHandlePluginResult:"
							+ errorDetail);
		}
	}

}
