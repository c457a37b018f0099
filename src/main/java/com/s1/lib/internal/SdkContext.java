package com.s1.lib.internal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's runtime state: the Activity it was started with, the current Activity, and one store
 * of values (the SDK config file, the params the game gives, and the values put and committed, such
 * as the access token).
 */
public final class SdkContext {
	private static final String PREFS_NAME = "skynet_context";

	private static SdkContext instance;

	private final Context context;
	private Activity activity;
	/**
	 * A synchronized map, because setParam and load write to it without the instance lock.
	 */
	private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>());
	/** put() values not yet committed. */
	private final Map<String, Object> changes = new HashMap<String, Object>();

	private SdkContext(Activity activity) {
		// The Activity itself is kept as the Context, not its application context.
		this.context = activity;
		this.activity = activity;
	}

	/**
	 * Returns null until getInstance(Activity) has been called.
	 */
	public static SdkContext getInstance() {
		return instance;
	}

	public static synchronized SdkContext getInstance(Activity activity) {
		if (instance == null) {
			// Only the first Activity is kept. Later calls return the same instance unchanged.
			instance = new SdkContext(activity);
		}
		return instance;
	}

	/**
	 * The Activity the SDK was created with.
	 */
	public Context getContext() {
		return context;
	}

	public void setCurrentActivity(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public Map<String, Object> getConfigMap() {
		return values;
	}

	public String getConfigValue(String key) {
		Object value = values.get(key);
		return value == null ? null : value.toString();
	}

	/**
	 * Sets a value given by the game (consumer key and secret, channel params); it is not
	 * persisted.
	 */
	public void setParam(String key, Object value) {
		// Not recorded in changes, so commit() never writes it.
		values.put(key, value);
	}

	/**
	 * Sets a value that the next commit() persists.
	 */
	public synchronized void put(String key, Object value) {
		// Goes into both maps: readable at once, and persisted on the next commit.
		values.put(key, value);
		changes.put(key, value);
	}

	public synchronized void commit() {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, Object> e : changes.entrySet()) {
			Object value = e.getValue();
			// A null value removes the key. Values other than Boolean are stored as toString(),
			// e.g. Integer 5 as "5".
			if (value == null) {
				editor.remove(e.getKey());
			} else if (value instanceof Boolean) {
				editor.putBoolean(e.getKey(), (Boolean) value);
			} else {
				editor.putString(e.getKey(), value.toString());
			}
		}
		editor.commit();
		// Cleared only after the write. A put() during commit waits on the same lock.
		changes.clear();
	}

	/**
	 * Reads the SDK config file and the committed values into the store.
	 */
	public void load() {
		ConfigStore.getInstance(context).copyTo(values);
		// Committed values go in last, so they override config-file keys of the same name.
		values.putAll(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getAll());
	}

	public String getChannelId() {
		return getConfigValue("channel_id");
	}

	public String getAccessToken() {
		return getConfigValue("access_token");
	}

	public String getAccessSecret() {
		return getConfigValue("token_secret");
	}

	/**
	 * The key of the Crypter that protects stored account data.
	 */
	public String getKey() {
		// Returns the same value as consumer_secret.
		return getConfigValue("consumer_secret");
	}

	public String getVersion() {
		return getConfigValue("version");
	}

	public String getAppKey() {
		return getConfigValue("app_key");
	}

	public String getProductId() {
		return getConfigValue("product_id");
	}

	/**
	 * Ends the process after delay ms, or at once when delay is not positive.
	 */
	public void exit(long delay) {
		Handler killer = new KillProcessHandler(Looper.getMainLooper());
		if (delay > 0) {
			killer.sendEmptyMessageDelayed(0, delay);
		} else {
			// dispatchMessage runs the handler at once on the calling thread, bypassing the queue.
			killer.dispatchMessage(killer.obtainMessage());
		}
	}
}
