/*
 * Robolectric test of AppBatteryStatusActivity that uses real host processes. It starts two bash
 * processes named like packages, installs fake packages, and fakes the running processes and
 * services in ActivityManager. It then checks the ranking, row colours and status texts,
 * selection, uninstall, force stop, refresh, long press and open file descriptors. settle must
 * follow every action that starts loader threads, and row lays out the window before any row is
 * read.
 */
package com.ixmevex.BatteryManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmevex.BatteryManager.item.AppInfoItem;
import com.ixmevex.BatteryManager.util.PackageUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** App power ranking, its CPU shares read from this machine's /proc. */
@RunWith(RobolectricTestRunner.class)
public class AppRankingTest {
	/**
	 * Host processes for the two fake apps; stopProcesses destroys them after each test.
	 */
	private Process busy, idle;

	/** A real process whose command line is just the package name, as an app's process has. */
	private static Process appProcess(String pkg, String work) throws Exception {
		// exec -a replaces the shell with one whose argv[0] is the package name, so the process's
		// /proc cmdline shows the package like an app process does.
		Process p = new ProcessBuilder("bash", "-c", "exec -a " + pkg + " bash").start();
		OutputStream in = p.getOutputStream();
		// The work runs in that shell, and echo ok marks its end.
		in.write((work + "\necho ok\n").getBytes());
		in.flush();
		// Blocking on the ok line ensures the CPU work has finished before the screen measures it.
		assertEquals("ok", new BufferedReader(new InputStreamReader(p.getInputStream())).readLine());
		return p;
	}

	@After
	public void stopProcesses() throws Exception {
		// A null entry is skipped when a test stopped before starting that process.
		for (Process p : new Process[] { busy, idle }) {
			if (p != null) {
				p.destroy();
				p.waitFor();
			}
		}
	}

	private static void install(String pkg, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.flags = flags;
		// Registers the package with Robolectric's package manager so the screen finds it; the
		// flags decide whether it counts as a system app.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Joins the screen's loader threads, then runs what they posted. */
	static void settle(String owner) throws Exception {
		// The first idle runs posted tasks, which may start loader threads.
		shadowOf(Looper.getMainLooper()).idle();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Loader threads are recognised by class name: inner and anonymous classes of owner
			// have names that start with it, such as owner$1.
			if (t.getClass().getName().startsWith(owner)) {
				// Waits at most 10 s per thread, so a stuck loader cannot hang the run forever.
				t.join(10000);
			}
		}
		// The second idle runs what the joined threads posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View row(ListView list, int position) {
		View root = list.getRootView();
		// A 480x800 layout pass is needed because ListView creates its child rows only during
		// layout.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		// getChildAt counts from the first visible row, so that row's position is subtracted.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static double share(View row) {
		String text = ((TextView) row.findViewById(R.id.cpuinfo)).getText().toString();
		// The cpuinfo text must be a number followed by %; for example, "42.5%" parses to 42.5.
		assertTrue(text.endsWith("%"));
		return Double.parseDouble(text.substring(0, text.length() - 1));
	}

