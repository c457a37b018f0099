package com.s1.lib.internal;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Entry point of the API requests: they run on a pool of worker threads and report to their
 * callback on the main thread.
 */
public final class ApiClient {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "api_request");
			t.setDaemon(true);
			return t;
		}
	});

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
}
