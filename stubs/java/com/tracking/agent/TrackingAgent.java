package com.tracking.agent;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the tracking SDK, which can't be had here: it only logs the calls.
 */
public class TrackingAgent {
	public static void onEvent(Context context, String event, String label) {
		Log.d("TrackingAgent", "onEvent " + event + " " + label);
	}
}
