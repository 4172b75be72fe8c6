/*
 * Base activity for the app's screens. It notifies EnhancedAgent and MobclickAgent of creation,
 * resume and pause, seeds a default "condition" preference, builds the options menu and its
 * dialogs, and routes the five bottom-menu buttons between screens. Subclasses set menuNo so that
 * onClick relaunches every screen except the current one, finishing the old screen each time. The
 * update check is asynchronous: the update menu item registers a request with the shared
 * CacheManager, onCacheFetched fills updateList, and the showUpdate dialog then reads the first
 * entry of that list. The back key and the quit item both open a confirmation dialog that ends the
 * whole process.
 */
package com.ixmevex.BatteryManager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmevex.BatteryManager.cache.CacheManager;
import com.ixmevex.BatteryManager.cache.LoadingInfo;
import com.ixmevex.BatteryManager.cache.OnCacheHandler;
import com.ixmevex.BatteryManager.cache.ResType;
import com.ixmevex.BatteryManager.data.XMLError;
import com.ixmevex.BatteryManager.data.xml.EnhancedXMLData;
import com.ixmevex.BatteryManager.data.xml.XMLElement;
import com.ixmevex.BatteryManager.recommend.BatteryRecommendActivity;
import com.ixmevex.BatteryManager.settings.BatteryModeActivity;
import com.ixmevex.BatteryManager.settings.MenuSettingsActivity;
import com.ixmevex.BatteryManager.settings.ScreenUtil;
import com.ixmevex.BatteryManager.util.BatteryUtil;
import com.ixmevex.BatteryManager.util.Constants;
import com.ixmevex.BatteryManager.util.DownloadUtil;
import com.eoemobile.api.EnhancedAgent;
import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;


