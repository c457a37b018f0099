package com.s1.lib.plugin;

import android.content.Context;
import android.util.Log;

import com.s1.lib.internal.ConfigStore;

import java.util.LinkedHashMap;

/**
 * Loads the plugins named by the SDK config's "plugins" entry (name:class, comma separated), each
 * through its class's static getInstance(), and initialises them.
 */
public final class PluginManager {
	private static final String TAG = "PluginManager";

	private static PluginManager instance;

	private final LinkedHashMap<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
	private boolean ready;

	private PluginManager() {
	}

	/**
	 * With a Context: creates the manager and loads the plugins on the first call. With null:
	 * returns the manager already created (null if there is none).
	 */
	public static synchronized PluginManager getInstance(Context context) {
		// A null context never creates the manager, so getInstance(null) before init returns null.
		if (instance == null && context != null) {
			instance = new PluginManager();
			instance.load(context);
		}
		return instance;
	}

	public static void init(Context context) {
		getInstance(context);
	}

	private void load(Context context) {
		Context appContext = context.getApplicationContext();
		String names = ConfigStore.getInstance(context).get("plugins");
		// Without the entry no plugin loads, and isReady stays false.
		if (names == null) {
			Log.e(TAG, "no \"plugins\" in the SDK config");
			return;
		}
		try {
			for (String entry : names.split(",")) {
				// An entry without ':' makes pair[1] throw, which ends the whole load.
				String[] pair = entry.trim().split(":");
				// getInstance must be static and take no arguments, since it is invoked with a
				// null target.
				Plugin plugin = (Plugin) Class.forName(pair[1].trim()).getMethod("getInstance").invoke(null);
				plugins.put(pair[0].trim(), plugin);
			}
			// Every plugin is created before any is attached. Any failure leaves ready false, but
			// the plugins created so far stay registered.
			for (Plugin plugin : plugins.values()) {
				plugin.attach(appContext);
			}
			ready = true;
		} catch (Exception e) {
			Log.e(TAG, "cannot load the plugins " + names, e);
		}
	}

	/**
	 * The plugin loaded under name, or null.
	 */
	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	/**
	 * Whether every plugin was loaded and initialised.
	 */
	public boolean isReady() {
		return ready;
	}
}
