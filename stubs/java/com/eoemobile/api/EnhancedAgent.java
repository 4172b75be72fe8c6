package com.eoemobile.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the market's analytics SDK, which can't be had here: it only logs the calls.
 */
public class EnhancedAgent {
	public static void init(Context context) {
		Log.d("EnhancedAgent", "init");
	}

	public static void onResume(Context context) {
		Log.d("EnhancedAgent", "onResume");
	}

	public static void onPause(Context context) {
		Log.d("EnhancedAgent", "onPause");
	}

	public static void onClickEvent(Context context, String name, String type) {
		Log.d("EnhancedAgent", "onClickEvent " + name + " " + type);
	}
}
