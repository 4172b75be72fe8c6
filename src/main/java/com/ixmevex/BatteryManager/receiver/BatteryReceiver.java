/*
 * On boot completion, starts this app's service for the POWERBOOT action unless the stored
 * "powerboot" preference is false. Any other action delivered here does nothing.
 */
package com.ixmevex.BatteryManager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixmevex.BatteryManager.util.BatteryUtil;
import com.ixmevex.BatteryManager.util.Constants;

public class BatteryReceiver extends BroadcastReceiver implements Constants {

	int intLevel;

	int intScale;

	int batteryTemp;

	int batteryT;

	int batteryV;

	int batteryStatus;

	SharedPreferences pre;

	boolean isBoot;

	@Override
	public void onReceive(Context context, Intent intent) {

		pre = BatteryUtil.createPreference(context);// 获取设置

		// A missing key reads as true, so starting at boot is on by default.
		isBoot = pre.getBoolean("powerboot", true);

		final String action = intent.getAction();

		if (Intent.ACTION_BOOT_COMPLETED.equals(action) && isBoot) {
			// setPackage restricts the intent to this app's own components.
			Intent intents = new Intent("com.deandroid.BatteryManager.POWERBOOT").setPackage(context.getPackageName());
			context.startService(intents);
		}
	}
}
