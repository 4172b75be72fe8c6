/*
 * Robolectric tests of the intelligent and timed mode screens, the receivers of their broadcasts
 * and TimeModeService's alarms, all working through the preferences from
 * BatteryUtil.createPreference. Each test drives views by clicks or sends broadcasts, then checks
 * the stored preferences, broadcasts, toasts, screen timeout and scheduled alarms; the helpers
 * flatten these into strings or lists for comparison.
 */
package com.ixmevex.BatteryManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixmevex.BatteryManager.service.TimeModeService;
import com.ixmevex.BatteryManager.util.BatteryUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Intelligent and timed modes, their editors, receiver and alarms. */
@RunWith(RobolectricTestRunner.class)
public class AutoModesTest {
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit creates these fields for each test, and the first test's check for empty preferences
	 * relies on each test starting with none stored.
	 */
	SharedPreferences prefs = BatteryUtil.createPreference(app);

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	List<String> broadcasts() {
		List<String> actions = new ArrayList<String>();
		// The action of every broadcast sent so far, in order.
		for (Intent i : shadowOf(app).getBroadcastIntents()) actions.add(i.getAction());
		return actions;
	}

	String saved() {
		// TreeMap sorts the keys, so the string does not depend on hash order and can be compared
		// as text.
		return new TreeMap<String, Object>(prefs.getAll()).toString();
	}

