/*
 * Exercises the options menus of the maintenance screen and the main screen, the back key and the
 * bottom navigation bar under Robolectric. pick clicks a menu item, drains the main looper and
 * returns the newest dialog; okCloses presses the positive button and checks that the dialog is
 * gone. assertHelp, assertShare and assertFeedbackOpened hold the checks shared by both menus.
 * Each asserts on the next started activity or on the log, so it must run right after the click
 * that triggers it.
 */
package com.ixmevex.BatteryManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.ixmevex.BatteryManager.recommend.BatteryRecommendActivity;
import com.ixmevex.BatteryManager.settings.BatteryModeActivity;
import com.ixmevex.BatteryManager.settings.MenuSettingsActivity;

import java.io.File;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The screen menu, back key and bottom bar, and the main menu; update checks are tested elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

	private static AlertDialog pick(Activity screen, int item) {
		shadowOf(screen).clickMenuItem(item);
		// Idling the main looper runs the work the click posted, so a dialog shown that way exists
		// before getLatestDialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void okCloses(AlertDialog dialog) {
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	/** The help page is copied out of res/raw and the dialog's web view loads the copy. */
	private static void assertHelp(Activity screen, AlertDialog dialog, int webId) {
		assertEquals(screen.getString(R.string.help), shadowOf(dialog).getTitle().toString());
		// The copy sits under help.html in the app's files directory; a non-empty length shows the
		// raw resource was written out.
		File page = new File(screen.getFilesDir(), "help.html");
		assertTrue(page.length() > 0);
		WebView web = (WebView) dialog.findViewById(webId);
		// The web view must load the copied file through a file URL built from its absolute path.
		assertEquals("file://" + page.getAbsolutePath(), shadowOf(web).getLastLoadedUrl());
		okCloses(dialog);
	}

	private static void assertShare(Activity screen, String title) {
		// This consumes the next started activity, so the share check must follow its menu click
		// with no other activity start in between.
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// Only the start of the shared text is checked.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("省电专家是一款专业的省电工具"));
	}

	private static void assertFeedbackOpened() {
		// Opening feedback is detected only through the first log entry under the
		// UMFeedbackService tag.
		assertEquals("openUmengFeedbackSDK", ShadowLog.getLogsForTag("UMFeedbackService").get(0).msg);
	}

	@Test
	public void screenMenuOpensSettingsHelpFeedbackShareAboutAndQuits() {
		Activity screen = Robolectric.buildActivity(BatteryMaintenanceActivity.class).setup().get();

		shadowOf(screen).clickMenuItem(R.id.main_menu_setting);
		assertEquals(MenuSettingsActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertHelp(screen, pick(screen, R.id.main_menu_help), R.id.webview_web);
		shadowOf(screen).clickMenuItem(R.id.main_menu_feedback);
		assertFeedbackOpened();
		shadowOf(screen).clickMenuItem(R.id.main_menu_share);
		assertShare(screen, screen.getString(R.string.share_toFriends));
		AlertDialog about = pick(screen, R.id.main_menu_about);
		assertEquals(screen.getString(R.string.about), shadowOf(about).getTitle().toString());
		okCloses(about);

		AlertDialog quit = pick(screen, R.id.main_menu_quit);
		assertEquals(screen.getString(R.string.quit_message), shadowOf(quit).getMessage().toString());
		// The negative button dismisses the quit dialog and leaves the activity running.
		quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(quit.isShowing() || screen.isFinishing());
		// The back key brings back the same dialog instance the menu showed, so okCloses can reuse
		// quit; confirming it finishes the activity.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		okCloses(quit);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void bottomBarOpensTheOtherScreensButNotTheCurrentOne() {
		Activity screen = Robolectric.buildActivity(BatteryMaintenanceActivity.class).setup().get();
		// Tapping the bar entry for the current screen starts nothing and keeps the screen open.
		screen.findViewById(R.id.maintenance_layout).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(screen.isFinishing());

		int[] bar = { R.id.status_layout, R.id.set_layout, R.id.list_layout, R.id.recommand_layout };
		HashSet<String> opened = new HashSet<String>();
		for (int id : bar) {
			// Each other entry starts one activity, and each next-started intent is consumed per
			// click, so every tap adds exactly one class name.
			screen.findViewById(id).performClick();
			opened.add(shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
		// The screen finishes itself once it has switched away.
		assertTrue(screen.isFinishing());
		HashSet<String> expected = new HashSet<String>();
		for (Class<?> c : new Class<?>[] { BatteryManagerActivity.class, BatteryModeActivity.class,
				AppBatteryStatusActivity.class, BatteryRecommendActivity.class }) {
			expected.add(c.getName());
		}
		// The names are compared as sets, so the order of the bar entries does not matter, but the
		// four targets must all differ.
		assertEquals(expected, opened);
	}

	@Test
	public void mainMenuShowsVersionHelpAboutAndSharesAndOpensFeedback() {
		Activity main = Robolectric.buildActivity(BatteryManagerMainActivity.class).setup().get();
		// The version item shows a dialog whose message is the current-version string.
		AlertDialog version = pick(main, R.id.current_version_application);
		assertEquals(main.getString(R.string.dialog_current_version_application),
				shadowOf(version).getMessage().toString());
		okCloses(version);
		shadowOf(main).clickMenuItem(R.id.shareapp);
		assertShare(main, main.getString(R.string.sendgroup_chooser));
		shadowOf(main).clickMenuItem(R.id.feedback);
		assertFeedbackOpened();
		// The main screen's help dialog uses a different web view id from the maintenance
		// screen's.
		assertHelp(main, pick(main, R.id.help), R.id.wvDialogHelp);
		// The about dialog only has to show and then close with its positive button.
		okCloses(pick(main, R.id.about));
	}
}
