/*
 * Schedules two daily alarms that broadcast to TimeModeReceiver. One has action startTimeMode and
 * fires at the saved start time; the other has stopTimeMode and fires at the saved end time. Each
 * onStart rereads the times from preferences and registers both alarms again. onDestroy cancels
 * them by rebuilding the same PendingIntents, so the action, the receiver class and the request
 * codes 1000 and 2000 must stay identical in both places.
 */
package com.ixmevex.BatteryManager.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.format.Time;
import android.util.Log;

import com.ixmevex.BatteryManager.TimeModeReceiver;
import com.ixmevex.BatteryManager.util.BatteryUtil;

import java.util.Calendar;
import java.util.Timer;

public class TimeModeService extends Service {
	/**
	 * Hour and minute pairs of the window, filled from preferences in onStart; all default to 0,
	 * so unset times give 00:00.
	 */
	int startHour, startMinute, endHour, endMinute;
	// 将当前时间保存
	int currentHour, currentMinute;
	boolean startModeReady = true;
	boolean startTimeEnabled = true;
	boolean stopTimeEnabled = true;
	boolean timeModeEnabled = true;

	Timer startTimer = new Timer();

	Timer stopTimer = new Timer();

	SharedPreferences prefs;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.i("endtime", "oncreate....");
		prefs = BatteryUtil.createPreference(this);

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		Intent startIntent = new Intent(this, TimeModeReceiver.class);
		startIntent.setAction("startTimeMode");
		PendingIntent startpi = PendingIntent.getBroadcast(getApplicationContext(), 1000, startIntent, 0);
		am.cancel(startpi);

		Intent stopIntent = new Intent(this, TimeModeReceiver.class);
		stopIntent.setAction("stopTimeMode");
		PendingIntent stoppi = PendingIntent.getBroadcast(getApplicationContext(), 2000, stopIntent, 0);
		am.cancel(stoppi);

		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// 获取当前开始时间

			Time t = new Time();
			t.setToNow();
			currentHour = t.hour;
			currentMinute = t.minute;
			startModeReady = true;
			// Reloaded on each start, so times saved after onCreate are used.
			prefs = BatteryUtil.createPreference(this);

			// Get time range
			startHour = prefs.getInt("startHour", 0);
			startMinute = prefs.getInt("startMin", 0);
			endHour = prefs.getInt("endHour", 0);
			endMinute = prefs.getInt("endMin", 0);

			Calendar startCalendar = Calendar.getInstance();
			// Seconds and milliseconds stay those of the current time; only hour and minute are
			// overwritten below.
			startCalendar.setTimeInMillis(System.currentTimeMillis());

			Intent startIntent = new Intent(this, TimeModeReceiver.class);
			startIntent.setAction("startTimeMode");
			PendingIntent startpi = PendingIntent.getBroadcast(getApplicationContext(), 1000, startIntent, 0);

			// 处理开始时间--------------------------------------

			if (currentHour == startHour) {// 当前小时和开始时间小时一致

				// Example: now 22:30 with start 07:00 takes the else branch and moves to tomorrow;
				// now 07:00 with start 07:00 stays today, because an equal minute is not later.
				if (currentMinute > startMinute) {
					// 当前分钟大于开始分钟
					startCalendar.add(Calendar.DAY_OF_WEEK, 1);
				}

			} else if (currentHour > startHour) {
				startCalendar.add(Calendar.DAY_OF_WEEK, 1);
			}

			startCalendar.set(Calendar.HOUR_OF_DAY, startHour);
			startCalendar.set(Calendar.MINUTE, startMinute);

			// Firings are 86,400,000 ms apart; registering an equal PendingIntent again replaces
			// the earlier alarm, so repeated starts do not stack.
			am.setRepeating(AlarmManager.RTC_WAKEUP, startCalendar.getTimeInMillis(), 24 * 60 * 60 * 1000, startpi);

			// 处理结束时间---------------------------------------

			Intent stopIntent = new Intent(this, TimeModeReceiver.class);
			stopIntent.setAction("stopTimeMode");
			PendingIntent stoppi = PendingIntent.getBroadcast(getApplicationContext(), 2000, stopIntent, 0);

			// The end time is placed relative to the start date, not to now. Start 23:00 with end
			// 06:00 puts the stop a day after the start, while start 07:00 with end 18:00 keeps
			// both on one day.
			if (startHour >= endHour) {
				if (startHour > endHour) {
					startCalendar.add(Calendar.DAY_OF_WEEK, 1);
				}
			}

			startCalendar.set(Calendar.HOUR_OF_DAY, endHour);
			startCalendar.set(Calendar.MINUTE, endMinute);

			am.setRepeating(AlarmManager.RTC_WAKEUP, startCalendar.getTimeInMillis(), 24 * 60 * 60 * 1000, stoppi);

		 super.onStart(startIntent, startId);
	}

}
