/*
 * State is static and shared by all instances: each constructor call overwrites ownPackage and the
 * launcher set, and isKillable reads whatever the last call stored.
 */
package com.ixmevex.BatteryManager.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Decides which apps may be killed: not system apps, not home launchers, not this app. The
 * constructor records this app's package and the launchers for the static check.
 */
public class ProcessFilter {
	private static String ownPackage;
	/**
	 * Empty until a ProcessFilter is constructed, so earlier calls treat no app as a launcher.
	 */
	private static Set<String> homePackages = new HashSet<String>();

	public ProcessFilter(Context context) {
		ownPackage = context.getPackageName();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		Set<String> homes = new HashSet<String>();
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
			homes.add(info.activityInfo.packageName);
		}
		// The set is built separately and swapped in whole, so readers never see it half-filled.
		homePackages = homes;
	}

	public static boolean isKillable(ApplicationInfo info) {
		// An updated system app carries the update flag, so both bits are tested.
		if ((info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) {
			return false;
		}
		// Before any construction ownPackage is null, and equals(null) is false, so this app is
		// not excluded.
		return !homePackages.contains(info.packageName) && !info.packageName.equals(ownPackage);
	}
}
