package com.feedback;

/**
 * Stand-in for the feedback SDK's notification kinds (the SDK can't be had here).
 */
public enum NotificationType {
	NotificationBar
}
