package com.s1.lib.net;

import org.apache.http.Header;

import java.io.InputStream;

/**
 * The outcome of one HTTP request. When timedOut or failed is set, the other fields may be empty.
 */
public class HttpResponse {
	/**
	 * Stays 0 when no status arrived, as on a failure before the response.
	 */
	public int statusCode;
	/** The body (the error body for a 4xx/5xx status); may be null. */
	public InputStream inputStream;
	public boolean timedOut;
	public boolean failed;
	public Exception exception;
	/**
	 * Null unless a status was received.
	 */
	public Header[] headers;

	private final String method;
	private final String url;

	public HttpResponse(String method, String url) {
		this.method = method;
		this.url = url;
	}

	/**
	 * The request, for logs: method and URL.
	 */
	public String describe() {
		return method + " " + url;
	}
}
