/*
 * Maps a download URI to a cache file path; the folder is created here, but the file itself is
 * not.
 */
package com.ixmevex.BatteryManager.cache;

import android.content.Context;

import java.io.File;

/**
 * Cache files of the downloads, one folder per resource type under the cache dir.
 */
class FileUtil {

	static File createCacheFile(Context context, ResType type, String uri) {
		File dir = new File(context.getCacheDir(), type.name());
		// mkdirs creates the type folder on first use and does nothing when the folder already
		// exists.
		dir.mkdirs();
		// The name is the hex of uri.hashCode(), so equal URIs always map to the same file.
		return new File(dir, Integer.toHexString(uri.hashCode()));
	}
}
