/*
 * Draws the home-screen widget. It shows a label naming the current power mode, icons for Wi-Fi,
 * Bluetooth, mobile data and traffic, and tap targets that open the main screen, open the mode
 * picker or start the ClearProcesses service. onUpdate reads preferences to pick the mode, letting
 * an active intelligent or timed mode override the saved one, and pushes one RemoteViews per
 * widget id. onReceive redraws every instance on the changeAppStatus, changeIntell and Wi-Fi state
 * broadcasts. onEnabled starts a background service when the first widget is placed.
 */
package com.ixmevex.BatteryManager.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixmevex.BatteryManager.BatteryManagerMainActivity;
import com.ixmevex.BatteryManager.R;
import com.ixmevex.BatteryManager.SelectModeActivity;
import com.ixmevex.BatteryManager.settings.APNUtil;
import com.ixmevex.BatteryManager.util.BatteryUtil;

public class BatteryWidget extends AppWidgetProvider {
	/**
	 * Each field is written by the callback that uses it before it is read, so no value is relied
	 * on across broadcasts.
	 */
	SharedPreferences prefs;
	boolean isGprsEnabled;
	boolean isTrafficEnabled;
	String action;

	/**
	 * 判断智能省电和定时模式是否激活
	 * 
	 * @return false 没激活 true 激活
	 */
	private static boolean isModeActive(SharedPreferences prefs) {
		// 处理智能省电和定时策略

		boolean flag = false;

		// 智能省电

		// 启动策略设置
		int intell_number_seting = prefs.getInt("intellLevel", 30);

		boolean intellflag = prefs.getBoolean("intellFlag", false);

		boolean timeflag = prefs.getBoolean("timeFlag", false);

		boolean timemodeisrunning = prefs.getBoolean("timemodeisrunning", false);

		boolean timemodeisstop = prefs.getBoolean("timemodeisstop", false);

		// Intelligent mode counts only below its threshold: with intellLevel 30, the default, a
		// level of 25 activates it and 30 does not, since the test is strictly greater.
		if (intellflag && intell_number_seting > BatteryUtil.getNowLevel()) {
			flag = true;
		}

		// The timed mode counts while either its running or its stop flag is set, and only if
		// timeFlag is on.
		if (timeflag) {
			if (timemodeisrunning || timemodeisstop) {
				flag = true;
			}
		}

		return flag;

	}

	@Override
	public void onDisabled(Context context) {
		Log.i("zhouqi", "onDisabled..........");
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		prefs = BatteryUtil.createPreference(context);
		// The service is started by its action string, within this package.
		Intent intent = new Intent("com.deandroid.BatteryManager.POWERBOOT").setPackage(context.getPackageName());
		context.startService(intent);

		Log.i("zhouqi", "onEnabled..........");
		super.onEnabled(context);
	}

