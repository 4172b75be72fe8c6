/*
 * Tests the startup manager screen, which lists installed apps that have boot-completed receivers
 * and switches those receivers on or off through a root shell. Two shadows replace the device
 * side: DeviceShell records each command, runs it in a real sh with pm defined as a function that
 * prints the action and component, and applies that to the shadow package manager so the screen's
 * reload sees the change; DeviceRoot answers the root check from a flag the test sets. launch
 * installs fixed packages, opens the screen and waits through AppRankingTest.settle for the
 * screen's background work before any assertion.
 */
package com.ixmevex.BatteryManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmevex.BatteryManager.startupmanager.BatteryManagerStartupManager;
import com.ixmevex.BatteryManager.startupmanager.StartupApp;
import com.ixmevex.BatteryManager.util.RootUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The startup manager. The root shell and the su check belong to the device: the job is
 * followed to the command handed to the shell, which here acts as pm would on the package manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { StartupManagerTest.DeviceShell.class, StartupManagerTest.DeviceRoot.class })
public class StartupManagerTest {

	// Bound to the shell class by name; its execute is replaced for every test in this class.
	@Implements(className = "com.ixmevex.BatteryManager.startupmanager.ShellCommand")
	public static class DeviceShell {
		/**
		 * Every command in call order; launch clears it, so indexes count from the start of each
		 * test.
		 */
		static final List<String> commands = Collections.synchronizedList(new ArrayList<String>());

		/** The root shell reads the line as sh does; its pm switches the named component. */
		@Implementation
		protected static void execute(String command) {
			commands.add(command);
			try {
				// The pm function prints its first two arguments after sh has removed the single
				// quotes, so "pm disable 'a/b'" prints "disable a/b" and a "$" inside the quotes
				// stays literal.
				Process sh = new ProcessBuilder("sh", "-c", "pm() { echo \"$1 $2\"; }; " + command).start();
				// Splitting on space or slash, "disable com.h6.off/com.h6.off.Boot$Late" gives the
				// action, the package and the receiver class.
				String[] p = new BufferedReader(new InputStreamReader(sh.getInputStream())).readLine().split("[ /]");
				// Any action other than disable enables the component.
				RuntimeEnvironment.getApplication().getPackageManager().setComponentEnabledSetting(
						new ComponentName(p[1], p[2]), "disable".equals(p[0]) ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED
								: PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
			} catch (IOException e) {
				// A failure to run sh becomes a test failure rather than a silent skip.
				throw new AssertionError(e);
			}
		}
	}

	@Implements(RootUtils.class)
	public static class DeviceRoot {
		/**
		 * Starts false; the tests set it before pressing the clear button.
		 */
		static boolean root;

		@Implementation
		protected static boolean hasRootAccess() {
			return root;
		}
	}

	// Installs a package with one boot-completed receiver; dir decides whether it counts as a
	// system app.
	private static void install(String pkg, String dir, boolean enabled) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// Packages under /system/app, like com.h6.sys, never appear in the list.
		info.applicationInfo.sourceDir = dir + "/" + pkg + ".apk";
		ActivityInfo receiver = new ActivityInfo();
		receiver.packageName = pkg;
		// a disabled one is an inner class: its name has a "$" that the root shell must not expand
		receiver.name = pkg + (enabled ? ".Boot" : ".Boot$Late");
		receiver.applicationInfo = info.applicationInfo;
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).installPackage(info);
		shadowOf(pm).addOrUpdateReceiver(receiver);
		ComponentName name = new ComponentName(pkg, receiver.name);
		// The boot filter is what makes the package show up on the screen at all.
		shadowOf(pm).addIntentFilterForReceiver(name, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
		if (!enabled) {
			// Disabled through the package manager, so the screen reads it as off at load time.
			pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		}
	}

