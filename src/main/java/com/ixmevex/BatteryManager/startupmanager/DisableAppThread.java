/*
 * Background thread for one entry: the blocking root command runs first, and the list reload
 * starts only after the shell has exited.
 */
package com.ixmevex.BatteryManager.startupmanager;

/**
 * Runs "pm disable package/receiver" as root, then reloads the list.
 */
class DisableAppThread extends Thread {
	private final BatteryManagerStartupManager activity;
	private final StartupApp app;

	DisableAppThread(BatteryManagerStartupManager activity, StartupApp app) {
		this.activity = activity;
		this.app = app;
	}

	@Override
	public void run() {
		ShellCommand.execute("pm disable " + ShellCommand.quote(app.packageName + "/" + app.receiverName));
		activity.loadAppList();
	}
}
