/*
 * LoginChooser.postError posts this through JointManager. It dismisses the loading dialog if there
 * is one and reports an ERROR Result carrying the status code to the caller's listener.
 */
package com.dornero.android.joint.login;

import com.s1.lib.plugin.Result;

final class ErrorResultTask implements Runnable {

	final LoginChooser owner;

	final int errorCode;

	ErrorResultTask(LoginChooser owner, int errorCode) {
		this.owner = owner;
		this.errorCode = errorCode;
	}

	@Override
	public void run() {
		if (owner.loadingDialog != null)
			owner.loadingDialog.dismiss();

		if (owner.listener != null) {
			Result res = new Result(Result.ResultCode.ERROR,
					errorCode);
			owner.listener.onHandlePluginResult(res);
		}
	}
}
