/*
 * Takes the consumer credentials from SdkContext and, when the config marks the token ready, the
 * access token and secret as well. It puts the oauth parameters in a sorted map and joins them
 * with the method and URL into a base string. That string is signed with HMAC-SHA1, keyed by the
 * secret pair, and the header is written from the same values. Each call uses a fresh timestamp
 * and a random nonce, so two headers for the same request differ.
 */
package com.s1.lib.internal;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the OAuth 1.0 (HMAC-SHA1) Authorization header of a signed request, from the consumer
 * key and secret and, once the user is logged in, the access token and its secret.
 */
public final class AuthSigner {
	private static final SecureRandom RANDOM = new SecureRandom();

	private AuthSigner() {
	}

	/**
	 * @param method the HTTP method
	 * @param url the request URL without the request's params
	 */
	public static String sign(String method, String url) {
		SdkContext sdk = SdkContext.getInstance();
		String consumerKey = sdk.getConfigValue("consumer_key");
		String consumerSecret = sdk.getConfigValue("consumer_secret");
		// Only the exact string "true" enables the token; anything else, null included, signs with
		// the consumer credentials alone.
		boolean tokenReady = "true".equals(sdk.getConfigValue("is_token_ready"));
		String token = tokenReady ? sdk.getAccessToken() : null;
		String tokenSecret = tokenReady ? sdk.getAccessSecret() : null;

		// The TreeMap keeps the keys sorted, which is the order the signature base string needs.
		TreeMap<String, String> oauth = new TreeMap<String, String>();
		oauth.put("oauth_consumer_key", consumerKey);
		if (token != null) {
			oauth.put("oauth_token", token);
		}
		oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		oauth.put("oauth_nonce", Long.toHexString(RANDOM.nextLong()));
		oauth.put("oauth_signature_method", "HMAC-SHA1");

		StringBuilder normalized = new StringBuilder();
		for (Map.Entry<String, String> e : oauth.entrySet()) {
			if (normalized.length() > 0) {
				normalized.append('&');
			}
			normalized.append(e.getKey()).append('=').append(encode(e.getValue()));
		}
		// The base string is METHOD&encoded URL&encoded parameter string; request params are not
		// part of it, so only the oauth values are signed.
		String base = method.toUpperCase() + "&" + encode(url) + "&" + encode(normalized.toString());
		// When no token is used the key still ends with '&', because encode turns a null secret
		// into an empty string.
		String key = encode(consumerSecret) + "&" + encode(tokenSecret);
		String signature;
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			signature = Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (GeneralSecurityException | UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}

		StringBuilder header = new StringBuilder("OAuth ");
		header.append("oauth_consumer_key=\"").append(encode(consumerKey)).append("\", ");
		if (token != null) {
			header.append("oauth_token=\"").append(encode(token)).append("\", ");
		}
		header.append("oauth_timestamp=\"").append(oauth.get("oauth_timestamp")).append("\", ");
		header.append("oauth_nonce=\"").append(oauth.get("oauth_nonce")).append("\", ");
		header.append("oauth_signature_method=\"HMAC-SHA1\", ");
		// The Base64 signature may hold '+', '/' and '=', so it is percent-encoded again before it
		// goes into the header.
		header.append("oauth_signature=\"").append(encode(signature)).append("\"");
		return header.toString();
	}

	/**
	 * RFC 3986 percent-encoding, as OAuth requires; null gives "".
	 */
	private static String encode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
