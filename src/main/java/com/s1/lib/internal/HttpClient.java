package com.s1.lib.internal;

import android.os.Handler;
import android.os.Looper;

import com.s1.lib.config.SdkConfig;
import com.s1.lib.net.HttpResponse;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Blocking HTTP over HttpURLConnection. Build a Request with Builder and execute it off the main
 * thread; results go back to the main thread through MAIN_HANDLER.
 */
public final class HttpClient {

	/** The client of the SDK's API requests. */
	public static final HttpClient CONFIG = new HttpClient(30000);
	/**
	 * Built on the main looper, so posts from any worker thread run on the main thread.
	 */
	public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	/** Connect and read timeout, in ms, of a request that does not set its own. */
	private final int timeout;

	private HttpClient(int timeout) {
		this.timeout = timeout;
	}

	public static final class Builder {
		private String method = "GET";
		private String url;
		private HashMap<String, ?> params;
		private long timeout;
		private int flags;
		private final List<Header> headers = new ArrayList<Header>();

		public Builder() {
		}

		/**
		 * An absolute "http..." URL is returned as it is; anything else is resolved against
		 * SdkConfig.baseApiUrl.
		 */
		public static String buildUrl(String path, int flags) {
			// Any path starting with "http", https included, is kept as given.
			return path.startsWith("http") ? path : SdkConfig.baseApiUrl + path;
		}

		public void setMethod(String method) {
			this.method = method;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setParams(HashMap<String, ?> params) {
			this.params = params;
		}

		public void setTimeout(long ms) {
			this.timeout = ms;
		}

		/**
		 * Bit 1: sign the request (Authorization header from AuthSigner).
		 */
		public void setFlags(int flags) {
			this.flags = flags;
		}

		public void addHeader(String name, String value) {
			headers.add(new BasicHeader(name, value));
		}

		/**
		 * The headers are copied, so later addHeader calls do not change a Request already built.
		 */
		public Request build() {
			List<Header> all = new ArrayList<Header>(headers);
			if ((flags & 1) != 0) {
				// Signs only the method and url as set, so set both before build(). Params join
				// the query only in execute().
				all.add(new BasicHeader("Authorization", AuthSigner.sign(method, url)));
			}
			return new Request(method, url, params, timeout, all);
		}
	}

	public static final class Request {
		private final String method;
		private final String url;
		private final HashMap<String, ?> params;
		private final long timeout;
		private final List<Header> headers;

		Request(String method, String url, HashMap<String, ?> params, long timeout, List<Header> headers) {
			this.method = method;
			this.url = url;
			this.params = params;
			this.timeout = timeout;
			this.headers = headers;
		}

		/**
		 * Sends the request: POST params as an x-www-form-urlencoded body, other methods' params in
		 * the query. Never throws; a failure is reported in the response.
		 */
		public HttpResponse execute(HttpClient client) {
			HttpResponse response = new HttpResponse(method, url);
			try {
				String query = formEncode(params);
				boolean post = "POST".equalsIgnoreCase(method);
				String target = url;
				if (!post && query.length() > 0) {
					// Uses '&' when url already has a query: "a?x=1" with "y=2" gives "a?x=1&y=2".
					target = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
				}
				// Zero or less falls back to the client's timeout, e.g. 30000 ms for CONFIG. The
				// cast fits the int timeout API.
				int ms = (int) (timeout > 0 ? timeout : client.timeout);
				HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
				conn.setConnectTimeout(ms);
				conn.setReadTimeout(ms);
				// Upper-cased so "post" goes out as POST, matching the case-insensitive check
				// above.
				conn.setRequestMethod(method.toUpperCase());
				for (Header h : headers) {
					conn.setRequestProperty(h.getName(), h.getValue());
				}
				if (post) {
					// setDoOutput and the headers must be set before getOutputStream opens the
					// body.
					byte[] body = query.getBytes("UTF-8");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					try {
						out.write(body);
					} finally {
						out.close();
					}
				}
				response.statusCode = conn.getResponseCode();
				// For 4xx/5xx, getInputStream throws, so the body comes from the error stream.
				// That stream may be null.
				response.inputStream = response.statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
				List<Header> received = new ArrayList<Header>();
				for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
					if (e.getKey() == null) {
						continue; // the status line
					}
					for (String value : e.getValue()) {
						received.add(new BasicHeader(e.getKey(), value));
					}
				}
				response.headers = received.toArray(new Header[0]);
			} catch (SocketTimeoutException e) {
				response.timedOut = true;
				response.exception = e;
			} catch (IOException e) {
				response.failed = true;
				response.exception = e;
			}
			return response;
		}

		/**
		 * key=value pairs joined by '&', UTF-8 URL-encoded; null values are left out.
		 */
		private static String formEncode(HashMap<String, ?> params) throws UnsupportedEncodingException {
			StringBuilder sb = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, ?> e : params.entrySet()) {
					// A null value drops the whole pair: {a=1, b=null} gives "a=1".
					if (e.getValue() == null) {
						continue;
					}
					if (sb.length() > 0) {
						sb.append('&');
					}
					// Pair order follows HashMap iteration, so it is not fixed. Spaces become '+',
					// as form bodies expect.
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue().toString(), "UTF-8"));
				}
			}
			return sb.toString();
		}
	}
}
