package com.s1.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.security.MessageDigest;

/**
 * Facts about the device and the installed game.
 */
public final class DeviceUtils {

	private DeviceUtils() {
	}

	/**
	 * The device's ANDROID_ID.
	 */
	public static String getUdid(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The IMEI, or "" when the phone does not give it (no telephony, or no permission).
	 */
	@SuppressWarnings("deprecation")
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm == null ? null : tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * Opens the system installer for the APK file.
	 */
	public static void installApk(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Uses a file: URI that points straight at the APK path.
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Needed when the context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * MD5 (hex) of the package's first signing certificate, or "" when it has none.
	 */
	@SuppressWarnings("deprecation")
	public static String getSignature(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (info.signatures == null || info.signatures.length == 0) {
				return "";
			}
			// Only the first certificate is hashed, even when the package has several.
			byte[] digest = MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray());
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The & 0xff keeps negative bytes to two lowercase digits, so -1 gives "ff" and
				// the result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isSdCardAvailable(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * "wifi", "mobile", or "none" when not connected.
	 */
	@SuppressWarnings("deprecation")
	public static String getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Any connected network that is not Wi-Fi counts as "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	/**
	 * The connected network for the user: "WIFI", or "MOBILE" with its kind, e.g. "MOBILE (LTE)";
	 * "none" when not connected.
	 */
	@SuppressWarnings("deprecation")
	public static String getNetworkDescription(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		String subtype = info.getSubtypeName();
		// A null or empty subtype name gives just "MOBILE".
		return subtype == null || subtype.length() == 0 ? "MOBILE" : "MOBILE (" + subtype + ")";
	}

	/**
	 * The game's versionCode, as a String.
	 */
	@SuppressWarnings("deprecation")
	public static String getGameVersion(Context context) {
		try {
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// The other getters return "" on failure, so this does too.
			return "";
		}
	}

	@SuppressWarnings("deprecation")
	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
}
