/*
 * Runs one API request like ClassRequestRunnable, but parses the response with a reflective Type,
 * which, unlike a Class, can describe a parameterized type. The parsed object and a retry flag are
 * posted to HttpClient.MAIN_HANDLER inside a TypeResultNotifier that also holds this runnable.
 */
package com.s1.lib.internal;

import com.s1.lib.net.HttpResponse;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Runnable returning an object from the API
 */
final class TypeRequestRunnable implements Runnable {
	final String method;
	final String endpoint;
	final int flags;
	final HashMap params;
	final Type responseType;
	final ApiCallback callback;

	TypeRequestRunnable(String method, String endpoint, int flags, HashMap params, Type responseType, ApiCallback callback) {
		this.method = method;
		this.endpoint = endpoint;
		this.flags = flags;
		this.params = params;
		this.responseType = responseType;
		this.callback = callback;
	}

	@Override
	public final void run() {
		HttpClient.Builder builder = new HttpClient.Builder();
		builder.setMethod(method);
		builder.setUrl(HttpClient.Builder.buildUrl(endpoint, flags));
		builder.setFlags(flags);
		builder.setParams(params);

		HttpResponse response = builder.build().execute(HttpClient.CONFIG);
		// The body is parsed against the Type overload of parseAs rather than the Class one.
		Object o = new ResponseWrapper(response).parseAs(responseType);
		// The retry flag requires both a 401 status and bit 1 of flags, so a 401 with flags 2 is
		// not retried.
		boolean shouldRetry = response.statusCode == 401 && (flags & 1) != 0;

		HttpClient.MAIN_HANDLER.post(new TypeResultNotifier(this, o, shouldRetry));
	}
}
