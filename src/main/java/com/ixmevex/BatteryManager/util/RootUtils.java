/*
 * Detects root only by whether a file exists: it checks fixed su paths in order, stops at the
 * first that exists, and never runs su.
 */
package com.ixmevex.BatteryManager.util;

import java.io.File;

public class RootUtils {
	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su",
			"/vendor/bin/su" };

	/**
	 * True when a su binary is found in one of the system paths.
	 */
	public static boolean hasRootAccess() {
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
