package com.dornero.android.impl;

import android.content.Context;

import com.s1.lib.internal.ApiCallback;
import com.s1.lib.internal.ServerError;
import com.dornero.android.impl.bean.UpdateInfo;

/**
 * Hands the version/checkupdate reply to the update callback. An answered check is recorded, so
 * the next one waits a day (UpdateChecker.checkUpdateInDay).
 */
final class UpdateResponseCallback implements ApiCallback {
	final UpdateChecker checker;
	final UpdateChecker.UpdateCallback callback;

	UpdateResponseCallback(UpdateChecker checker, UpdateChecker.UpdateCallback callback) {
		this.checker = checker;
		this.callback = callback;
	}

	@Override
	public final void onSuccess(Object result) {
		checker.plugin.getApplicationContext().getSharedPreferences("skynet", Context.MODE_PRIVATE).edit()
				.putLong("last_check_update_time", System.currentTimeMillis()).commit();
		// The result must be an UpdateInfo; anything else throws ClassCastException here.
		callback.onUpdate((UpdateInfo) result);
	}

	@Override
	public final void onFail(ServerError error) {
		callback.onError(error);
	}
}
