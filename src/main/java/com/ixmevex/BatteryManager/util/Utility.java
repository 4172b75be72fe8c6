/*
 * Static helpers for building the update-check URL, lower-case hex encoding and checking external
 * storage state.
 */
package com.ixmevex.BatteryManager.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

public class Utility {

	public static String decodeUrl(Context context, String url, int authLevel) {
		// The short form passes no package, so the URL comes back unchanged.
		return decodeUrl(context, url, authLevel, null);
	}

	/**
	 * The url to request. With a package name, the package and its installed versionCode are
	 * added, so the server can answer the update check.
	 */
	public static String decodeUrl(Context context, String url, int authLevel, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return url;
		}
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// not installed: version 0
		}
		// For package p at versionCode 12, the two parameters are appended after any existing
		// query, holding p and 12; Uri.Builder encodes the values.
		return Uri.parse(url).buildUpon()
				.appendQueryParameter(Constants.PARAM_PACKAGE, packageName)
				.appendQueryParameter(Constants.POST_PARAM_VERSION, String.valueOf(versionCode))
				.build().toString();
	}

	// lower-case hex of the bytes
	public static String hexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// b & 0xFF maps bytes onto 0 to 255, so -1 prints "ff" instead of a sign-extended
			// value.
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}

	public static boolean checkSD() {
		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
