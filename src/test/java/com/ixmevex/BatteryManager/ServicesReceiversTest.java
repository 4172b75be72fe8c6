/*
 * Robolectric tests drive the battery service, the boot, unlock and package receivers, the
 * home-screen widget and its clean-up service by sending broadcasts through the application and
 * idling the main looper, so that registered receivers have run before each assertion. Each step
 * first writes preferences from BatteryUtil.createPreference, because the components read mode,
 * threshold and flag keys from them on every broadcast. Shared helpers fake device state:
 * setRunning fills the ActivityManager's running-service list, install registers packages, and the
 * widget helpers read views from the shadow AppWidgetManager using the id field that createWidget
 * sets.
 */
package com.ixmevex.BatteryManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmevex.BatteryManager.receiver.PackageStatusReceiver;
import com.ixmevex.BatteryManager.service.BatterySettingService;
import com.ixmevex.BatteryManager.settings.MenuSettingsActivity;
import com.ixmevex.BatteryManager.util.BatteryUtil;
import com.ixmevex.BatteryManager.widget.BatteryWidget;
import com.ixmevex.BatteryManager.widget.ClearProcesses;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** The battery service, the manifest receivers, the widget and its clean-up service. */
@RunWith(RobolectricTestRunner.class)
public class ServicesReceiversTest {
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = BatteryUtil.createPreference(app);
	ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	/**
	 * Widget id set by createWidget in the widget tests; label, icon and tap read it, so they only
	 * work after a widget has been created in the same test.
	 */
	int id;

