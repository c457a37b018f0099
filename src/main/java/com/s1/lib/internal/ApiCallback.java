package com.s1.lib.internal;

/**
 * Receives the outcome of an API request: the parsed result, or the error.
 */
public interface ApiCallback {
	/**
	 * Both callbacks run on the main thread, after any retry has been settled.
	 */
	void onSuccess(Object result);

	void onFail(ServerError error);
}
