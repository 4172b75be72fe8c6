/*
 * Process-wide static flag holder; the flag resets when the process restarts and is not saved.
 */
package com.ixmevex.BatteryManager.util;

public class Globals {
	// set once the home-screen shortcut was created in this process
	public static boolean shortcutCreated = false;
}