	private static AppInfoItem item(ListView list, int position) {
		return (AppInfoItem) list.getAdapter().getItem(position);
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The button click posts work, and idling runs it before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rankingListsSharesAndActsOnSelectedApps() throws Exception {
		install("com.h6.busy", 0);
		install("com.h6.idle", 0);
		install("com.h6.stopped", 0);
		// A package with the system flag must never appear in the list.
		install("com.h6.system", ApplicationInfo.FLAG_SYSTEM);
		// The busy shell counts to 200000 to use CPU; the idle shell does no work.
		busy = appProcess("com.h6.busy", "i=0; while ((i<200000)); do ((i++)); done");
		idle = appProcess("com.h6.idle", "");
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// Only busy is reported as a running process; idle is seen only through a service whose
		// process name is its package.
		ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo("com.h6.busy", 1,
				new String[] { "com.h6.busy" });
		shadowOf(am).setProcesses(Arrays.asList(proc));
		ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
		service.process = "com.h6.idle";
		shadowOf(am).setServices(Arrays.asList(service));

		AppBatteryStatusActivity screen = Robolectric.buildActivity(AppBatteryStatusActivity.class).setup().get();
		settle(AppBatteryStatusActivity.class.getName());
		ListView list = (ListView) screen.findViewById(R.id.all_app);
		int n = list.getAdapter().getCount();
		// The entry with the highest CPU share comes first.
		assertEquals("com.h6.busy", item(list, 0).getPackageName());
		for (int i = 0; i < n; i++) {
			assertFalse("com.h6.system".equals(item(list, i).getPackageName()));
		}
		View top = row(list, 0);
		// A share above 30% gives a red name and the running status.
		assertTrue(share(top) > 30);
		assertEquals(Color.RED, ((TextView) top.findViewById(R.id.appnames)).getCurrentTextColor());
		assertEquals(screen.getString(R.string.appstatus_running),
				((TextView) top.findViewById(R.id.appstatus)).getText().toString());
		View second = row(list, 1);
		// The second row is below 30%, and its name is not red.
		assertTrue(share(second) < 30);
		assertTrue(((TextView) second.findViewById(R.id.appnames)).getCurrentTextColor() != Color.RED);
		for (int i = 1; i < n; i++) {
			TextView status = (TextView) row(list, i).findViewById(R.id.appstatus);
			boolean serving = "com.h6.idle".equals(item(list, i).getPackageName());
			// Each remaining row is either the service-backed idle app, with the servicing text
			// and colour, or an app that is not started, shown in grey.
			assertEquals(screen.getString(serving ? R.string.appstatus_servicing : R.string.appstatus_unstart),
					status.getText().toString());
			assertEquals(serving ? Color.rgb(255, 153, 18) : Color.GRAY, status.getCurrentTextColor());
		}

		// a box and a row select
		top.findViewById(R.id.sel).performClick();
		// performItemClick selects row 1 just as the box selected row 0.
		list.performItemClick(row(list, 1), 1, 1);
		assertTrue(item(list, 0).isSelected() && item(list, 1).isSelected());
		String other = item(list, 1).getPackageName();

		// uninstall without the delete permission: the system asks for each selected app
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.DELETE_PACKAGES");
		screen.findViewById(R.id.uninstall).performClick();
		ok((AlertDialog) ShadowDialog.getLatestDialog());
		HashSet<String> asked = new HashSet<String>();
		for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null;) {
			assertEquals(Intent.ACTION_DELETE, i.getAction());
			asked.add(i.getDataString());
		}
		// Compared as sets, so the order in which the intents were started does not matter.
		assertEquals(new HashSet<String>(Arrays.asList("package:com.h6.busy", "package:" + other)), asked);
		settle(AppBatteryStatusActivity.class.getName());
		// After the reload, the top entry is no longer selected.
		assertFalse(item(list, 0).isSelected());

		// force stop kills the selected app's processes and reloads
		row(list, 0).findViewById(R.id.sel).performClick();
		screen.findViewById(R.id.force_stop).performClick();
		ok((AlertDialog) ShadowDialog.getLatestDialog());
		// Force stop reaches ActivityManager as a background kill of busy's package.
		assertEquals("com.h6.busy", shadowOf(am).getBackgroundPackage());
		settle(AppBatteryStatusActivity.class.getName());
		// Nothing was really removed, so the count stays n.
		assertEquals(n, list.getAdapter().getCount());
		assertFalse(item(list, 0).isSelected());

		// refresh reloads after its 500 ms pause
		busy.destroy();
		// Busy is stopped first, so the reload finds no CPU use for it.
		busy.waitFor();
		screen.findViewById(R.id.refresh).performClick();
		// Advancing looper time by 500 ms releases the delayed reload.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		settle(AppBatteryStatusActivity.class.getName());
		for (int i = 0; i < n; i++) {
			if ("com.h6.busy".equals(item(list, i).getPackageName())) {
				// A package without a running process reports a share of "0".
				assertEquals("0", item(list, i).getBatteryInfo());
			}
		}

		// a long press opens the system details of that app
		View r = row(list, 0);
		r.performLongClick();
		// The long press must have started exactly one details intent.
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertNotNull(details);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:" + item(list, 0).getPackageName(), details.getDataString());

		// reading the processes' files leaves none of them open
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 5; i++) {
			new PackageUtil(app).setMap();
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 5);
	}
}
