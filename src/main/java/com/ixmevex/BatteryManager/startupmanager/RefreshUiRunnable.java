/*
 * UI-thread task that snapshots the adapter's items and then sets the adapter on the list view
 * again, so the list rebuilds its rows.
 */
package com.ixmevex.BatteryManager.startupmanager;

class RefreshUiRunnable implements Runnable {
	private final BatteryManagerStartupManager activity;

	RefreshUiRunnable(BatteryManagerStartupManager activity) {
		this.activity = activity;
	}

	public void run() {
		activity.appListAdapter.notifyDataSetChanged();
		activity.appListView.setAdapter(activity.appListAdapter);
	}
}
