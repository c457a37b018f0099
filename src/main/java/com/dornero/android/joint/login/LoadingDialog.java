package com.dornero.android.joint.login;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The loading dialog of a login: shown as soon as it is made, hidden when the channel login
 * succeeds, dismissed when the login ends.
 */
final class LoadingDialog {

	private final ProgressDialog dialog;

	LoadingDialog(Activity activity) {
		dialog = new ProgressDialog(activity);
		dialog.setMessage("正在登录，请稍候…");
		// The dialog is shown in the constructor, so build one on the main thread.
		dialog.show();
	}

	/**
	 * hide() keeps the dialog for a later show; only dismiss() releases it.
	 */
	final void hide() {
		dialog.hide();
	}

	final void dismiss() {
		dialog.dismiss();
	}
}