	// Renders the list as "package+" for enabled and "package-" for disabled, space-separated,
	// e.g. "com.h6.on+ com.h6.off-".
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StartupApp app = (StartupApp) list.getAdapter().getItem(i);
			sb.append(app.packageName).append(app.enabled ? "+" : "-").append(' ');
		}
		return sb.toString().trim();
	}

	private static BatteryManagerStartupManager launch(String... more) throws Exception {
		DeviceShell.commands.clear();
		for (String pkg : more) {
			install(pkg, "/data/app", true);
		}
		// Fixtures: one enabled, one disabled, one system app and com.android.vending, which the
		// expected rows never include.
		install("com.h6.on", "/data/app", true);
		install("com.h6.off", "/data/app", false);
		install("com.h6.sys", "/system/app", true);
		install("com.android.vending", "/data/app", true);
		BatteryManagerStartupManager screen = Robolectric.buildActivity(BatteryManagerStartupManager.class).setup().get();
		// Waits for the screen's background loading in the startupmanager package to finish.
		AppRankingTest.settle("com.ixmevex.BatteryManager.startupmanager.");
		return screen;
	}

	@Test
	public void tapTogglesABootReceiverThroughTheRootShell() throws Exception {
		BatteryManagerStartupManager screen = launch();
		ListView list = (ListView) screen.findViewById(R.id.appListView);
		assertEquals("com.h6.on+ com.h6.off-", rows(list));
		// The loading dialog is dismissed once the list is filled.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		TextView status = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.appstatus);
		assertEquals("启用", status.getText().toString());

		// Row 0 is the enabled com.h6.on, so the tap sends exactly one disable command.
		list.performItemClick(AppRankingTest.row(list, 0), 0, 0);
		AppRankingTest.settle("com.ixmevex.BatteryManager.startupmanager.");
		assertEquals(Arrays.asList("pm disable 'com.h6.on/com.h6.on.Boot'"), DeviceShell.commands);
		// The reload reorders rows; across the three checks enabled rows come first, then package
		// names in order.
		assertEquals("com.h6.off- com.h6.on-", rows(list));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Row 0 is now the disabled com.h6.off, so the tap enables it, with its "$" kept inside
		// the quotes.
		list.performItemClick(AppRankingTest.row(list, 0), 0, 0);
		AppRankingTest.settle("com.ixmevex.BatteryManager.startupmanager.");
		assertEquals("pm enable 'com.h6.off/com.h6.off.Boot$Late'", DeviceShell.commands.get(1));
		assertEquals("com.h6.off+ com.h6.on-", rows(list));
	}

	@Test
	public void clearAllAsksAndDisablesEveryEnabledOneOnlyWithRoot() throws Exception {
		BatteryManagerStartupManager screen = launch("com.h6.two");
		ListView list = (ListView) screen.findViewById(R.id.appListView);

		// Without root the button only shows a toast and sends no command.
		DeviceRoot.root = false;
		screen.findViewById(R.id.clearButton).performClick();
		assertEquals("手机当前无root权限,请先获取root权限", ShadowToast.getTextOfLatestToast());
		assertTrue(DeviceShell.commands.isEmpty());

		DeviceRoot.root = true;
		screen.findViewById(R.id.clearButton).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定要禁止所有开机启动项吗?", shadowOf(ask).getMessage().toString());
		// Confirming disables only the enabled receivers, one command each in row order;
		// com.h6.off is left alone.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRankingTest.settle("com.ixmevex.BatteryManager.startupmanager.");
		assertEquals(Arrays.asList("pm disable 'com.h6.on/com.h6.on.Boot'", "pm disable 'com.h6.two/com.h6.two.Boot'"),
				DeviceShell.commands);
		assertEquals("com.h6.off- com.h6.on- com.h6.two-", rows(list));

		// nothing enabled: the button does nothing
		int dialogs = ShadowDialog.getShownDialogs().size();
		screen.findViewById(R.id.clearButton).performClick();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}
}
