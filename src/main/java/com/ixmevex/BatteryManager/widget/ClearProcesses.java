/*
 * Started from the widget's clear button, it records a tap event with two analytics agents and
 * starts BatterySettingService if that is not running. It then kills every running package that
 * ProcessFilter marks as killable, except this app, and shows how many it killed. The service
 * stops itself after one pass.
 */
package com.ixmevex.BatteryManager.widget;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.analytics.agent.EventAgent;
import com.tracking.agent.TrackingAgent;
import com.ixmevex.BatteryManager.util.BatteryUtil;
import com.ixmevex.BatteryManager.util.ProcessFilter;
import com.ixmevex.BatteryManager.service.BatterySettingService;

import java.util.List;

/**
 * 杀进程，释放内存
 */
public class ClearProcesses extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {

		EventAgent.onEvent(this, "ClearProccesses", "清理后台程序按钮");

		TrackingAgent.onEvent(this, "ClearProccesses", "清理后台程序按钮");

		// 启动服务
		if (!BatteryUtil.isServiceRunning(getApplicationContext(), BatterySettingService.class.getName())) {
			Intent batteryManagerS = new Intent(this, BatterySettingService.class);
			startService(batteryManagerS);
			Log.i("service", "服务已启动");
		}

		// The instance is not kept; it is built before ProcessFilter.isKillable is called below.
		new ProcessFilter(this.getApplicationContext());
		super.onStart(intent, startId);

		try {

			PackageManager packageManager = getPackageManager();
			ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);

			List<RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();

			int memBackground = 0;

			for (int i = 0; i < procList.size(); i++) {
				RunningAppProcessInfo proc = procList.get(i);
				// API 8 and above use killBackgroundProcesses; earlier versions fall back to
				// restartPackage. Both branches filter and count the same way.
				if (Build.VERSION.SDK_INT >= 8) {
					String[] runningPackages = proc.pkgList;
					for (int j = 0; j < runningPackages.length; j++) {
						String packageName = runningPackages[j];
						// Throws NameNotFoundException for a package no longer installed; the
						// catch surrounds the whole loop, so that ends the pass and the toast is
						// skipped.
						ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);

						if (ProcessFilter.isKillable(info)) {
							if (!"com.ixmevex.BatteryManager".equals(packageName)) {
								// Counts package entries, not distinct packages: processes holding
								// {a} and {a, b} give 3 if both are killable.
								memBackground++;
								activityManager.killBackgroundProcesses(packageName);
								Log.i("name", packageName);

							}
						}
					}

				} else {
					String[] runningPackages = proc.pkgList;
					for (int j = 0; j < runningPackages.length; j++) {
						String packageName = runningPackages[j];
						ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);

						if (ProcessFilter.isKillable(info)) {
							if (!"com.ixmevex.BatteryManager".equals(packageName)) {
								memBackground++;

								activityManager.restartPackage(packageName);
								Log.i("name", packageName);
							}
						}
					}

				}

			}
			Toast.makeText(this, "省电专家 帮您清理了 " + memBackground + " 个后台应用程序", Toast.LENGTH_SHORT).show();

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// one clean-up a tap: the service ends when it is done
		stopSelf(startId);
	}

}
