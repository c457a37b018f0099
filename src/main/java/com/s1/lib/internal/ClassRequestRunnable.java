/*
 * Runs one API request on whatever thread executes it. It builds an HTTP request from the stored
 * method, endpoint, flags and parameters, sends it, and parses the response into responseClass. It
 * then posts a ClassResultNotifier carrying this runnable, the parsed object and a retry flag to
 * HttpClient.MAIN_HANDLER.
 */
package com.s1.lib.internal;

import com.s1.lib.net.HttpResponse;

import java.util.HashMap;

/**
 * Runnable returning an object from the API
 */
final class ClassRequestRunnable implements Runnable {
	final String method;
	final String endpoint;
	final int flags;
	final HashMap params;
	final Class responseClass;
	final ApiCallback callback;

	ClassRequestRunnable(String method, String endpoint, int flags, HashMap params, Class responseClass, ApiCallback callback) {
		this.method = method;
		this.endpoint = endpoint;
		this.flags = flags;
		this.params = params;
		this.responseClass = responseClass;
		this.callback = callback;
	}

	@Override
	public final void run() {
		HttpClient.Builder builder = new HttpClient.Builder();
		builder.setMethod(method);
		// The URL is derived from both the endpoint and the flags, so the same endpoint can
		// resolve differently depending on the flags.
		builder.setUrl(HttpClient.Builder.buildUrl(endpoint, flags));
		builder.setFlags(flags);
		builder.setParams(params);

		HttpResponse response = builder.build().execute(HttpClient.CONFIG);
		Object o = new ResponseWrapper(response).parseAs(responseClass);
		// A retry is flagged only when the status is 401 and bit 1 of flags is set: flags 3 with a
		// 401 gives true, while flags 2 with a 401 gives false.
		boolean shouldRetry = response.statusCode == 401 && (flags & 1) != 0;

		HttpClient.MAIN_HANDLER.post(new ClassResultNotifier(this, o, shouldRetry));
	}
}
