/*
 * Started service that launches one ApkDownloadTask per request from the "uri" and "fileName"
 * extras. DownloadUtil.apkMap maps each file name to its current task, and a new request for the
 * same name cancels the old task before replacing it. Binding is refused.
 */
package com.ixmevex.BatteryManager.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixmevex.BatteryManager.util.DownloadUtil;

public class DownloadService extends Service {

	private static final String LOG_TAG = "DownloadService";

	private ApkDownloadTask task;

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException(
				"Cannot bind to Market Download Service");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		String url = intent.getStringExtra("uri");
		String fileName = intent.getStringExtra("fileName");
		if (DownloadUtil.apkMap.containsKey(fileName)) {
			task = DownloadUtil.apkMap.get(fileName);
			if (task != null) {
				// the running download of this file stops before the new one writes it
				task.cancel();
				DownloadUtil.apkMap.remove(fileName);
			}
		}
		task = new ApkDownloadTask(this, fileName, url);
		// The entry is stored before start, so the task's own cleanup in run finds itself as the
		// current task.
		DownloadUtil.apkMap.put(fileName, task);
		task.start();
	}
}
