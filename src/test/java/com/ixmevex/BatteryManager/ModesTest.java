/*
 * Checks battery modes end to end. Choosing a mode from the status screen or the mode list stores
 * it in the shared preference, broadcasts changeAppStatus and applies the platform settings.
 * Calling BatteryUtil's set methods directly switches Wi-Fi, mobile data, airplane mode,
 * brightness, Bluetooth, sync and the screen timeout. setUp turns off the update check and resets
 * the timeout to 60000 ms, so waitForTimeout can tell that a mode applied on its own thread has
 * finished by polling for that mode's timeout. lastBroadcast scans the recorded broadcasts from
 * newest to oldest.
 */
package com.ixmevex.BatteryManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.ixmevex.BatteryManager.settings.APNUtil;
import com.ixmevex.BatteryManager.settings.BatteryModeActivity;
import com.ixmevex.BatteryManager.settings.ScreenUtil;
import com.ixmevex.BatteryManager.settings.SettingsActivity;
import com.ixmevex.BatteryManager.util.BatteryUtil;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SelectModeActivity, BatteryModeActivity and applying a mode (BatteryUtil). */
@RunWith(RobolectricTestRunner.class)
public class ModesTest {
	Application app;
	ContentResolver cr;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		// Clears the static checkUpdate flag before any BatteryManagerActivity is built in the
		// test.
		BatteryManagerActivity.checkUpdate = false;
		app = RuntimeEnvironment.getApplication();
		cr = app.getContentResolver();
		prefs = BatteryUtil.createPreference(app);
		// 60000 ms matches none of the timeouts the tests wait for (15000 and 120000), so a wait
		// can only succeed once the mode has been applied.
		ScreenUtil.setScreenOffTimeout(cr, 60000);
	}

	// the mode is applied on its own thread; its last step sets the screen timeout
	void waitForTimeout(int timeout) throws InterruptedException {
		// Polls every 10 ms for up to 5 seconds. On a match it idles the main looper, so UI work
		// posted by the mode thread runs before the test reads views.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			if (ScreenUtil.getScreenOffTimeout(cr) == timeout) {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("mode not applied");
	}

	Intent lastBroadcast(String action) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Scans newest first, so a repeated action yields its latest intent; returns null when the
		// action was never sent.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		return null;
	}

	@Test
	public void pickModeFromStatusScreen() throws Exception {
		BatteryManagerActivity status = Robolectric.buildActivity(BatteryManagerActivity.class).setup().get();
		// The mode button starts SelectModeActivity, and that intent is used to build the picker.
		status.modeButton.performClick();
		SelectModeActivity select = Robolectric.buildActivity(SelectModeActivity.class,
				shadowOf(status).getNextStartedActivity()).setup().get();
		select.findViewById(R.id.layout_extrem).performClick();
		// Extreme mode is stored as "0", and the same value goes out in the changeAppStatus
		// broadcast.
		assertEquals("0", prefs.getString("mode", null));
		assertEquals("0", lastBroadcast("changeAppStatus").getStringExtra("mode"));
		assertTrue(select.isFinishing());
		// Extreme mode's timeout is 15000 ms; the status screen labels are read only after the
		// wait has idled the looper.
		waitForTimeout(15000);
		assertFalse(BatteryUtil.isWifiEnabled(app));
		assertEquals("极限模式", status.modeButton.getText().toString());
		assertEquals("不可用", status.call2GText.getText().toString());
	}

	@Test
	public void modeScreenRowAppliesAndButtonOpensSettings() throws Exception {
		// With wifi_flag false and a saved 120000 ms timeout, picking the user mode must turn
		// Wi-Fi off and apply that timeout.
		prefs.edit().putBoolean("wifi_flag", false).putInt("current_screentime", 120000).commit();
		BatteryModeActivity modes = Robolectric.buildActivity(BatteryModeActivity.class).setup().get();
		// Before any pick, the strong row shows as selected; the pick must move the selection to
		// the user row.
		assertEquals(R.drawable.radioselected, StatusScreenTest.res(modes.findViewById(R.id.img_strong).getBackground()));
		modes.findViewById(R.id.mode_user).performClick();
		assertEquals("3", prefs.getString("mode", null));
		assertEquals("3", lastBroadcast("changeAppStatus").getStringExtra("mode"));
		assertEquals(R.drawable.radioselected, StatusScreenTest.res(modes.findViewById(R.id.img_user).getBackground()));
		assertEquals(R.drawable.radiounselected, StatusScreenTest.res(modes.findViewById(R.id.img_strong).getBackground()));
		waitForTimeout(120000);
		assertFalse(BatteryUtil.isWifiEnabled(app));

		// The common button opens SettingsActivity with mode "2" in its extra but leaves the
		// stored mode at "3".
		modes.findViewById(R.id.button_common).performClick();
		Intent open = shadowOf(modes).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2", open.getStringExtra("mode"));
		assertEquals("3", prefs.getString("mode", null));
	}

	/**
	 * Compares the five settings every mode writes; -1 would mean the brightness mode was never
	 * set.
	 */
	void assertPlatform(boolean wifi, boolean data, boolean airplane, int brightnessMode, int timeout) {
		assertEquals(wifi, BatteryUtil.isWifiEnabled(app));
		assertEquals(data, APNUtil.isGPRSOpen(app));
		assertEquals(airplane, BatteryUtil.isAirplaneModeOn(app));
		assertEquals(brightnessMode, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
		assertEquals(timeout, ScreenUtil.getScreenOffTimeout(cr));
	}

	@Test
	public void eachModeSetsThePlatform() {
		int manual = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, auto = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		// Bluetooth is switched on first, so extreme mode can be seen turning it off.
		bt.enable();
		BatteryUtil.setExtrem(app);
		assertPlatform(false, false, true, manual, 15000);
		assertEquals(5, ScreenUtil.getScreenBrightness(app));
		assertFalse(bt.isEnabled());
		assertFalse(ContentResolver.getMasterSyncAutomatically()); // sync is only turned on, with syn_flag

		BatteryUtil.setCommon(app);
		assertPlatform(true, true, false, auto, 30000);

		// Strong mode matches extreme mode except that airplane mode is off.
		BatteryUtil.setStrong(app);
		assertPlatform(false, false, false, manual, 15000);
		assertEquals(5, ScreenUtil.getScreenBrightness(app));

		// User mode reads its choices from these flags and from current_screentime, so they are
		// written before setUser. With every flag on, it enables Wi-Fi, data, sync, Bluetooth and
		// automatic brightness and sets 600000 ms.
		prefs.edit().putBoolean("wifi_flag", true).putBoolean("gprs_flag", true).putBoolean("syn_flag", true)
				.putBoolean("bluetooth_flag", true).putBoolean("AutoBrightness_flag", true)
				.putInt("current_screentime", 600000).commit();
		BatteryUtil.setUser(app);
		assertPlatform(true, true, false, auto, 600000);
		assertTrue(ContentResolver.getMasterSyncAutomatically());
		assertTrue(bt.isEnabled());

		// Strong mode first sets manual brightness at 5, so reading 120 afterwards shows that user
		// mode applied current_brightness.
		BatteryUtil.setStrong(app);
		prefs.edit().putBoolean("wifi_flag", false).putBoolean("gprs_flag", false)
				.putBoolean("AutoBrightness_flag", false).putInt("current_brightness", 120).commit();
		BatteryUtil.setUser(app);
		// The timeout stays at 600000 because current_screentime was not rewritten.
		assertPlatform(false, false, false, manual, 600000);
		assertEquals(120, ScreenUtil.getScreenBrightness(app));
	}
}
