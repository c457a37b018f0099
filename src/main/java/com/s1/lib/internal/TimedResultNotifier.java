package com.s1.lib.internal;

import java.util.HashSet;
import java.util.Set;

/**
 * Runs on the main thread with the outcome of a TimedRequestRunnable: a request that asks for a
 * retry runs once more on the API executor; otherwise a ServerError goes to onFail and anything
 * else to onSuccess.
 */
final class TimedResultNotifier implements Runnable {
	/** Requests already retried; touched on the main thread only. */
	private static final Set<TimedRequestRunnable> retried = new HashSet<TimedRequestRunnable>();

	final TimedRequestRunnable request;
	final Object result;
	final boolean shouldRetry;

	TimedResultNotifier(TimedRequestRunnable request, Object result, boolean shouldRetry) {
		this.request = request;
		this.result = result;
		this.shouldRetry = shouldRetry;
	}

	@Override
	public final void run() {
		if (shouldRetry && retried.add(request)) {
			ApiClient.getExecutor().execute(request);
			return;
		}
		retried.remove(request);
		ApiCallback callback = request.callback;
		if (callback == null) {
			return;
		}
		if (result instanceof ServerError) {
			callback.onFail((ServerError) result);
		} else {
			callback.onSuccess(result);
		}
	}
}
