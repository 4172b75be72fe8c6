/*
 * Same shape as DisableAppThread but with pm enable: the quoted component name is built from
 * package and receiver, and the reload starts once the root shell has exited.
 */
package com.ixmevex.BatteryManager.startupmanager;

/**
 * Runs "pm enable package/receiver" as root, then reloads the list.
 */
class EnableAppThread extends Thread {
	private final BatteryManagerStartupManager activity;
	private final StartupApp app;

	EnableAppThread(BatteryManagerStartupManager activity, StartupApp app) {
		this.activity = activity;
		this.app = app;
	}

	@Override
	public void run() {
		ShellCommand.execute("pm enable " + ShellCommand.quote(app.packageName + "/" + app.receiverName));
		activity.loadAppList();
	}
}
