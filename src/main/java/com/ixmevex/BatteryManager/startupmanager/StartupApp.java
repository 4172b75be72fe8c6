/*
 * Plain mutable record for one boot receiver; the constructor fills in the label and icon from
 * PackageManager and falls back to the package name when the lookup fails.
 */
package com.ixmevex.BatteryManager.startupmanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * One boot receiver of an app, with the app's label and icon for the list row.
 */
public class StartupApp {
	public boolean enabled;
	public String packageName;
	public String receiverName;
	/**
	 * Row status text, parsed as HTML by the adapter; this constructor does not set it.
	 */
	public String statusText;
	public CharSequence label;
	public Drawable icon;

	public StartupApp(Context context, boolean enabled, String packageName, String receiverName) {
		this.enabled = enabled;
		this.packageName = packageName;
		this.receiverName = receiverName;
		label = packageName;
		PackageManager pm = context.getPackageManager();
		try {
			// GET_DISABLED_COMPONENTS lets the lookup also find applications that are disabled.
			ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_DISABLED_COMPONENTS);
			label = pm.getApplicationLabel(info);
			// If the package is not found, label stays the package name and icon stays null.
			icon = pm.getApplicationIcon(info);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
}
