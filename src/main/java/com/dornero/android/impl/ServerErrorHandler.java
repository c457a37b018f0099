package com.dornero.android.impl;

import com.s1.lib.internal.ErrorReporter;
import com.s1.lib.internal.ServerError;

final class ServerErrorHandler extends Thread {
	final UpdateChecker2 owner;
	final ServerError error;

	ServerErrorHandler(UpdateChecker2 updateChecker2, ServerError error) {
		super();
		this.owner = updateChecker2;
		this.error = error;
	}

	@Override
	public final void run() {
		ErrorReporter.report(owner.plugin.getApplicationContext(), error);
	}
}
