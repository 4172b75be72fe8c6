/*
 * Handler that the loader signals when the list is ready; binding it to Looper.getMainLooper lets
 * it be built on any thread while its messages are still handled on the UI thread.
 */
package com.ixmevex.BatteryManager.startupmanager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Message 1 (list loaded): closes the progress dialog and shows the new list.
 */
class StartupHandler extends Handler {
	private final BatteryManagerStartupManager activity;

	StartupHandler(BatteryManagerStartupManager activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Other message codes are ignored.
		if (msg.what == 1) {
			// The dialog may be absent or already closed, hence the check.
			if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
			activity.appListAdapter.notifyDataSetChanged();
		}
	}
}
