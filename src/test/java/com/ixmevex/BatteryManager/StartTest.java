/*
 * Tests the launch flow and the first screens: the splash activity starts the battery service and
 * sends a home-screen shortcut, then after a delay opens the intro on first run or the main screen
 * later. The delay is covered by advancing the main looper clock 2100 ms with idleFor, which runs
 * the splash's posted task. Running the intro clears its first-run preference, so the same test
 * can launch again and reach the main screen; the other tests check the intro's page dots and back
 * key and the main tab bar's tabs and pressed backgrounds.
 */
package com.ixmevex.BatteryManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import com.ixmevex.BatteryManager.service.BatterySettingService;
import com.ixmevex.BatteryManager.util.BatteryUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static int drawableId(android.graphics.drawable.Drawable d) {
		// Resource id a drawable was created from, so backgrounds and icons compare with
		// R.drawable ids.
		return shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void launchStartsServiceShortcutAndIntroOnFirstRunThenMainScreen() {
		// Only create() here: the service start and shortcut broadcast both happen during
		// creation, before the screen is shown.
		ActivityController<BatteryManagerLoginActivity> controller = Robolectric.buildActivity(BatteryManagerLoginActivity.class).create();
		Activity splash = controller.get();
		assertEquals(BatterySettingService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent shortcut = null;
		// Keeps the last INSTALL_SHORTCUT broadcast among everything the application sent.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction()))
				shortcut = sent;
		}
		// a tap on the shortcut opens this screen
		Intent tap = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// The shortcut's tap intent must resolve back to the splash activity.
		assertEquals(BatteryManagerLoginActivity.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
		// Nothing is opened before the delay has passed.
		assertNull(shadowOf(splash).getNextStartedActivity());
		controller.start().resume().visible();
		// Advancing 2100 ms runs the delayed task that picks the next screen and finishes the
		// splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(IntroActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Running the intro clears intro_flag, which sends the next launch to the main screen
		// instead.
		Robolectric.buildActivity(IntroActivity.class).setup();
		shadowOf(app).clearStartedServices();
		// Marked as running so the second launch must skip starting the service.
		ServicesReceiversTest.setRunning(app, BatterySettingService.class);
		splash = Robolectric.buildActivity(BatteryManagerLoginActivity.class).setup().get();
		assertNull(shadowOf(app).getNextStartedService());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(BatteryManagerMainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void introEnlargesTheSelectedPagesDotAndBackOpensMainScreen() {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		assertFalse(BatteryUtil.createPreference(app).getBoolean("intro_flag", true));
		Gallery gallery = (Gallery) intro.findViewById(R.id.pageGallery);
		// The gallery has four pages, one per dot.
		assertEquals(4, gallery.getAdapter().getCount());
		// Selecting index 2 must enlarge the third dot and shrink the first.
		gallery.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.dot_big, drawableId(((ImageView) intro.findViewById(R.id.dotThird)).getDrawable()));
		assertEquals(R.drawable.dot_small, drawableId(((ImageView) intro.findViewById(R.id.dotFirst)).getDrawable()));

		// Back in the intro finishes it and opens the main screen rather than just closing.
		intro.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(intro.isFinishing());
		assertEquals(BatteryManagerMainActivity.class.getName(),
				shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainTabBarShowsEachTabAndMarksOnlyItselfPressed() {
		BatteryManagerMainActivity main = Robolectric.buildActivity(BatteryManagerMainActivity.class).setup().get();
		// The four arrays are index-aligned: tab view, tab tag, tab screen class and that tab's
		// pressed background.
		int[] tabs = { R.id.LLTabManager, R.id.LLTabMode, R.id.LLTabStatus, R.id.LLTabSetting };
		String[] tags = { "TB_MANAGER", "TB_MODE", "TB_STATUS", "TB_SETTING" };
		Class<?>[] screens = { BatteryManagerActivity.class, com.ixmevex.BatteryManager.settings.BatteryModeActivity.class,
				AppBatteryStatusActivity.class, com.ixmevex.BatteryManager.settings.MenuSettingsActivity.class };
		int[] pressed = { R.drawable.nav_tab_left_press_bg, R.drawable.nav_tab_mid_press_bg,
				R.drawable.nav_tab_mid2_press_bg, R.drawable.nav_tab_right_press_bg };
		// Clicked last to first, so the first tab is reached after another tab is already showing.
		for (int i = tabs.length - 1; i >= 0; i--) {
			main.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(tags[i], main.getTabHost().getCurrentTabTag());
			// the host's TabHost keeps each tab's intent; the tab's screen is started from it
			Intent content = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(
					((ShadowTabHost) Shadow.extract(main.getTabHost())).getCurrentTabSpec())).getContentAsIntent();
			assertEquals(screens[i], Robolectric.buildActivity(screens[i].asSubclass(Activity.class), content).setup().get().getClass());
			// After each click only the clicked tab has its pressed background; every other tab
			// must differ from its own pressed drawable.
			for (int j = 0; j < tabs.length; j++) {
				int bg = drawableId(((LinearLayout) main.findViewById(tabs[j])).getBackground());
				assertEquals(i == j, bg == pressed[j]);
			}
		}
		// Back on the main screen finishes it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
