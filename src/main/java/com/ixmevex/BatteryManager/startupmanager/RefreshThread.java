/*
 * Reloads the startup list off the UI thread by calling loadAppList, with no root command
 * beforehand.
 */
package com.ixmevex.BatteryManager.startupmanager;

class RefreshThread extends Thread {
	private final BatteryManagerStartupManager activity;

	RefreshThread(BatteryManagerStartupManager activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadAppList();
	}
}