public class BatteryManagerBaseActivity extends Activity implements View.OnClickListener,
		Constants, OnCacheHandler {
	/**
	 * Preferences from BatteryUtil.createPreference, used for every key this class reads and
	 * writes.
	 */
	SharedPreferences pre;
	/**
	 * Set only when dialog 6664 is built; the OK listener of that dialog reads the box's checked
	 * state.
	 */
	CheckBox checkBoxNeverShow;
	/**
	 * Filled by onCacheFetched with one map per update element, holding the keys versionCode,
	 * versionName, uri and content. The showUpdate dialog reads only index 0.
	 */
	ArrayList<HashMap<String, String>> updateList = new ArrayList<HashMap<String, String>>();
	int currentOffTimeout;
	/**
	 * Shared cache instance. The update menu item registers this activity with it, and onDestroy
	 * unregisters it.
	 */
	CacheManager manager;
	/**
	 * Identifies which bottom-menu screen the subclass is: 1 status, 2 mode settings, 3 app list,
	 * 4 recommend, 5 maintenance. The value 0 matches none of them, so every menu button
	 * navigates.
	 */
	public int menuNo = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = CacheManager.getInstance(this);

		pre = BatteryUtil.createPreference(this);

		EnhancedAgent.init(this);
		MobclickAgent.onError(this);
		// Writes the default "30" only when the key is missing or empty, so a stored value
		// survives later launches.
		if (TextUtils.isEmpty(pre.getString("condition", ""))) {
			pre.edit().putString("condition", "30").commit();
		}

	}

	protected void onResume() {
		super.onResume();
		EnhancedAgent.onResume(this);
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		EnhancedAgent.onPause(this);
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onDestroy() {
		// Drops this activity from the cache manager before the base teardown runs.
		manager.unregister(this);
		super.onDestroy();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean hasConsumed = false;

		// Only the key-down of back is consumed, and it opens the quit dialog; every other key
		// event, including the back key-up, goes through normal dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			showDialog(R.string.quit);

			hasConsumed = true;
		} else {
			hasConsumed = super.dispatchKeyEvent(event);
		}
		return hasConsumed;
	}

	
	/**
	 * Dialogs are keyed by the quit string id, the help and about menu ids, the showUpdate
	 * constant and 6664. showDialog builds each dialog once and reuses it until removeDialog
	 * discards it.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case R.string.quit:
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.quit);
			boolean mPm = pre.getBoolean("isopen", false);
			builder.setMessage(R.string.quit_message);
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ActivityManager activityMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
							// First looks up ActivityManager.forceStopPackage by reflection and
							// calls it on this package. If the method is missing or the call is
							// refused, the exception is ignored and the finally block still runs.
							try {
								Class activityClass = Class
										.forName("android.app.ActivityManager");
								Method methodForceStopPackage = activityClass
										.getMethod("forceStopPackage",
												String.class);
								methodForceStopPackage.invoke(activityMgr,
										getPackageName());
							} catch (Exception ex) {
								// falls back to restartPackage below
							} finally {
								// Always runs: calls restartPackage on this package, then
								// killProcess on this process's own pid, ignoring any failure.
								try {
									activityMgr
											.restartPackage(getPackageName());
									android.os.Process.killProcess(android.os.Process
											.myPid());
								} catch (Exception e) {
								}
							}
							// Reached only if the process survived the calls above.
							BatteryManagerBaseActivity.this.finish();
						}
					});
			return builder.create();

		case R.id.main_menu_help:
			builder.setTitle(R.string.help);
			View vTotal = LayoutInflater.from(this).inflate(R.layout.webview,
					null);
			WebView web = (WebView) vTotal.findViewById(R.id.webview_web);
			// The raw help resource is first copied to help.html in the internal files directory.
			// The WebView loads that file URL only if the copy succeeded; otherwise the dialog
			// shows an empty view.
			if (loadHtmlFile(this, "help.html", R.raw.help)) {
				web.loadUrl(Uri.parse(
						"file://" + this.getFilesDir().getAbsolutePath()
								+ "/help.html").toString());
			}
			builder.setView(vTotal);
			builder.setPositiveButton(android.R.string.ok,
					null);
			return builder.create();
		case R.id.main_menu_about:
			builder.setTitle(R.string.about);
			vTotal = LayoutInflater.from(this).inflate(
					R.layout.battery_dailog, null);

			builder.setView(vTotal);
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Dismissing rather than removing keeps the built dialog for the next
							// showDialog.
							BatteryManagerBaseActivity.this
									.dismissDialog(R.id.main_menu_about);
						}
					});
			return builder.create();

		// Built only after onCacheFetched has filled updateList, because the message and the
		// download uri come from its first entry.
		case showUpdate:

			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.update);
			builder.setMessage(updateList.get(0).get("content"));
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							DownloadUtil.doRequest(
									BatteryManagerBaseActivity.this,
									getResources().getString(R.string.app_name),
									updateList.get(0).get("uri"), 1);
						}
					});
			return builder.create();

		// Dialog 6664 asks to stop the background service. OK stores the never-show choice, clears
		// isopen and stops the POWERBOOT service.
		case 6664:

			builder.setTitle(R.string.help);
			vTotal = LayoutInflater.from(this).inflate(
					R.layout.activity_about, null);
			TextView desTextView = (TextView) vTotal
					.findViewById(R.id.description);
			desTextView.setText(getResources().getString(R.string.i_text11));
			checkBoxNeverShow = (CheckBox) vTotal
					.findViewById(R.id.checkbox_never_show);
			checkBoxNeverShow.setText(getResources().getString(R.string.i_text12));
			builder.setView(vTotal);
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							pre.edit()
									.putBoolean("never",
											checkBoxNeverShow.isChecked())
									.commit();
							pre.edit().putBoolean("isopen", false).commit();

							// setPackage ties the service intent to this app; Android 5.0 and
							// later reject implicit service intents.
							stopService(new Intent(
									"com.deandroid.BatteryManager.POWERBOOT").setPackage(getPackageName()));

							BatteryManagerBaseActivity.this
									.dismissDialog(6664);
						}
					});
			return builder.create();

		}
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu is fully handled here, and the method returns true for every item, including
		// ids not listed.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.main_menu_setting:
			startActivity(new Intent(this, MenuSettingsActivity.class));
			break;
		case R.id.main_menu_help:
			showDialog(R.id.main_menu_help);
			break;
		case R.id.main_menu_feedback:
			sendFeedback();
			break;
		case R.id.main_menu_update:
			String packageName = getPackageName();
			// The request for WebDefine.CHECK_UPDATE carries this package name. Its result arrives
			// later in onCacheFetched or onCacheFailed under the showUpdate id.
			LoadingInfo info = new LoadingInfo(ResType.xml,
					WebDefine.CHECK_UPDATE, 1, null,
					null);
			info.setMpackageName(packageName);
			manager.register(showUpdate, info, this);
			break;
		case R.id.main_menu_quit:
			showDialog(R.string.quit);
			break;
		case R.id.main_menu_share:
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT,
					"省电专家是一款专业的省电工具，能大幅度的延长电池的使用时间。下载地址是：http://download.eoemarket.com/app?id=33387");
			String message = getResources().getString(R.string.share_toFriends);
			startActivity(Intent.createChooser(intent, message));
			break;
		case R.id.main_menu_about:
			showDialog(R.id.main_menu_about);
			break;
		default:
			break;
		}
		return true;
	}

	public void exit(Context s) {

	}

	private void sendFeedback() {
		UMFeedbackService.openUmengFeedbackSDK(this);
	}

	/**
	 * Copies a raw resource in 1024-byte chunks into the files directory under fileName, deleting
	 * any older copy first. Returns true only when the whole copy finished; any exception is
	 * logged and yields false.
	 */
	public boolean loadHtmlFile(Context cnt, String fileName, int fileId) {
		boolean result = false;
		try {
			File file = new File(cnt.getFilesDir().getAbsolutePath() + "/"
					+ fileName);
			if (file.exists())
				file.delete();
			FileOutputStream fos = cnt.openFileOutput(fileName,
					Context.MODE_WORLD_READABLE);
			InputStream is = cnt.getResources().openRawResource(fileId);
			byte[] buff = new byte[1024];
			int count;
			while ((count = is.read(buff)) != -1) {
				fos.write(buff, 0, count);
			}
			is.close();
			fos.close();
			result = true;
		} catch (FileNotFoundException fnfe) {
			Log.e("battery", "loadHtmlFile : " + fileName + " : "
					+ fnfe.getMessage());
		} catch (IOException ioe) {
			Log.e("battery", "loadHtmlFile : " + fileName + " : "
					+ ioe.getMessage());
		} catch (Exception e) {
			Log.e("battery", "loadHtmlFile : " + fileName + " : "
					+ e.getMessage());
		}
		return result;
	}

	/**
	 * Returns this package's versionCode from the PackageManager, or 0 if the package lookup
	 * fails.
	 */
	public int getVersionCode(Context cnt) {
		int verCode = 0;
		try {
			ApplicationInfo ai = cnt.getApplicationInfo();
			PackageInfo pi = cnt.getPackageManager().getPackageInfo(
					ai.packageName, 0);
			if (pi != null) {
				verCode = pi.versionCode;
			}
		} catch (PackageManager.NameNotFoundException pnfe) {
			Log.e("eoe", "MarketMethod : getVersionCode : " + pnfe.getMessage());
		}
		return verCode;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		int viewID = v.getId();
		// The first two ids open mode screens without finishing this one. Each of the five menu
		// ids opens its screen and finishes this one, unless menuNo shows that it is already the
		// current screen.
		switch (viewID) {
		case R.id.runStatus:
			intent.setClass(this, SelectModeActivity.class);
			startActivity(intent);
			break;
		case R.id.runStatus2:
			intent.setClass(this, IntellModeActivity.class);
			startActivity(intent);
			break;
		case R.id.status_layout:
			if (menuNo!=1) {
				intent.setClass(this, BatteryManagerActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.set_layout:
			if (menuNo!=2) {
				intent.setClass(this, BatteryModeActivity.class);
				startActivity(intent);
				finish();
				
			}
			
			break;
		case R.id.list_layout:
			if (menuNo!=3) {
				intent.setClass(this, AppBatteryStatusActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.recommand_layout:
			if (menuNo!=4) {
				intent.setClass(this, BatteryRecommendActivity.class);
				startActivity(intent);
				finish();
			}
			
			break;
		case R.id.maintenance_layout:
			if (menuNo!=5) {
				intent.setClass(this, BatteryMaintenanceActivity.class);
				startActivity(intent);
				finish();
			}
			
			break;
		default:
			break;
		}

	}


	@Override
	public void onCacheFetched(int notifyID, LoadingInfo taskInfo, Object result) {
		switch (notifyID) {
		case showUpdate:

			// Cleared first so the list reflects only the latest response.
			updateList.clear();
			EnhancedXMLData data = (EnhancedXMLData) result;
			ArrayList<XMLElement> list = data.getElementByName("update");
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				XMLElement element = list.get(i);
				map.put("versionCode", element.getPropByName("versionCode"));
				map.put("versionName", element.getPropByName("versionName"));
				// Accepts either a uri or a url attribute and prefers uri. For example, an element
				// with only a url attribute stores that value under the key uri, which the update
				// dialog then downloads.
				if (element.getPropByName("uri") == null) {
					map.put("uri", element.getPropByName("url"));
				} else {
					map.put("uri", element.getPropByName("uri"));
				}
				map.put("content", element.mContent);
				updateList.add(map);
			}

			checkForUpdate(updateList);

			break;

		default:
			break;
		}
	}

	public void checkForUpdate(ArrayList<HashMap<String, String>> list) {

		// A null or empty list means the response held no update element, which is reported as
		// already having the newest version.
		if (null == list || list.size() <= 0) {
			Toast.makeText(
					BatteryManagerBaseActivity.this,
					getResources().getString(R.string.message_newest_version),
					Toast.LENGTH_LONG).show();
		} else {
			// built anew from this result, not reused from an earlier check
			removeDialog(showUpdate);
			showDialog(showUpdate);
		}
	}

	@Override
	public void onCacheFailed(int notifyID, LoadingInfo taskInfo, XMLError error) {
		// Every failure, whatever the request id, shows the same request-failed toast.
		Toast.makeText(this,
				getResources().getString(R.string.message_request_failed),
				Toast.LENGTH_LONG).show();

	}
	/**
	 * Records the current device settings in preferences: wifi, GPS and auto-sync flags, the
	 * bluetooth flag, the screen-off timeout, and either the auto-brightness flag or the manual
	 * brightness level. It then sets running to true.
	 */
	private void saveStatus() {

		boolean wifiEnabled = BatteryUtil.isWifiEnabled(this);
		if (wifiEnabled) {
			pre.edit().putBoolean("wifi_flag", true).commit();
		} else {
			pre.edit().putBoolean("wifi_flag", false).commit();
		}

		boolean isGpsEabled = BatteryUtil.isGpsEnabled(this);
		if (isGpsEabled) {
			pre.edit().putBoolean("gps_flag", true).commit();
		} else {
			pre.edit().putBoolean("gps_flag", false).commit();
		}

		boolean isAutoSync = BatteryUtil.isSyncAutomatically();
		if (isAutoSync) {
			pre.edit().putBoolean("syn_flag", true).commit();
		} else {
			pre.edit().putBoolean("syn_flag", false).commit();
		}
		// The bluetooth flag is written only when an adapter is returned; without one, the
		// previously stored value stays.
		BluetoothAdapter bluetooth = BatteryUtil.isBluetoothExit();
		if (bluetooth != null) {
			boolean isBluetoothEnabled = BatteryUtil
					.isBluetoothEnabled(bluetooth);
			if (isBluetoothEnabled) {
				pre.edit().putBoolean("bluetooth_flag", true).commit();
			} else {
				pre.edit().putBoolean("bluetooth_flag", false).commit();
			}

		}
		currentOffTimeout = ScreenUtil.getScreenOffTimeout(getContentResolver());
		pre.edit().putInt("current_screentime", currentOffTimeout).commit();

		boolean auto = ScreenUtil.isAutoBrightness(this.getContentResolver());
		// With auto brightness on, only the flag is stored and current_brightness keeps its old
		// value. This method never sets AutoBrightness_flag back to false.
		if (auto) {
			pre.edit().putBoolean("AutoBrightness_flag", true).commit();

		} else {
			int sbrightness = ScreenUtil.getScreenBrightness(this);
			pre.edit().putInt("current_brightness", sbrightness).commit();
		}
		pre.edit().putBoolean("running", true).commit();
	}


}
