package com.s1.lib.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * A plugin's UI resources in assets/&lt;dir&gt;/: strings from strings.properties (UTF-8), drawables
 * from &lt;name&gt;.png.
 */
public final class ResourceLoader {
	private final Context context;
	private final Properties strings = new Properties();
	private String dir;

	public ResourceLoader(Context context) {
		this.context = context;
	}

	public void load(String assetDir) {
		// dir is set even when the strings fail to load, so getDrawable still looks in that
		// folder.
		dir = assetDir;
		try (InputStream in = context.getAssets().open(assetDir + "/strings.properties")) {
			strings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			// On failure the strings stay empty, and getString returns null for every key.
			Log.e("ResourceLoader", "cannot read " + assetDir + "/strings.properties", e);
		}
	}

	/**
	 * Returns null when the key is absent.
	 */
	public String getString(String key) {
		return strings.getProperty(key);
	}

	/**
	 * Returns null when there is no such image.
	 */
	public Drawable getDrawable(String name) {
		// Only <name>.png is tried. A missing file gives null rather than an exception.
		try (InputStream in = context.getAssets().open(dir + "/" + name + ".png")) {
			return Drawable.createFromStream(in, name);
		} catch (IOException e) {
			return null;
		}
	}
}
