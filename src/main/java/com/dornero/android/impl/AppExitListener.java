package com.dornero.android.impl;

import android.content.DialogInterface;

import com.s1.lib.internal.SdkContext;

/**
 * The EXIT button of the dialog shown for a package that is not genuine.
 */
final class AppExitListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Leaves the app through SdkContext instead of only closing the dialog.
		SdkContext.getInstance().exit(-1L);
	}
}
