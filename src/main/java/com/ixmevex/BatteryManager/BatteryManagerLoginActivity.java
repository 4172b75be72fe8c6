/*
 * Shows a full-screen splash, makes sure the battery settings service is running, and manages the
 * launcher shortcut before a two-second animation ends. onCreate queries up to three launcher
 * content providers in turn for a shortcut saved under either app title. A shortcut that is found
 * is renamed to the current app name; otherwise createShortcut broadcasts an install request.
 * Whether a request is sent also depends on the process-wide Globals.shortcutCreated flag and the
 * "hasShortCut" default preference. createShortcut sets both while the flag is false, so later
 * launches skip the request.
 */
package com.ixmevex.BatteryManager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import com.ixmevex.BatteryManager.service.BatterySettingService;
import com.ixmevex.BatteryManager.util.BatteryUtil;
import com.ixmevex.BatteryManager.util.Globals;

public class BatteryManagerLoginActivity extends Activity {
	SharedPreferences prefs;

	private static boolean shortcutAllowed = true;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; the platform throws if a window
		// feature is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.l_login);

		prefs = BatteryUtil.createPreference(this.getApplicationContext());

		View vLogin = findViewById(R.id.vLogin);
		// The service is started only when BatteryUtil reports it is not running, so reopening the
		// splash does not issue a second start.
		if (!BatteryUtil.isRuningService(this)) {
			this.startService(new Intent(this, BatterySettingService.class));
		}

		boolean shortcutMissing = true;

		String strName = getString(R.string.app_name).trim();

		Uri launcherUri = LauncherUris.PRIMARY;
		String strAppWidgetId[] = new String[1];
		ContentResolver contentResolver = this.getContentResolver();
		String colums[] = { "appWidgetId", "title" };
		// Both the English and the Chinese title are matched, so the query and the later rename
		// find a shortcut made under either name.
		String strTitle[] = { "BatteryManager", "省电专家" };
		String strCondition = "title=? OR title=?";

		// 依次尝试不同桌面的快捷方式数据
		Cursor shortcutCursor = contentResolver.query(launcherUri, colums,
				strCondition, strTitle, null);

		// A null cursor means the provider could not be queried, so the next URI is tried; an
		// empty but non-null cursor stops the fallback at that launcher.
		if (shortcutCursor == null) {
			launcherUri = LauncherUris.SECONDARY;

			shortcutCursor = contentResolver.query(launcherUri, colums,
					strCondition, strTitle, null);
		}

		if (shortcutCursor == null) {
			launcherUri = LauncherUris.TERTIARY;

			shortcutCursor = contentResolver.query(launcherUri, colums,
					strCondition, strTitle, null);
		}

		if (shortcutCursor != null) {
			shortcutCursor.moveToFirst();

			if (!shortcutCursor.isAfterLast()) { // 已有快捷方式时，把标题更新为应用名称
				// The widget id is only logged; the rename below selects by title, so every
				// matching row on that launcher gets strName, not just the first one.
				strAppWidgetId[0] = shortcutCursor
						.getString(shortcutCursor
								.getColumnIndex("appWidgetId"));
				
				ContentValues internalValues = new ContentValues();
				internalValues.put("title", strName);
				Log.i("appWidgetId", strAppWidgetId[0]);
				contentResolver.update(launcherUri, internalValues,
						"title=? OR title=? ", strTitle);

				shortcutMissing = false;
			}

			shortcutCursor.close();
		}

		if (!Globals.shortcutCreated) {
			if (shortcutCursor != null) {
				if (shortcutMissing) {
					createShortcut();
				}

				// This read comes after the possible createShortcut call above, which commits
				// "hasShortCut", so a shortcut just requested is not requested again in the same
				// pass.
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(this);

				String strHasShortCut = preferences.getString("hasShortCut",
						null);

				if (strHasShortCut == null && shortcutAllowed) {
					createShortcut();
				}
			} else {
				// With no launcher provider reachable there is no way to see existing shortcuts,
				// so only the stored preference decides whether to ask for one.
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(this);

				String strHasShortCut = preferences.getString("hasShortCut",
						null);

				if (strHasShortCut == null && shortcutAllowed) {
					createShortcut();
				}
			}
		}

		// Going from alpha 1.0 to 1.0 changes nothing on screen; the animation serves as a
		// two-second timer whose end goes to SplashAnimationListener.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 1.0f);
		alphaAnimation.setDuration(2000);
		vLogin.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new SplashAnimationListener(this));

	}

	/**
	 * Create shortcut on the user's desktop.
	 */
	private void createShortcut() {
		// Build the intent.
		Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

		// The shortcut is named with the same trimmed app name that onCreate writes into existing
		// shortcuts, so the renamed and newly created entries agree.
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name).trim());

		// A false "duplicate" extra asks the launcher not to add a second shortcut with the same
		// name.
		shortcutIntent.putExtra("duplicate", false);

		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The shortcut launches this activity, so opening the app from it passes through the same
		// splash and shortcut checks again.
		launchIntent.setComponent(new ComponentName(this, BatteryManagerLoginActivity.class));
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);

		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);

		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

		// action:com.android.launcher.action.INSTALL_SHORTCUT
		// extra: android.intent.extra.shortcut.NAME String
		// android.intent.extra.shortcut.ICON_RESOURCE ShortcutIconResource
		// android.intent.extra.shortcut.INTENT
		// duplicate:Boolean

		// 第一次创建时记下已创建快捷方式
		if (!Globals.shortcutCreated) {
			// The preference and the Globals flag are written before the broadcast goes out, and
			// only while the flag is still false.
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(BatteryManagerLoginActivity.this.getApplicationContext());
			SharedPreferences.Editor editor = preferences.edit();

			editor.putString("hasShortCut", "T");
			editor.commit();

			Globals.shortcutCreated = true;
		}

		this.sendBroadcast(shortcutIntent);
	}
}
