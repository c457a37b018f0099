/*
 * Runs a three-step OAuth handshake (request token, authorization, access token) on one background
 * OAuthThread, with subclasses supplying each step through the obtain methods. Each obtain method
 * returns either the expected token object or something else, such as the ServerError built by the
 * parse helpers. Only a token object lets the thread move on, and that object is stored in the
 * matching protected field. shutdown sets a flag that the thread checks before each step, and
 * after shutdown startThread refuses to run again.
 */
package com.s1.lib.internal;

import android.util.Log;

import com.s1.lib.config.SdkConfig;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * OAuth 状态机：在后台线程中依次获取 request token、authorize token 和 access token。
 */
public abstract class OAuthMachine {
	private static final String TAG = "OAuthMachine";

	public static interface OAuthListener {
		void onSuccess();

		void onFailure();
	}

	public static final class AccessToken {
		public String token, secret;

		public AccessToken(String token, String secret) {
			this.token = token;
			this.secret = secret;
		}
	}

	public static final class AuthorizeToken {
		public String token, verifier;

		public AuthorizeToken(String token, String verifier) {
			this.token = token;
			this.verifier = verifier;
		}
	}

	public static final class RequestToken {
		public String token, secret;

		public RequestToken(String token, String secret) {
			this.token = token;
			this.secret = secret;
		}
	}

	/**
	 * Captures the shortest text after "oauth_token=" up to the next '&', so a token that ends the
	 * response string with no '&' after it does not match. For example,
	 * "oauth_token=abc&oauth_token_secret=xyz" yields "abc".
	 */
	private static final Pattern REQUEST_TOKEN_PATTERN = Pattern
			.compile("oauth_token=([\\s\\S]+?)&");
	/**
	 * Greedy to the end of the string: for "oauth_token=abc&oauth_token_secret=xyz&x=1" the secret
	 * is "xyz&x=1".
	 */
	private static final Pattern TOKEN_SECRET_PATTERN = Pattern
			.compile("oauth_token_secret=([\\s\\S]+)");

	private static final Pattern AUTHORIZE_TOKEN_PATTERN = Pattern
			.compile("oauth_token=([\\s\\S]+?)&");
	private static final Pattern VERIFIER_PATTERN = Pattern
			.compile("oauth_verifier=([\\s\\S]+)");

	/**
	 * Both patterns must match somewhere in the response. Otherwise the whole response is returned
	 * inside a ServerError with err_code -1, so callers tell success from failure by the type of
	 * the returned object.
	 */
	protected static Object parseAuthorizeToken(String e) {
		Matcher token_matcher = AUTHORIZE_TOKEN_PATTERN.matcher(e);
		Matcher verifier_matcher = VERIFIER_PATTERN.matcher(e);
		if (verifier_matcher.find() && token_matcher.find()) {
			String token = token_matcher.group(1);
			String verifier = verifier_matcher.group(1);
			return new AuthorizeToken(token, verifier);
		} else {
			ServerError s = new ServerError();
			s.err_code = -1;
			s.err_detail = e;
			return s;
		}

	}

	/**
	 * Same contract as parseAuthorizeToken, producing a RequestToken from oauth_token and
	 * oauth_token_secret.
	 */
	protected static Object parseRequestToken(String e) {
		Matcher token_matcher = REQUEST_TOKEN_PATTERN.matcher(e);
		Matcher secret_matcher = TOKEN_SECRET_PATTERN.matcher(e);
		if (secret_matcher.find() && token_matcher.find()) {
			String token = token_matcher.group(1);
			String secret = secret_matcher.group(1);
			return new RequestToken(token, secret);
		} else {
			ServerError s = new ServerError();
			s.err_code = -1;
			s.err_detail = e;
			return s;
		}

	}

