/*
 * Runs the OAuth handshake for one OAuthMachine on its own thread, calling obtainRequestToken,
 * obtainAuthorizeToken and obtainAccessToken in that order. A success flag chains the steps. Each
 * step runs only if the previous one returned the expected token type and machine.shutdown is
 * still false, and each result is written into the machine's matching field.
 */
package com.s1.lib.internal;

import android.util.Log;

import com.s1.lib.config.SdkConfig;

final class OAuthThread extends Thread {

	final OAuthMachine machine;

	OAuthThread(OAuthMachine machine, String name) {
		super(name);
		this.machine = machine;
	}

	@Override
	public final void run() {
		// The thread is built with a name only, so Thread.run here has no Runnable to execute.
		super.run();


		boolean success = false;

		if (!machine.shutdown) {
			String msg = "callRequestToken";
			if (SdkConfig.DEBUG && msg != null) {
				Log.i("OAuthMachine", msg.toString());
			}
			Object data = machine.obtainRequestToken();
			if (data instanceof OAuthMachine.RequestToken) {
				machine.requestToken = (OAuthMachine.RequestToken) data;
				success = true;
			} else {
				if (machine.listener != null) {
					OAuthMachine.OAuthListener realListener = machine.listener;

				}
			}
		}

		if (success) {
			// Reset so that a failure or a shutdown at this step also skips the access-token step.
			success = false;
			if (!machine.shutdown) {
				String msg = "callAuthorize";
				if (SdkConfig.DEBUG && msg != null) {
					Log.i("OAuthMachine", msg.toString());
				}
				Object data = machine.obtainAuthorizeToken();
				if (data instanceof OAuthMachine.AuthorizeToken) {
					machine.authorizeToken = (OAuthMachine.AuthorizeToken) data;
					success = true;
				} else {
					if (machine.listener != null) {
						OAuthMachine.OAuthListener realListener = machine.listener;

					}
				}
			}
		}

		if (success) {

			if (!machine.shutdown) {
				String msg = "callAccessToken";
				if (SdkConfig.DEBUG && msg != null) {
					Log.i("OAuthMachine", msg.toString());
				}
				Object data = machine.obtainAccessToken();
				if (data instanceof OAuthMachine.AccessToken) {
					machine.accessToken = (OAuthMachine.AccessToken) data;
					if (machine.listener != null) {
						OAuthMachine.OAuthListener realListener = machine.listener;
						String token = machine.accessToken.token;
						String secret = machine.accessToken.secret;
					}
				} else {
					if (machine.listener != null) {
						OAuthMachine.OAuthListener realListener = machine.listener;

					}
				}
			}
		}
	}
}
