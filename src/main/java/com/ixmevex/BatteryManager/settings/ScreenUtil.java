/*
 * Static wrappers over Settings.System for screen timeout, brightness mode, brightness level and
 * accelerometer rotation; each getter supplies its own fallback for an unset key.
 */
package com.ixmevex.BatteryManager.settings;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen timeout, brightness and rotation, read and written through Settings.System.
 */
public class ScreenUtil {

	public static int getScreenOffTimeout(ContentResolver resolver) {
		// Falls back to 30000 ms, that is 30 seconds, when the setting is absent.
		return Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 30000);
	}

	public static void setScreenOffTimeout(ContentResolver resolver, int timeout) {
		// Writing system settings needs the app to hold the WRITE_SETTINGS permission.
		Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, timeout);
	}

	public static boolean isAutoBrightness(ContentResolver resolver) {
		// An unset mode counts as manual, so only a stored automatic value returns true.
		return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	}

	public static void startAutoBrightness(ContentResolver resolver) {
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

	public static void stopAutoBrightness(ContentResolver resolver) {
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	public static int getScreenBrightness(Context context) {
		// Brightness uses the 0 to 255 scale, and full brightness is the fallback.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	public static void saveBrightness(ContentResolver resolver, int brightness) {
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
	}

	// applies the brightness to the window at once and keeps it as the system value
	public static void setBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// The window attribute expects a value from 0 to 1, so 255 maps to 1.0 and 128 to about
		// 0.5.
		lp.screenBrightness = brightness / 255f;
		activity.getWindow().setAttributes(lp);
		saveBrightness(activity.getContentResolver(), brightness);
	}

	public static int getScreenAutorotation(ContentResolver resolver) {
		// A fallback of 0 treats a missing key as auto-rotation off.
		return Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
	}
}