	/**
	 * Reads the same two fields as parseRequestToken with the same patterns, but wraps them in an
	 * AccessToken.
	 */
	protected static Object parseAccessToken(String e) {
		Matcher token_matcher = REQUEST_TOKEN_PATTERN.matcher(e);
		Matcher secret_matcher = TOKEN_SECRET_PATTERN.matcher(e);
		if (secret_matcher.find() && token_matcher.find()) {
			String token = token_matcher.group(1);
			String secret = secret_matcher.group(1);
			return new AccessToken(token, secret);
		} else {
			ServerError s = new ServerError();
			s.err_code = -1;
			s.err_detail = e;
			return s;
		}

	}

	protected RequestToken requestToken;
	protected AuthorizeToken authorizeToken;
	protected AccessToken accessToken;
	/**
	 * Read by OAuthThread without holding the lock, hence volatile; only startThread and shutdown
	 * are synchronized.
	 */
	volatile boolean shutdown;

	OAuthListener listener;
	private Thread thread;

	/**
	 * Key-value pairs kept for subclasses. getParams hands out this same map, so changes made
	 * through it are seen by getParam.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();

	protected OAuthMachine() {
	}

	/**
	 * Starts the worker at most once per machine. A second call while thread is set does nothing,
	 * and any call after shutdown throws IllegalStateException.
	 */
	private synchronized void startThread() {
		String msg = "machine begins to work...";
		if (SdkConfig.DEBUG && msg != null) {
			Log.i(TAG, msg.toString());
		}
		if (shutdown) {
			throw new IllegalStateException("Machine is already shut down.");
		}
		if (thread == null) {
			thread = new OAuthThread(this, "oauth_thread");
			thread.start();
		}
	}

	private void setListener(OAuthListener l) {
		listener = l;
	}

	private void putParam(String key, String value) {
		params.put(key, value);
	}

	private void putAllParams(HashMap<String, String> ps) {
		params.putAll(ps);
	}

	public final HashMap<String, String> getParams() {
		return params;
	}

	public final String getParam(String key) {
		return params.get(key);
	}

	/**
	 * Only the first call has an effect. It sets the flag the running thread polls between steps
	 * and drops the tokens and listener, but it does not interrupt a step already in progress.
	 */
	public final synchronized void shutdown() {
		if (!shutdown) {
			shutdown = true;
			if (thread != null) {
				thread = null;
			}
			requestToken = null;
			authorizeToken = null;
			accessToken = null;
			listener = null;
		}
	}

	/**
	 * Implementations return a RequestToken on success. Any other value, such as a ServerError
	 * from parseRequestToken, stops the handshake.
	 */
	protected abstract Object obtainRequestToken();

	protected abstract Object obtainAuthorizeToken();

	protected abstract Object obtainAccessToken();

	private boolean performRequestToken() {
		if (shutdown) {
			return false;
		}
		String msg = "callRequestToken";
		if (SdkConfig.DEBUG && msg != null) {
			Log.i(TAG, msg.toString());
		}
		Object data = obtainRequestToken();
		if (data instanceof RequestToken) {
			requestToken = (RequestToken) data;
			return true;
		} else {
			if (listener != null) {
				OAuthListener realListener = listener;

			}
			return false;
		}
	}

	private boolean performAuthorize() {
		if (shutdown) {
			return false;
		}
		String msg = "callAuthorize";
		if (SdkConfig.DEBUG && msg != null) {
			Log.i(TAG, msg.toString());
		}
		Object data = obtainAuthorizeToken();
		if (data instanceof AuthorizeToken) {
			authorizeToken = (AuthorizeToken) data;
			return true;
		} else {
			if (listener != null) {
				OAuthListener realListener = listener;

			}
			return false;
		}
	}

	private void performAccessToken() {
		if (shutdown) {
			return;
		}
		String msg = "callAccessToken";
		if (SdkConfig.DEBUG && msg != null) {
			Log.i(TAG, msg.toString());
		}
		Object data = obtainAccessToken();
		if (data instanceof AccessToken) {
			accessToken = (AccessToken) data;
			if (listener != null) {
				OAuthListener realListener = listener;
				String token = accessToken.token;
				String secret = accessToken.secret;
			}
		} else {
			if (listener != null) {
				OAuthListener realListener = listener;

			}
		}
	}
}
