/*
 * Negative button of the install prompt. It exits the app through the SDK context only for a
 * forced update; otherwise the click just lets the dialog close.
 */
package com.dornero.android.impl;

import android.content.DialogInterface;

import com.s1.lib.internal.SdkContext;
import com.dornero.android.impl.bean.UpdateInfo;

final class ForceExitClickListener implements android.content.DialogInterface.OnClickListener {
	final UpdateInstaller owner;
	final UpdateInfo info;

	ForceExitClickListener(UpdateInstaller owner, UpdateInfo info) {
		super();
		this.owner = owner;
		this.info = info;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (info.is_force) {
			SdkContext.getInstance().exit(-1L);
		}
	}
}
