/*
 * Tests the status screen: battery broadcasts fill its level, state, voltage, temperature and
 * technology fields and the usage-time estimates, and mode broadcasts change the mode button and
 * the intelligent button. Each helper sends a broadcast and idles the main looper so the screen's
 * receivers have run before assertions; estimates follow the mode the screen picks from manual,
 * intelligent and timed preferences, and that choice is written back to the "mode" key. While
 * charging, a java.util.Timer cycles the battery icon; the test polls it in real time and checks
 * that unplugging or destroying the screen cancels it.
 */
package com.ixmevex.BatteryManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Looper;

import com.ixmevex.BatteryManager.util.BatteryUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The status screen (BatteryManagerActivity). */
@RunWith(RobolectricTestRunner.class)
public class StatusScreenTest {
	SharedPreferences prefs;

	@Before
	public void setUp() {
		BatteryManagerActivity.checkUpdate = false; // no update request to the market server
		prefs = BatteryUtil.createPreference(RuntimeEnvironment.getApplication());
	}

	/**
	 * Temperature is in tenths of a degree, so 305 reads back as 30.5; scale 100 makes the level a
	 * percentage.
	 */
	public static void battery(int level, int status, int plugged) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, 3900).putExtra(BatteryManager.EXTRA_TEMPERATURE, 305)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
				.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void send(String action, String mode) {
		// The mode extra may be null; changeIntell tests pass null.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra("mode", mode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static int res(Drawable d) {
		// Resource id a drawable was created from, to compare with R.drawable ids.
		return shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void showsBatteryAndFollowsModesAndOpensScreens() {
		prefs.edit().putString("mode", "1").commit();
		BatteryManagerActivity a = Robolectric.buildActivity(BatteryManagerActivity.class).setup().get();
		assertEquals("强力模式", a.modeButton.getText().toString());
		battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		assertEquals("50%  未充电", a.statusText.getText().toString());
		// At 50% discharging the icon is battery_4; charging cycles to battery_5 and battery_6.
		assertEquals(R.drawable.battery_4, res(a.batteryIcon.getDrawable()));
		assertEquals(3900, a.batteryVoltage);
		assertEquals(30.5f, a.batteryTemp, 0.01f);
		assertEquals("Li-ion", a.batteryTech);
		// Worked: 510 × 0.5 × 1.2 × 1.5 = 459 minutes, shown as 7 hours 39 minutes.
		assertEquals("7小时39分钟", a.call2GText.getText().toString()); // 510 min * 50% * 1.2 * (1 + 50%)
		// No timer while discharging.
		assertNull(a.refreshTimer);

		send("changeAppStatus", "0");
		assertEquals("极限模式", a.modeButton.getText().toString());
		// In mode "0" the 2G call estimate is unavailable.
		assertEquals("不可用", a.call2GText.getText().toString());
		// Worked: 401.6 minutes shown as 6 hours 41 minutes, so the fraction is dropped.
		assertEquals("6小时41分钟", a.videoText.getText().toString()); // 450 * 50% * 1.19 * 1.5

		prefs.edit().putBoolean("intellFlag", true).commit();
		send("changeIntell", null);
		assertEquals(R.drawable.bg_intell_enable, res(a.intellButton.getBackground()));
		prefs.edit().putBoolean("intellFlag", false).commit();
		send("changeIntell", null);
		assertEquals(R.drawable.bg_intell, res(a.intellButton.getBackground()));

		// The mode button opens the mode picker and the intelligent button opens the
		// intelligent-mode screen.
		a.modeButton.performClick();
		assertEquals(SelectModeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.intellButton.performClick();
		assertEquals(IntellGroupActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void estimatesFollowManualIntelligentAndTimedModes() {
		// Intelligent mode "0" applies below 30%; time mode "2" runs, and endMode "3" follows once
		// it stops.
		prefs.edit().putString("mode", "1").putInt("intellLevel", 30).putString("intellMode", "0")
				.putString("timemode", "2").putString("endMode", "3").commit();
		BatteryManagerActivity a = Robolectric.buildActivity(BatteryManagerActivity.class).setup().get();
		battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		// Worked: 510 × 0.2 × 1.2 × 1.2 = 146.88, shown as 146 minutes.
		assertEquals("2小时26分钟", a.call2GText.getText().toString()); // manual: mode 1

		prefs.edit().putBoolean("intellFlag", true).commit();
		battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING, 0); // not under intellLevel: manual mode
		// Worked: 510 × 0.4 × 1.2 × 1.4 = 342.72, shown as 342 minutes.
		assertEquals("5小时42分钟", a.call2GText.getText().toString());
		assertEquals("强力模式", a.modeButton.getText().toString());
		// Under intellLevel the screen switches to intellMode "0" and stores it as the current
		// mode.
		battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING, 0); // under intellLevel: intellMode
		assertEquals("不可用", a.call2GText.getText().toString());
		assertEquals("极限模式", a.modeButton.getText().toString());
		assertEquals("0", prefs.getString("mode", null));

		prefs.edit().putBoolean("intellFlag", false).putBoolean("timeFlag", true)
				.putBoolean("timemodeisrunning", true).commit();
		send("changeIntell", null);
		// The running time mode "2" replaces the mode; its estimate is 140 minutes.
		assertEquals("2小时20分钟", a.call2GText.getText().toString()); // timemode 2
		assertEquals("普通模式", a.modeButton.getText().toString());
		assertEquals("2", prefs.getString("mode", null));

		prefs.edit().putBoolean("timemodeisrunning", false).putBoolean("timemodeisstop", true).commit();
		send("changeIntell", null);
		// After the stop the screen applies endMode "3", stores it and clears timemodeisstop so it
		// is handled once.
		assertEquals("2小时14分钟", a.call2GText.getText().toString()); // endMode 3
		assertEquals("用户自定义模式", a.modeButton.getText().toString());
		assertEquals("3", prefs.getString("mode", null));
		assertTrue(!prefs.getBoolean("timemodeisstop", true));
		// The intelligent button shows enabled here although intellFlag is off.
		assertEquals(R.drawable.bg_intell_enable, res(a.intellButton.getBackground()));

		// the time mode runs while the level is over the intelligent threshold: the time mode shows
		prefs.edit().putBoolean("intellFlag", true).putBoolean("timemodeisrunning", true).commit();
		// Level 40 is over intellLevel, so the running time mode shows rather than the intelligent
		// one.
		battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		assertEquals("普通模式", a.modeButton.getText().toString());
	}

	@Test
	public void chargingAnimationRunsWhilePluggedIn() throws Exception {
		// The controller is kept so the screen can be destroyed later.
		ActivityController<BatteryManagerActivity> c = Robolectric.buildActivity(BatteryManagerActivity.class).setup();
		BatteryManagerActivity a = c.get();
		battery(50, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
		assertEquals("50%  充电中", a.statusText.getText().toString());
		// Charging creates the timer; it is kept to check the cancel after the field is cleared.
		Timer timer = a.refreshTimer;
		assertNotNull(timer);
		waitForIcon(a, R.drawable.battery_5);
		waitForIcon(a, R.drawable.battery_6);

		// Unplugging clears the field, cancels the timer and restores the static level icon.
		battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		assertNull(a.refreshTimer);
		assertCancelled(timer);
		assertEquals(R.drawable.battery_4, res(a.batteryIcon.getDrawable()));

		battery(50, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
		timer = a.refreshTimer;
		// Destroying the screen while charging must also cancel its timer.
		c.pause().stop().destroy();
		assertCancelled(timer);
	}

	static void waitForIcon(BatteryManagerActivity a, int icon) throws InterruptedException {
		// Polls for up to 3000 ms, idling the main looper every 20 ms so icon updates the timer
		// posts there get run.
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (res(a.batteryIcon.getDrawable()) == icon) {
				return;
			}
		}
		fail("charging icon " + icon + " not shown");
	}

	static void assertCancelled(Timer timer) {
		try {
			// java.util.Timer throws IllegalStateException when a cancelled timer is given a task,
			// so reaching fail means it is still live.
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 1000);
			fail("timer still running");
		} catch (IllegalStateException expected) {
		}
	}
}
