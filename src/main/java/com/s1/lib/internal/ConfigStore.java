/*
 * Loads the SDK properties asset into a lazily created singleton, then serves single lookups and
 * bulk copies of its entries. The first getInstance call fixes which Context is used; later calls
 * ignore theirs.
 */
package com.s1.lib.internal;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

/**
 * The SDK config file, assets/skynet/config.properties (UTF-8), read once.
 */
public final class ConfigStore {
	private static final String FILE = "skynet/config.properties";

	private static ConfigStore instance;

	private final Properties properties = new Properties();

	private ConfigStore(Context context) {
		try (InputStream in = context.getAssets().open(FILE)) {
			properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			// A missing or unreadable file is only logged, not thrown, so the instance still
			// exists and get returns null for any key that was not read.
			Log.e("ConfigStore", "cannot read " + FILE, e);
		}
	}

	public static synchronized ConfigStore getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigStore(context);
		}
		return instance;
	}

	/**
	 * Returns null when the key is absent.
	 */
	public String get(String key) {
		return properties.getProperty(key);
	}

	void copyTo(Map<String, Object> map) {
		for (String key : properties.stringPropertyNames()) {
			map.put(key, properties.getProperty(key));
		}
	}
}