	void send(String action) {
		app.sendBroadcast(new Intent(action));
		// Idling delivers the broadcast to registered receivers before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	int timeout() {
		// Returns 0 when unset, so an untouched timeout can be told apart from a written one.
		return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);
	}

	// The summary, its row opens the editor, the editor saves, the summary follows on return
	@Test
	public void intellGroupShowsModesAndFollowsEditor() {
		ActivityController<IntellGroupActivity> group = Robolectric.buildActivity(IntellGroupActivity.class).setup();
		IntellGroupActivity g = group.get();
		// Before any save, the intelligent status shows its off text and only the off label is
		// visible.
		assertEquals("已关闭", text(g, R.id.intellStatus));
		assertTrue(shown(g, R.id.intellOffLabel) && !shown(g, R.id.intellOnLabel));
		g.findViewById(R.id.intellRow).performClick();
		Intent next = shadowOf(g).getNextStartedActivity();
		assertEquals(IntellModeActivity.class.getName(), next.getComponent().getClassName());
		IntellModeActivity editor = Robolectric.buildActivity(IntellModeActivity.class, next).setup().get();
		editor.findViewById(R.id.intellButton).performClick();
		editor.findViewById(R.id.layout_extrem).performClick();
		((SeekBar) editor.findViewById(R.id.seekBarLevel)).setProgress(20);
		editor.findViewById(R.id.saveIntellButton).performClick();
		// Pausing and resuming stand in for returning from the editor; the summary then shows the
		// saved values.
		group.pause().resume();
		assertEquals("已开启", text(g, R.id.intellStatus));
		assertEquals("当电量小于 20% 时,将会运行 极限模式", text(g, R.id.intellOnLabel));
		assertTrue(shown(g, R.id.intellOnLabel) && !shown(g, R.id.intellOffLabel));
		assertEquals("已关闭", text(g, R.id.timeStatus));

		g.findViewById(R.id.timeRow).performClick();
		assertEquals(TimeModeActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
		// The timed mode is written straight to preferences, without its editor.
		prefs.edit().putBoolean("timeFlag", true).putString("startTime", "22:00").putString("endTime", "06:30")
				.putString("timemode", "3").commit();
		// A new summary screen is built to read those values, since the old one is not resumed
		// again.
		IntellGroupActivity fresh = Robolectric.buildActivity(IntellGroupActivity.class).setup().get();
		assertEquals("已开启", text(fresh, R.id.timeStatus));
		// The pattern allows an optional space before the end time.
		assertTrue(text(fresh, R.id.timeOnLabel).matches("当在 22:00至 ?06:30 时,将会运行 用户自定义模式"));
	}

	// Toggle, level and mode rows write nothing until save; save writes, broadcasts, closes
	@Test
	public void intellModeSavesOnlyOnSave() {
		IntellModeActivity a = Robolectric.buildActivity(IntellModeActivity.class).setup().get();
		// With nothing stored, the level shows 30%.
		assertEquals("30%", text(a, R.id.inteliLevel));
		a.findViewById(R.id.intellButton).performClick();
		((SeekBar) a.findViewById(R.id.seekBarLevel)).setProgress(45);
		a.findViewById(R.id.layout_common).performClick();
		assertEquals("45%", text(a, R.id.inteliLevel));
		assertTrue(prefs.getAll().isEmpty());
		a.findViewById(R.id.saveIntellButton).performClick();
		// The layout_common row is stored as intellMode 2, and the bar's 45 becomes intellLevel.
		assertEquals("{intellFlag=true, intellLevel=45, intellMode=2}", saved());
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("changeIntell", sent.getAction());
		// The broadcast carries the new flag as an extra.
		assertTrue(sent.getBooleanExtra("intellFlag", false));
		assertTrue(a.isFinishing());
	}

	static void pick(TimeModeActivity a, int id, int hour, int minute) {
		// Clicking the time label opens the picker dialog.
		a.findViewById(id).performClick();
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// updateTime followed by the positive button stands for the user's choice; the set-time
		// listener fires on that button.
		d.updateTime(hour, minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	// Pickers set the times, toggle and mode, save writes all and broadcasts
	@Test
	public void timeModeSavesPickedWindow() {
		// The stored mode 3 shows up again as endMode=3 in the saved map.
		prefs.edit().putString("mode", "3").commit();
		TimeModeActivity a = Robolectric.buildActivity(TimeModeActivity.class).setup().get();
		pick(a, R.id.startTime, 22, 5);
		pick(a, R.id.endTime, 6, 30);
		// The labels are zero-padded, so minute 5 shows as 05.
		assertEquals("22:05 06:30", text(a, R.id.startTime) + " " + text(a, R.id.endTime));
		a.findViewById(R.id.toggleButton).performClick();
		// The timemode_mode0 row is saved as timemode 0.
		a.findViewById(R.id.timemode_mode0).performClick();
		assertFalse(prefs.contains("timeFlag"));
		a.findViewById(R.id.save_button).performClick();
		assertEquals("设置成功!", ShadowToast.getTextOfLatestToast());
		// Times are saved twice: as hour and minute ints, which the service's alarms read, and as
		// HH:MM strings, which the summary shows.
		assertEquals("{endHour=6, endMin=30, endMode=3, endTime=06:30, mode=3, startHour=22, startMin=5, startTime=22:05, "
				+ "timeFlag=true, timemode=0}", saved());
		// changTimeMode comes first, then changeIntell.
		assertEquals(java.util.Arrays.asList("changTimeMode", "changeIntell"), broadcasts().subList(0, 2));
		assertTrue(a.isFinishing());
	}

	// The two refusals keep the screen open and write nothing
	@Test
	public void timeModeRefusesConflictsAndEmptyWindow() {
		// With intellFlag on, switching the timed mode on is refused as a conflict.
		prefs.edit().putBoolean("intellFlag", true).commit();
		TimeModeActivity a = Robolectric.buildActivity(TimeModeActivity.class).setup().get();
		// Start stays at its initial 00:00; an end of 07:00 makes the window non-empty, so only
		// the conflict refusal applies.
		pick(a, R.id.endTime, 7, 0);
		a.findViewById(R.id.toggleButton).performClick();
		a.findViewById(R.id.save_button).performClick();
		assertEquals("低电量模式和定时模式,只能选择其中一种", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		prefs.edit().putBoolean("intellFlag", false).commit();
		// An end of 00:00 now equals the unpicked start, so the equal-times refusal applies.
		pick(a, R.id.endTime, 0, 0);
		a.findViewById(R.id.save_button).performClick();
		assertEquals("起始时间和结束时间一致,请重设", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertFalse(prefs.contains("timeFlag"));
		// Neither refusal sends a broadcast.
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}

	// changTimeMode starts or stops TimeModeService; off clears the flags only when it ran
	@Test
	public void timeModeReceiverStartsAndStopsService() {
		// With timeFlag on, the receiver starts the service.
		prefs.edit().putBoolean("timeFlag", true).commit();
		send("changTimeMode");
		assertEquals(TimeModeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Off while the service is not running: nothing starts, and the running and stop flags
		// stay as stored.
		prefs.edit().putBoolean("timeFlag", false).putBoolean("timemodeisrunning", true).putBoolean("timemodeisstop", true).commit();
		send("changTimeMode");
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(prefs.getBoolean("timemodeisrunning", false) && prefs.getBoolean("timemodeisstop", false));

		// After ServicesReceiversTest.setRunning, the off broadcast clears both flags.
		ServicesReceiversTest.setRunning(app, TimeModeService.class);
		send("changTimeMode");
		assertFalse(prefs.getBoolean("timemodeisrunning", true) || prefs.getBoolean("timemodeisstop", true));
	}

	// The window's start and end apply their modes only while the timed mode is on
	@Test
	public void timeModeReceiverAppliesStartAndEndModes() {
		// The 60000 value is a marker: while the timed mode is off, neither broadcast may change
		// it.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
		prefs.edit().putString("timemode", "2").putString("endMode", "1").commit();
		// This start is sent without idling; the idle in the following send delivers both
		// broadcasts.
		app.sendBroadcast(new Intent("startTimeMode"));
		send("stopTimeMode");
		assertEquals(60000, timeout());
		assertFalse(prefs.contains("timemodeisrunning") || broadcasts().contains("changeIntell"));

		prefs.edit().putBoolean("timeFlag", true).commit();
		send("startTimeMode");
		// timemode 2 sets a 30000 ms timeout when the window starts.
		assertEquals(30000, timeout());
		assertTrue(prefs.getBoolean("timemodeisrunning", false) && !prefs.getBoolean("timemodeisstop", true));
		assertTrue(broadcasts().contains("changeIntell"));
		// Cleared so the next check sees only the stop's broadcasts.
		shadowOf(app).clearBroadcastIntents();
		send("stopTimeMode");
		// endMode 1 sets 15000 ms when the window ends.
		assertEquals(15000, timeout());
		assertTrue(!prefs.getBoolean("timemodeisrunning", true) && prefs.getBoolean("timemodeisstop", false));
		assertTrue(broadcasts().contains("changeIntell"));
	}

	// Two daily alarms at the next start, and the end after it; the start alarm reaches the receiver
	@Test
	public void timeModeServiceSchedulesDailyAlarms() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Start two hours ahead and end one hour ahead, so the end falls after the next start; at
		// 10:00, for example, the start alarm is 12:15 today and the end alarm 11:45 tomorrow.
		int start = (hour + 2) % 24, end = (hour + 1) % 24;
		prefs.edit().putBoolean("timeFlag", true).putString("timemode", "2").putInt("startHour", start).putInt("startMin", 15)
				.putInt("endHour", end).putInt("endMin", 45).commit();
		long now = System.currentTimeMillis();
		// startCommand runs the scheduling, with no start flags and start id 1.
		ServiceController<TimeModeService> service = Robolectric.buildService(TimeModeService.class).create().startCommand(0, 1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		List<ScheduledAlarm> list = alarms.getScheduledAlarms();
		assertEquals(2, list.size());
		ScheduledAlarm on = null, off = null;
		for (ScheduledAlarm s : list) {
			// Both alarms repeat daily.
			assertEquals(AlarmManager.INTERVAL_DAY, s.interval);
			String action = shadowOf(s.operation).getSavedIntent().getAction();
			if ("startTimeMode".equals(action)) on = s;
			if ("stopTimeMode".equals(action)) off = s;
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(on.triggerAtTime);
		// Compared as minutes of the day, start*60+15, so the date does not matter.
		assertEquals(start * 60 + 15, c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE));
		// The start alarm is the next occurrence of that time, less than one day from now.
		assertTrue(on.triggerAtTime > now && on.triggerAtTime - now < AlarmManager.INTERVAL_DAY);
		c.setTimeInMillis(off.triggerAtTime);
		assertEquals(end * 60 + 45, c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE));
		// The end alarm follows the start by less than a day, which here puts it on the next
		// calendar day.
		assertTrue(off.triggerAtTime > on.triggerAtTime && off.triggerAtTime - on.triggerAtTime < AlarmManager.INTERVAL_DAY);

		// Firing the start alarm delivers startTimeMode, which marks the mode as running.
		alarms.fireAlarm(on);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs.getBoolean("timemodeisrunning", false));

		service.destroy(); // the timed mode is switched off: both alarms go
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
