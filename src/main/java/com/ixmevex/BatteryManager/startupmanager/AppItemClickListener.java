/*
 * Item-click handler for the startup list: it reads the tapped StartupApp from the adapter and
 * passes it to one of two activity methods, chosen by its enabled flag.
 */
package com.ixmevex.BatteryManager.startupmanager;

import android.view.View;
import android.widget.AdapterView;

/**
 * Tapping an enabled entry disables it (enableApp); tapping a disabled one enables it
 * (disableApp).
 */
class AppItemClickListener implements AdapterView.OnItemClickListener {
	private final BatteryManagerStartupManager activity;

	AppItemClickListener(BatteryManagerStartupManager activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition reads the adapter's shown snapshot, so the entry matches the row the
		// user saw.
		StartupApp app = (StartupApp) parent.getItemAtPosition(position);
		if (app.enabled) {
			activity.enableApp(app);
		} else {
			activity.disableApp(app);
		}
	}
}
