package com.analytics.agent;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the event analytics SDK, which can't be had here: it only logs the calls.
 */
public class EventAgent {
	public static void onEvent(Context context, String event, String label) {
		Log.d("EventAgent", "onEvent " + event + " " + label);
	}
}
