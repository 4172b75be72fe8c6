/*
 * Constant content URIs, parsed once when the class loads; the three differ only in their provider
 * authority, and each carries notify=true as a query parameter.
 */
package com.ixmevex.BatteryManager;

import android.net.Uri;

/**
 * The favorites tables of the launchers whose shortcuts the splash screen looks for.
 */
class LauncherUris {
	static final Uri PRIMARY = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");
	static final Uri SECONDARY = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");
	static final Uri TERTIARY = Uri.parse("content://com.android.launcher3.settings/favorites?notify=true");
}
