/*
 * Positive-button handler for the disable-all confirmation; the work runs on a new thread so the
 * root shell calls stay off the UI thread.
 */
package com.ixmevex.BatteryManager.startupmanager;

import android.content.DialogInterface;

/**
 * Confirmed: disables every enabled entry on a new thread (disableEnabledApps reloads the list).
 */
class DisableAllDialogListener implements DialogInterface.OnClickListener {
	private final BatteryManagerStartupManager activity;

	DisableAllDialogListener(BatteryManagerStartupManager activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		new Thread() {
			@Override
			public void run() {
				// Passes the adapter's live items list, not the shown snapshot.
				activity.disableEnabledApps(activity.appListAdapter.getItems());
			}
		}.start();
	}
}
