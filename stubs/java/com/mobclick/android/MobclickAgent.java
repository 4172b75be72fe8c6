package com.mobclick.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK, which can't be had here: it only logs the calls.
 */
public class MobclickAgent {
	public static void onError(Context context) {
		Log.d("MobclickAgent", "onError");
	}

	public static void onResume(Context context) {
		Log.d("MobclickAgent", "onResume");
	}

	public static void onPause(Context context) {
		Log.d("MobclickAgent", "onPause");
	}

	public static void onEvent(Context context, String event, String label) {
		Log.d("MobclickAgent", "onEvent " + event + " " + label);
	}
}
