package com.feedback;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the feedback SDK, which can't be had here: it only logs the calls.
 */
public class UMFeedbackService {
	public static void openUmengFeedbackSDK(Context context) {
		Log.d("UMFeedbackService", "openUmengFeedbackSDK");
	}

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		Log.d("UMFeedbackService", "enableNewReplyNotification " + type);
	}
}
