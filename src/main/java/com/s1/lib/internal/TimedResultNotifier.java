package com.s1.lib.internal;

/**
 * Runs on the main thread with the outcome of a TimedRequestRunnable; ApiClient.deliver retries it
 * once or reports it to the callback.
 */
final class TimedResultNotifier implements Runnable {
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
		ApiClient.deliver(request, request.callback, result, shouldRetry);
	}
}
