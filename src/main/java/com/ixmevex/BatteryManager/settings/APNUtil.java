/*
 * openAPN and closeAPN both delegate to one static helper, which passes the wanted state to
 * TelephonyManager.setDataEnabled; isGPRSOpen reads the same switch back.
 */
package com.ixmevex.BatteryManager.settings;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Switches mobile data on and off through the platform's data switch.
 */
public class APNUtil {

	public void openAPN(Context context) {
		setDataEnabled(context, true);
	}

	public void closeAPN(Context context) {
		setDataEnabled(context, false);
	}

	public static boolean isGPRSOpen(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a telephony service, mobile data counts as off.
		return tm != null && tm.isDataEnabled();
	}

	private static void setDataEnabled(Context context, boolean enabled) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// On a device without a telephony service, the call is skipped and nothing signals it.
		if (tm != null) {
			tm.setDataEnabled(enabled);
		}
	}
}
