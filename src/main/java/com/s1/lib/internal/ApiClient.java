package com.s1.lib.internal;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Entry point of the API requests: they run on a pool of worker threads and report to their
 * callback on the main thread.
 */
public final class ApiClient {

	/**
	 * A cached pool gives a thread per concurrent request. The threads are daemons, so they never
	 * keep the process alive.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "api_request");
			t.setDaemon(true);
			return t;
		}
	});

	/** Requests already retried; touched on the main thread only. */
	private static final Set<Runnable> retried = new HashSet<Runnable>();

	private ApiClient() {
	}

	/**
	 * Sends a request and maps a 200 body to type (a null type gives the raw body). Bit 1 of flags
	 * signs the request with the user's token.
	 *
	 * @param method HTTP method, "GET" or "POST"
	 * @param path absolute URL, or a path relative to SdkConfig.baseApiUrl
	 */
	public static void request(String method, String path, HashMap<String, ?> params, int flags,
			Class<?> type, ApiCallback callback) {
		EXECUTOR.execute(new ClassRequestRunnable(method, path, flags, params, type, callback));
	}

	public static Executor getExecutor() {
		return EXECUTOR;
	}

	public static HttpClient getHttpClient() {
		return HttpClient.CONFIG;
	}

	/**
	 * On the main thread, with a request's outcome: a request that asks for a retry runs once more
	 * on the executor; otherwise a ServerError goes to onFail and anything else to onSuccess.
	 */
	static void deliver(Runnable request, ApiCallback callback, Object result, boolean shouldRetry) {
		// add() is false for a request already retried, so each request retries at most once.
		if (shouldRetry && retried.add(request)) {
			EXECUTOR.execute(request);
			return;
		}
		// Removing it keeps the set from growing with finished requests.
		retried.remove(request);
		// A null callback drops the outcome, but only after the retry bookkeeping.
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
