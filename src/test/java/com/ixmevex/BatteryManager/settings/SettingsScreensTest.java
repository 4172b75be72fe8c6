/*
 * Checks the settings screens by what they write to the preference store from
 * BatteryUtil.createPreference and by their visible effects. SettingsActivity is opened per mode
 * through the "mode" extra. Modes 0 to 2 are presets that show fixed values and have no click
 * listeners. Mode 3 is user-defined: it edits switches, screen timeout and the power condition,
 * writes the switches and timeout only on save, and drops them on cancel. MenuSettingsActivity and
 * SettingAct are checked through notifications, started and stopped services, the boot broadcast
 * and APK cleaning. LowSendDialog is checked for saving share_condition while its bar moves and
 * returning the value as a result.
 */
package com.ixmevex.BatteryManager.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixmevex.BatteryManager.LowSendDialog;
import com.ixmevex.BatteryManager.R;
import com.ixmevex.BatteryManager.StatusScreenTest;
import com.ixmevex.BatteryManager.service.BatterySettingService;
import com.ixmevex.BatteryManager.util.BatteryUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** SettingsActivity, MenuSettingsActivity, SettingAct and LowSendDialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
	/**
	 * Action of the service that the settings start and stop; tests compare queued service intents
	 * against it.
	 */
	static final String POWERBOOT = "com.deandroid.BatteryManager.POWERBOOT";
	Application app;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The same store the activities read and write, so the tests can check saved keys
		// directly.
		prefs = BatteryUtil.createPreference(app);
	}

	/**
	 * Runs queued main-looper work, such as list layout in a dialog and posted click handling.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * setup() takes the activity through create, start, resume and visible, with mode as a String
	 * extra.
	 */
	static SettingsActivity settings(String mode) {
		return Robolectric.buildActivity(SettingsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("mode", mode)).setup().get();
	}

	// taps the radio of a row of the list in a shown dialog
	static void pickRow(Dialog dialog, int row) {
		// Idling first lets the ListView lay out its rows; getChildAt gives visible children,
		// which equal adapter positions only while the list is unscrolled.
		idle();
		ListView list = (ListView) dialog.findViewById(R.id.pop_listview);
		list.getChildAt(row).findViewById(R.id.pop_list_item_radio).performClick();
		// Lets the dismissal and the callbacks of the pick run before the caller asserts.
		idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void presetModesShowAndTakeNoInput() {
		// Each row holds the mode, the expected title and the expected timeout text; only mode 2
		// shows wifi as on.
		String[][] presets = { { "0", "极限模式", "15秒" }, { "1", "强力模式", "15秒" }, { "2", "普通模式", "30秒" } };
		for (String[] p : presets) {
			SettingsActivity a = settings(p[0]);
			assertEquals(p[1], text(a, R.id.apllicationName));
			assertEquals(p[2], text(a, R.id.tv_overtime));
			assertEquals(View.GONE, a.findViewById(R.id.layout_userButton).getVisibility());
			assertEquals(p[0].equals("2") ? R.drawable.btn_open : R.drawable.btn_close,
					StatusScreenTest.res(a.wifiBtn.getBackground()));
			for (int id : new int[] { R.id.btn_wifi, R.id.btn_gprs, R.id.btn_overtime, R.id.btn_setPower, R.id.btn_epenModel }) {
				// View.performClick returns false when no OnClickListener is set, so these asserts
				// prove the preset screens attach no listeners.
				assertFalse(a.findViewById(id).performClick());
			}
			assertNull(ShadowDialog.getLatestDialog());
		}
		// Preset screens must write nothing.
		assertFalse(prefs.contains("wifi_flag"));
	}

	@Test
	public void userModeEditsSwitchesAndTimeoutThenSaves() {
		// Sets the system timeout to 60000 ms before opening, so the screen shows it as its
		// starting value.
		ScreenUtil.setScreenOffTimeout(app.getContentResolver(), 60000);
		SettingsActivity a = settings("3");
		assertEquals("用户自定义模式", text(a, R.id.apllicationName));
		assertEquals("1分钟", text(a, R.id.tv_overtime));
		a.wifiBtn.performClick();
		a.cancelButton.performClick();
		assertTrue(a.isFinishing());
		// Cancel finishes the screen without writing the wifi toggle.
		assertFalse(prefs.contains("wifi_flag"));

		a = settings("3");
		assertEquals(R.drawable.btn_open, StatusScreenTest.res(a.wifiBtn.getBackground()));
		a.wifiBtn.performClick();
		assertEquals(R.drawable.btn_close, StatusScreenTest.res(a.wifiBtn.getBackground()));
		a.gprsBtn.performClick();
		a.synBtn.performClick();
		assertEquals(R.drawable.btn_open, StatusScreenTest.res(a.synBtn.getBackground()));
		a.otimeBtn.performClick();
		Dialog list = ShadowDialog.getLatestDialog();
		assertTrue(list.isShowing());
		idle();
		ViewGroup row2 = (ViewGroup) ((ListView) list.findViewById(R.id.pop_listview)).getChildAt(2);
		// Row 2 is checked because the system value is one minute; picking row 3 selects two
		// minutes.
		assertTrue(((RadioButton) row2.findViewById(R.id.pop_list_item_radio)).isChecked()); // system value 1 min
		pickRow(list, 3);
		assertFalse(list.isShowing());
		assertEquals("2分钟", text(a, R.id.tv_overtime));
		// Picking a row changes only the screen's value; the system timeout stays 60000, and the
		// save stores 120000 as current_screentime.
		assertEquals(60000, ScreenUtil.getScreenOffTimeout(app.getContentResolver()));
		a.saveButton.performClick();
		assertTrue(a.isFinishing());
		assertFalse(prefs.getBoolean("wifi_flag", true));
		assertTrue(prefs.getBoolean("gprs_flag", false));
		assertTrue(prefs.getBoolean("syn_flag", false));
		assertEquals(120000, prefs.getInt("current_screentime", 0));
	}

	@Test
	public void userModePowerConditionAndOpenModeDialog() {
		// The condition is stored as a String.
		prefs.edit().putString("condition", "30").commit();
		SettingsActivity a = settings("3");
		assertEquals("< 30", text(a, R.id.tv_powerModel));
		a.setModelBtn.performClick();
		Dialog power = ShadowDialog.getLatestDialog();
		assertTrue(power.isShowing());
		pickRow(power, 1);
		assertFalse(power.isShowing());
		assertEquals("< 20", text(a, R.id.tv_powerModel));
		// Picking row 1 stores "20" at once, without pressing save.
		assertEquals("20", prefs.getString("condition", null));

		// A sticky broadcast with level 80 of scale 100, so the dialog reads 80 percent.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
		a.openModelBtn.performClick();
		idle();
		assertTrue(a.introduceDialog.isShowing());
		// The expected text follows from 510 min × 80 / 100 = 408 min, which is 6 h 48 min.
		assertEquals("6小时48分钟", a.tv2_o.getText().toString()); // 510 min at 80%
		assertEquals("(+1小时21分钟)", a.tv2_n.getText().toString());
		a.btnSure.performClick();
		assertFalse(a.introduceDialog.isShowing());
		assertTrue(prefs.getBoolean("isopen", false));
		// Confirming stores isopen as true and starts the service with the POWERBOOT action.
		assertEquals(POWERBOOT, shadowOf(app).getNextStartedService().getAction());
		// A later, non-sticky battery broadcast; the dialog staying closed shows that the screen
		// no longer reacts to it.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
		idle();
		assertFalse(a.introduceDialog.isShowing()); // receiver unregistered
	}

	@Test
	public void optionsAreSavedWhereTheirReadersLook() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		MenuSettingsActivity a = Robolectric.buildActivity(MenuSettingsActivity.class).setup().get();
		CheckBox icon = (CheckBox) a.findViewById(R.id.check_showicon);
		SeekBar bar = (SeekBar) a.findViewById(R.id.seekBarLowLevelShare);
		assertTrue(icon.isChecked());
		// The icon option is on by default, so its notification is already shown when the screen
		// opens.
		assertTrue(shadowOf(nm).getNotification(17895697) != null);
		icon.performClick();
		assertNull(shadowOf(nm).getNotification(17895697));
		// setProgress fires the bar's listener, which updates the label and the saved threshold.
		bar.setProgress(15);
		assertEquals("15%", text(a, R.id.lowLevelShare));
		a.findViewById(R.id.check_autostart).performClick();

		// A created BatterySettingService reacts to the battery update that
		// StatusScreenTest.battery sends with level 10 while discharging.
		Robolectric.buildService(BatterySettingService.class).create();
		StatusScreenTest.battery(10, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		assertNull(shadowOf(nm).getNotification(17895697)); // showicon off
		assertTrue(shadowOf(nm).getNotification(17895698) != null); // 10 < share_condition 15
		a.findViewById(R.id.check_share).performClick();
		StatusScreenTest.battery(10, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		assertNull(shadowOf(nm).getNotification(17895698)); // share off
		// Clearing the queue leaves room only for a service started by the boot broadcast.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertNull(shadowOf(app).getNextStartedService()); // powerboot off

		File dir = new File(Environment.getExternalStorageDirectory(), "battery");
		// The names mix a lower-case .apk, an upper-case .APK, a non-APK file, an APK in a
		// subfolder and one outside battery/ via "..".
		String[] names = { "a.apk", "b.APK", "notes.txt", "sub/c.apk", "../x.apk" };
		for (String name : names) {
			// Creates sub/ and, for ../x.apk, the external storage root.
			new File(dir, name).getParentFile().mkdirs();
			assertTrue(new File(dir, name).createNewFile());
		}
		a.findViewById(R.id.cleanApk).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		for (int i = 0; i < names.length; i++) {
			// The first two files must be deleted, whatever the case of the extension; the message
			// names the file that fails.
			assertEquals(names[i], i >= 2, new File(dir, names[i]).exists()); // only the .apk files in battery/
		}
	}

	@Test
	public void preferenceScreenSavesAutostartAndSwitchesService() {
		SettingAct a = Robolectric.buildActivity(SettingAct.class).setup().get();
		ListView list = a.getListView();
		// Three rows: autostart, showicon and clean.
		assertEquals(3, list.getAdapter().getCount());
		// performItemClick with a null view, a position and an id toggles the preference at that
		// position.
		list.performItemClick(null, 0, 0); // autostart, on by default
		assertFalse(prefs.getBoolean("powerboot", true));
		list.performItemClick(null, 0, 0);
		assertTrue(prefs.getBoolean("powerboot", false));
		list.performItemClick(null, 1, 1); // showicon off
		// Turning showicon off stops the POWERBOOT service, and turning it on starts it again.
		assertEquals(POWERBOOT, shadowOf(app).getNextStoppedService().getAction());
		list.performItemClick(null, 1, 1);
		assertEquals(POWERBOOT, shadowOf(app).getNextStartedService().getAction());
		list.performItemClick(null, 2, 2);
		AlertDialog clean = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(clean.isShowing());
		assertEquals(app.getString(R.string.clean_download_content), shadowOf(clean).getTitle().toString());
	}

	@Test
	public void lowLevelDialogSavesAndReturnsThreshold() {
		// A preset threshold of 25, which the dialog must load into its bar.
		prefs.edit().putInt("share_condition", 25).commit();
		LowSendDialog a = Robolectric.buildActivity(LowSendDialog.class).setup().get();
		SeekBar bar = (SeekBar) a.findViewById(R.id.lowbar);
		assertEquals(25, bar.getProgress());
		assertEquals("25%", text(a, R.id.lowvalue));
		bar.setProgress(40);
		assertEquals("40%", text(a, R.id.lowvalue));
		// Saved while the bar moves, before OK is pressed.
		assertEquals(40, prefs.getInt("share_condition", 0));
		a.findViewById(R.id.ok_button).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The default of -1 tells an absent extra apart from a real threshold.
		assertEquals(40, shadowOf(a).getResultIntent().getIntExtra("lowlevel", -1));
	}
}
