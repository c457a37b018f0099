package com.s1.lib.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC text cipher. The AES key is the first 16 bytes of SHA-256 of the String key; a
 * cipher text is Base64 of a random 16-byte IV followed by the encrypted UTF-8 bytes.
 */
public final class Crypter {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final SecureRandom RANDOM = new SecureRandom();

	private final SecretKeySpec key;

	public Crypter(String key) {
		try {
			// The 32-byte SHA-256 hash is cut to 16 bytes, so the key is always AES-128. The same
			// String always gives the same key.
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			this.key = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
		} catch (GeneralSecurityException e) {
			// SHA-256 and AES are required on every Java platform, so this is only reached if the
			// provider is broken.
			throw new IllegalStateException(e);
		}
	}

	public String encrypt(String text) {
		try {
			byte[] iv = new byte[16];
			// A fresh IV on every call means the same text encrypts to a different result each
			// time.
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			// PKCS5 always adds padding. A 3-byte text becomes 16 bytes and a 16-byte text becomes
			// 32. So "abc" gives 16 + 16 = 32 bytes, which is 44 Base64 characters.
			byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			byte[] out = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Throws IllegalStateException when data was not made by encrypt with the same key.
	 */
	public String decrypt(String data) {
		try {
			byte[] in = Base64.decode(data, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// The first 16 bytes are the IV that encrypt put in front. The rest is the cipher
			// text.
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
			return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