	/**
	 * 接收广播
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class handles the standard widget broadcasts, including calling onUpdate for
		// update requests, before the custom actions below are checked.
		super.onReceive(context, intent);

		action = intent.getAction();

		prefs = BatteryUtil.createPreference(context);

		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

		ComponentName compWidget = new ComponentName(context, BatteryWidget.class);

		int[] appWidgetIds = widgetManager.getAppWidgetIds(compWidget);

		if ("changeAppStatus".equals(action)) {
			// Only this action also refreshes the notification icon with the current battery
			// level.
			BatteryUtil.notifyIcon(context, BatteryUtil.getNowLevel());

			onUpdate(context, widgetManager, appWidgetIds);
		} else if ("changeIntell".equals(action)) {
			// 智能省电发生变化: redrawn also when a mode has just ended

			onUpdate(context, widgetManager, appWidgetIds);

		} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {

			onUpdate(context, widgetManager, appWidgetIds);
		}

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		Log.i("zhouqi", "onUpdate..........");
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		prefs = BatteryUtil.createPreference(context);

		isGprsEnabled = prefs.getBoolean("gprs_flag", false);

		String mode = prefs.getString("mode", "-1");

		// The branches below repeat isModeActive's tests in priority order, so when it returns
		// true one of them always replaces mode: intelligent first, then the running timed mode,
		// then the timed end mode. Example: intelligent mode below its threshold while a timed
		// mode runs shows intellMode.
		if (isModeActive(prefs)) {

			// 激活状态

			// the intelligent mode only while the level is under its threshold
			if (prefs.getBoolean("intellFlag", false) && prefs.getInt("intellLevel", 30) > BatteryUtil.getNowLevel()) {

				mode = prefs.getString("intellMode", "-1");

			} else if (prefs.getBoolean("timemodeisrunning", false)) {
				mode = prefs.getString("timemode", "-1");
			} else if (prefs.getBoolean("timemodeisstop", false)) {
				mode = prefs.getString("endMode", "-1");
			}

		}

		// Live mobile data state, read once and used for every widget below.
		isTrafficEnabled = APNUtil.isGPRSOpen(context);

		for (int appWidgetId : appWidgetIds) {

			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.batterywidget);

			// 点击界面模式跳转
			PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, BatteryManagerMainActivity.class), 0);

			Intent modeIntent = new Intent(context, SelectModeActivity.class);
			modeIntent.putExtra("widgetselectmode", "widgetselectmode");

			// Both activity PendingIntents use request code 0 but target different activities, so
			// they stay distinct; the ClearProcesses one is a service intent.
			PendingIntent modePi = PendingIntent.getActivity(context, 0, modeIntent, 0);

			// 杀进程

			Intent killProcessIntent = new Intent(context, ClearProcesses.class);

			PendingIntent killProcessPi = PendingIntent.getService(context, 0, killProcessIntent, 0);

			views.setOnClickPendingIntent(R.id.layout, pi);
			views.setOnClickPendingIntent(R.id.currentmode_layout, modePi);
			views.setOnClickPendingIntent(R.id.clear_processes, killProcessPi);

			String currentModelLabel = "选择模式";

			// Mode values 0 to 3 name the four modes; -1, a missing value and any other string all
			// show the prompt to choose a mode.
			if ("-1".equals(mode)) {
				currentModelLabel = "选择模式";
			} else {
				if ("0".equals(mode)) {
					currentModelLabel = "极限模式";

				} else if ("1".equals(mode)) {

					currentModelLabel = "强力模式";
				} else if ("2".equals(mode)) {

					currentModelLabel = "普通模式";
				} else if ("3".equals(mode)) {

					currentModelLabel = "自定义模式";
				} else {

					currentModelLabel = "选择模式";
				}

			}
			views.setTextViewText(R.id.currentmode, currentModelLabel);

			// For mode 3 only the mobile data icon is set, from gprs_flag, and for any other value
			// none is; views not set here show the layout's own images.
			if ("0".equals(mode)) {
				views.setImageViewResource(R.id.wifi_status, R.drawable.wifi_selected);
				views.setImageViewResource(R.id.bluetooth_status, R.drawable.bluetoothoff);
				views.setImageViewResource(R.id.gprs_status, R.drawable.titan3g_ovlidx_3);
				views.setImageViewResource(R.id.traffic_status, R.drawable.traffic_selected);

			} else if ("1".equals(mode)) {
				views.setImageViewResource(R.id.wifi_status, R.drawable.strong_wifi_selected);
				views.setImageViewResource(R.id.bluetooth_status, R.drawable.blue);
				views.setImageViewResource(R.id.gprs_status, R.drawable.titan3g_ovlidx_3);
				views.setImageViewResource(R.id.traffic_status, R.drawable.traffic_selected);
			} else if ("2".equals(mode)) {
				views.setImageViewResource(R.id.wifi_status, R.drawable.strong_wifi_selected);
				views.setImageViewResource(R.id.gprs_status, R.drawable.g);
				views.setImageViewResource(R.id.bluetooth_status, R.drawable.blue);
				views.setImageViewResource(R.id.traffic_status, R.drawable.traffic_unselected);

			} else if ("3".equals(mode)) {

				if (isGprsEnabled) {
					views.setImageViewResource(R.id.gprs_status, R.drawable.g);
				} else {
					views.setImageViewResource(R.id.gprs_status, R.drawable.titan3g_ovlidx_3);
				}

			}

			// Runs for every mode and overwrites any traffic_status image set above, so the live
			// data state decides this icon.
			if (isTrafficEnabled) {
				views.setImageViewResource(R.id.traffic_status, R.drawable.traffic_unselected);
			} else {
				views.setImageViewResource(R.id.traffic_status, R.drawable.traffic_selected);
			}

			appWidgetManager.updateAppWidget(appWidgetId, views);

		}

	}

}
