package com.dornero.android.impl;

import android.content.DialogInterface;

import com.s1.lib.internal.SdkContext;

final class ExitClickListener implements android.content.DialogInterface.OnClickListener {
	final UpdateChecker2 owner;

	ExitClickListener(UpdateChecker2 updateChecker2) {
		super();
		this.owner = updateChecker2;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SdkContext.getInstance().exit(-1L);
	}
}
