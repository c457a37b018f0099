package com.s1.lib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public final class FileUtils {
	private static final Random RANDOM = new Random();

	private FileUtils() {
	}

	/**
	 * A new numeric id: the current time in ms followed by four random digits.
	 */
	public static String createId() {
		// For example, a time of 1234567890 ms and a random 42 give "12345678900042". Two ids made
		// in the same millisecond differ only in the four random digits, so they can collide.
		return System.currentTimeMillis() + String.format("%04d", RANDOM.nextInt(10000));
	}

	/**
	 * The application's manifest meta-data value for key, as a String, or null.
	 */
	public static String getMetaData(Context context, String key) {
		try {
			// Meta-data that is not a string, such as a number, comes back through toString.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			Object value = metaData == null ? null : metaData.get(key);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Writes the stream to the file (creating its folders) and closes the stream.
	 */
	public static void saveStream(InputStream in, String filename) throws IOException {
		File file = new File(filename);
		File dir = file.getParentFile();
		if (dir != null) {
			// The result of mkdirs is not checked. If the folder cannot be made, the
			// FileOutputStream below throws FileNotFoundException, which is an IOException.
			dir.mkdirs();
		}
		// Both streams are closed even when a read or write fails. The caller's stream is closed
		// too.
		try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = input.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		}
	}

	/**
	 * Replaces any content the file already had.
	 */
	public static void write(File file, byte[] data) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
	}
}
