/*
 * Runs one API request like ClassRequestRunnable, but also passes a caller-supplied timeout to the
 * builder. It sends the request, parses the response into responseClass, and posts a
 * TimedResultNotifier to HttpClient.MAIN_HANDLER with this runnable, the parsed object and a retry
 * flag.
 */
package com.s1.lib.internal;

import com.s1.lib.net.HttpResponse;

import java.util.HashMap;

/**
 * Runnable returning an object from the API
 */
final class TimedRequestRunnable implements Runnable {
	final String method;
	final String endpoint;
    final int flags;
    final HashMap params;
    final int timeout;
	final Class responseClass;
	final ApiCallback callback;

	TimedRequestRunnable(String method, String endpoint, int flags, HashMap params, int timeout, Class responseClass, ApiCallback callback) {
		this.method = method;
		this.endpoint = endpoint;
		this.flags = flags;
		this.params = params;
        this.timeout = timeout;
		this.responseClass = responseClass;
		this.callback = callback;
	}

	@Override
	public final void run() {
		HttpClient.Builder builder = new HttpClient.Builder();
		builder.setMethod(method);
		builder.setUrl(HttpClient.Builder.buildUrl(endpoint, flags));
		builder.setFlags(flags);
		builder.setParams(params);
        // The int timeout is widened to long for the builder; this is the only request step that
        // differs from the untimed runnables.
        builder.setTimeout((long) timeout);

		// The request runs synchronously here, so this runnable must be executed off the thread
		// that handles the posted result.
		HttpResponse response = builder.build().execute(HttpClient.CONFIG);
		Object o = new ResponseWrapper(response).parseAs(responseClass);
		// A retry is flagged only for a 401 status when bit 1 of flags is set; for example, flags
		// 1 with a 401 gives true and flags 0 gives false.
		boolean shouldRetry = response.statusCode == 401 && (flags & 1) != 0;

		HttpClient.MAIN_HANDLER.post(new TimedResultNotifier(this, o, shouldRetry));
	}
}