	/**
	 * sendBroadcast only queues delivery on the main looper; idle() runs the receivers so the
	 * caller's next assertion sees their effect.
	 */
	void send(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void battery(int level) {
		// Scale is 100, so the level is already a percentage: level 28 means 28%.
		send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100));
	}

	int timeout() {
		// Returns 0 when the setting has never been written, so a test must seed it before
		// comparing values.
		return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);
	}

	/**
	 * Replaces the whole running list with one entry, so a later call for another service drops
	 * the earlier one; static so StartTest can reuse it.
	 */
	static void setRunning(Context context, Class<?> service) {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(context, service);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
	}

	// Level icon, low-battery share below share_condition, intelligent mode below intellLevel, destroy
	@Test
	public void batteryServiceFollowsBatteryLevel() {
		// Intelligent mode applies below 30 and the low-battery share below 25; isopen starts true
		// so its reset on destroy can be seen.
		prefs.edit().putBoolean("intellFlag", true).putInt("intellLevel", 30).putString("intellMode", "2")
				.putInt("share_condition", 25).putBoolean("isopen", true).commit();
		// Seeded at 60000 so the drop to 30000 when the level falls under intellLevel shows that
		// mode "2" was applied.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Creating and starting the service registers its battery receiver; every battery() call
		// below reaches it.
		ServiceController<BatterySettingService> service = Robolectric.buildService(BatterySettingService.class).create().startCommand(0, 1);

		battery(50);
		assertEquals(R.drawable.battery_level_50, nm.getNotification(17895697).icon);
		assertEquals(60000, timeout());
		// 28 is under intellLevel 30 but not under share_condition 25, so only the level icon and
		// the timeout change and no share notification appears.
		battery(28);
		assertEquals(R.drawable.battery_level_28, nm.getNotification(17895697).icon);
		assertNull(nm.getNotification(17895698));
		assertEquals(30000, timeout());
		// 20 is under 25, so the second notification appears with the warning icon.
		battery(20);
		assertEquals(R.drawable.battery_low_warning, nm.getNotification(17895698).icon);
		battery(15); // the text to share tells the level now
		// getSavedIntent returns the chooser intent the notification's PendingIntent wraps; its
		// EXTRA_INTENT holds the send intent whose text is checked.
		Intent chooser = shadowOf(nm.getNotification(17895698).contentIntent).getSavedIntent();
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("手机剩余电量只有15%"));
		// Back over 25, the share notification is cancelled.
		battery(40);
		assertNull(nm.getNotification(17895698));

		// With showicon false the next battery change removes the level notification instead of
		// updating it.
		prefs.edit().putBoolean("showicon", false).commit();
		battery(45);
		assertNull(nm.getNotification(17895697));
		prefs.edit().putBoolean("showicon", true).commit();
		battery(46);
		assertNotNull(nm.getNotification(17895697));
		// Destroying the service cancels its level notification and stores isopen as false.
		service.destroy();
		assertNull(nm.getNotification(17895697));
		assertFalse(prefs.getBoolean("isopen", true));
	}

	// Boot starts the POWERBOOT service, not once start-at-boot is switched off in the options
	@Test
	public void bootStartsServiceUnlessSwitchedOff() {
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("com.deandroid.BatteryManager.POWERBOOT", started.getAction());
		// Resolving the started intent proves the POWERBOOT action is declared on
		// BatterySettingService, not merely sent.
		assertEquals(BatterySettingService.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);

		MenuSettingsActivity options = Robolectric.buildActivity(MenuSettingsActivity.class).setup().get();
		// One click on the options checkbox turns start-at-boot off; the second boot must then
		// start nothing.
		options.findViewById(R.id.check_autostart).performClick();
		// Cleared so the null below can only mean the second boot started no service.
		shadowOf(app).clearStartedServices();
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedService());
	}

	// Unlock starts BatterySettingService only when it is not running
	@Test
	public void userPresentStartsSettingServiceWhenNotRunning() {
		send(new Intent(Intent.ACTION_USER_PRESENT));
		assertEquals(BatterySettingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Once the service is listed as running, unlock must not start a second copy.
		setRunning(app, BatterySettingService.class);
		send(new Intent(Intent.ACTION_USER_PRESENT));
		assertNull(shadowOf(app).getNextStartedService());
	}

	// Registered for the three package actions, accepts them; any other action throws
	@Test
	public void packageReceiverTakesPackageActions() {
		for (String action : new String[] { Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REPLACED, Intent.ACTION_PACKAGE_REMOVED }) {
			// Package broadcasts carry a package: URI, so the intent is built the same way for
			// receiver matching.
			Intent intent = new Intent(action, Uri.parse("package:com.example.game"));
			boolean found = false;
			// Looks the receiver up by the intent filters registered for the action, which proves
			// the manifest registration.
			for (Object r : shadowOf(app).getReceiversForIntent(intent)) found |= r instanceof PackageStatusReceiver;
			assertTrue(action, found);
			send(intent);
		}
		try {
			// Called directly, outside any filter, with an action the receiver does not handle; it
			// must throw.
			new PackageStatusReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_CHANGED));
			fail();
		} catch (UnsupportedOperationException expected) {
		}
	}

	String label() {
		// Reads the mode name from the view the shadow manager inflated for the current widget id.
		return ((TextView) widgets.getViewFor(id).findViewById(R.id.currentmode)).getText().toString();
	}

	int icon(int viewId) {
		// Returns the resource id the ImageView's drawable was created from, so icons can be
		// compared with R.drawable ids.
		return shadowOf(((ImageView) widgets.getViewFor(id).findViewById(viewId)).getDrawable()).getCreatedFromResId();
	}

	Intent tap(int viewId) {
		widgets.getViewFor(id).findViewById(viewId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The clean-up button starts a service and the other two start activities, so the matching
		// queue is read.
		return viewId == R.id.clear_processes ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStartedActivity();
	}

	// Placed with the saved mode; the three taps open the main screen, the mode picker and the clean-up
	@Test
	public void widgetShowsModeAndOpensItsTargets() {
		prefs.edit().putString("mode", "0").commit();
		// Placing the widget runs its update, which also starts the POWERBOOT service checked
		// next.
		id = widgets.createWidget(BatteryWidget.class, R.layout.batterywidget);
		assertEquals("com.deandroid.BatteryManager.POWERBOOT", shadowOf(app).getNextStartedService().getAction());
		assertEquals("极限模式", label());
		assertEquals(R.drawable.wifi_selected, icon(R.id.wifi_status));
		assertEquals(R.drawable.bluetoothoff, icon(R.id.bluetooth_status));
		assertEquals(R.drawable.traffic_selected, icon(R.id.traffic_status));
		assertEquals(BatteryManagerMainActivity.class.getName(), tap(R.id.layout).getComponent().getClassName());
		Intent pick = tap(R.id.currentmode_layout);
		assertEquals(SelectModeActivity.class.getName(), pick.getComponent().getClassName());
		// The extra tells the picker it was opened from the widget.
		assertEquals("widgetselectmode", pick.getStringExtra("widgetselectmode"));
		assertEquals(ClearProcesses.class.getName(), tap(R.id.clear_processes).getComponent().getClassName());
	}

	// Updates on changeAppStatus, on changeIntell, and on Wi-Fi changes; the active mode shows
	@Test
	public void widgetFollowsActiveModesAndData() {
		prefs.edit().putString("mode", "1").putBoolean("intellFlag", true).putString("intellMode", "2").commit();
		// Sets the level the widget reads; at 40 the manual mode "1" shows, and at 20 the
		// intelligent mode "2" shows instead.
		BatteryUtil.notifyIcon(app, 40);
		id = widgets.createWidget(BatteryWidget.class, R.layout.batterywidget);
		assertEquals("强力模式", label());
		prefs.edit().putString("mode", "0").commit();
		send(new Intent("changeAppStatus"));
		assertEquals("极限模式", label());
		BatteryUtil.notifyIcon(app, 20);
		send(new Intent("changeIntell"));
		assertEquals("普通模式", label());
		BatteryUtil.notifyIcon(app, 40); // the intelligent mode ends: the manual mode shows again
		send(new Intent("changeIntell"));
		assertEquals("极限模式", label());

		// a time mode runs while the level is over the intelligent threshold: the time mode shows
		prefs.edit().putBoolean("timeFlag", true).putBoolean("timemodeisrunning", true)
				.putString("timemode", "3").putBoolean("gprs_flag", true).putString("endMode", "1").commit();
		// With timeFlag and timemodeisrunning set, the running time mode "3" wins over the manual
		// mode, and its gprs_flag lights the data icon.
		send(new Intent("changeIntell"));
		assertEquals("自定义模式", label());
		assertEquals(R.drawable.g, icon(R.id.gprs_status));
		// A stopped time mode falls back to its endMode "1".
		prefs.edit().putBoolean("timemodeisrunning", false).putBoolean("timemodeisstop", true).commit();
		send(new Intent("changeIntell"));
		assertEquals("强力模式", label());

		assertEquals(R.drawable.traffic_selected, icon(R.id.traffic_status));
		// Mobile data turned on; the Wi-Fi change broadcast makes the widget refresh and the
		// traffic icon flip to unselected.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(true);
		send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		assertEquals(R.drawable.traffic_unselected, icon(R.id.traffic_status));
	}

	void install(String pkg, int flags) {
		// Registers a minimal package whose ApplicationInfo flags decide whether clean-up treats
		// it as a system app.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.flags = flags;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	// The widget's clean-up kills only killable background apps, toasts the count, starts the service
	@Test
	public void clearProcessesKillsOnlyKillableApps() {
		install("com.example.game", 0);
		// FLAG_SYSTEM marks the phone app, which clean-up must leave running.
		install("com.android.phone", ApplicationInfo.FLAG_SYSTEM);
		install("com.example.launcher", 0);
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new android.content.pm.ActivityInfo();
		home.activityInfo.packageName = "com.example.launcher";
		home.activityInfo.name = "Home";
		// Resolving the home intent to the launcher's package makes clean-up treat it as the home
		// screen and spare it.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		List<ActivityManager.RunningAppProcessInfo> procs = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		// The app's own process is listed too; with the phone, the launcher and itself spared,
		// only the game is counted, giving the 1 in the toast.
		for (String pkg : new String[] { "com.example.game", "com.android.phone", "com.example.launcher", app.getPackageName() })
			procs.add(new ActivityManager.RunningAppProcessInfo(pkg, 1, new String[] { pkg }));
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(procs);
		// the system lists the clean-up service itself as running while it runs
		setRunning(app, ClearProcesses.class);

		id = widgets.createWidget(BatteryWidget.class, R.layout.batterywidget);
		// Clears the POWERBOOT start from widget creation so tap returns the clean-up intent.
		shadowOf(app).clearStartedServices();
		Intent clear = tap(R.id.clear_processes);
		// Runs the service with the exact intent the widget sent.
		Robolectric.buildService(ClearProcesses.class, clear).create().startCommand(0, 1);
		assertEquals("省电专家 帮您清理了 1 个后台应用程序", ShadowToast.getTextOfLatestToast());
		// The shadow keeps the last package given to killBackgroundProcesses.
		assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
		// The running list holds only ClearProcesses, so the settings service is started after
		// clean-up.
		assertEquals(BatterySettingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// With the settings service listed as running instead, a second clean-up starts nothing.
		setRunning(app, BatterySettingService.class);
		Robolectric.buildService(ClearProcesses.class, clear).create().startCommand(0, 1);
		assertNull(shadowOf(app).getNextStartedService());
	}
}
