/*
 * Exit button of a forced update prompt: any click ends the app through the SDK context with code
 * -1.
 */
package com.dornero.android.impl;

import android.content.DialogInterface;

import com.s1.lib.internal.SdkContext;

final class ExitClickListener implements android.content.DialogInterface.OnClickListener {
	final UpdateInstaller owner;

	ExitClickListener(UpdateInstaller owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SdkContext.getInstance().exit(-1L);
	}
}
