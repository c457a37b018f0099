/*
 * Reports an update-check server error through the error reporter on a thread of its own, so the
 * caller is not held up by the reporting.
 */
package com.dornero.android.impl;

import com.s1.lib.internal.ErrorReporter;
import com.s1.lib.internal.ServerError;

final class ServerErrorHandler extends Thread {
	final UpdateInstaller owner;
	final ServerError error;

	ServerErrorHandler(UpdateInstaller owner, ServerError error) {
		super();
		this.owner = owner;
		this.error = error;
	}

	@Override
	public final void run() {
		ErrorReporter.report(owner.plugin.getApplicationContext(), error);
	}
}
