/*
 * Hosts the app's four screens as tabs and handles the options menu. onCreate adds one tab per
 * child activity under a fixed tag and wires four LinearLayouts as a custom tab bar. onClick swaps
 * their pressed and normal backgrounds and switches tabs by those same tags. Menu items open
 * managed dialogs through showDialog and onCreateDialog, share a text, open feedback, or register
 * an update check with the shared CacheManager. The check's reply arrives in onCacheFetched, which
 * fills updateList; the update dialog's message and its OK listener both read the first entry of
 * that list.
 */
package com.ixmevex.BatteryManager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.feedback.UMFeedbackService;
import com.ixmevex.BatteryManager.cache.CacheManager;
import com.ixmevex.BatteryManager.cache.LoadingInfo;
import com.ixmevex.BatteryManager.cache.OnCacheHandler;
import com.ixmevex.BatteryManager.cache.ResType;
import com.ixmevex.BatteryManager.data.XMLError;
import com.ixmevex.BatteryManager.data.xml.EnhancedXMLData;
import com.ixmevex.BatteryManager.data.xml.XMLElement;
import com.ixmevex.BatteryManager.settings.BatteryModeActivity;
import com.ixmevex.BatteryManager.settings.MenuSettingsActivity;
import com.ixmevex.BatteryManager.util.BatteryUtil;
import com.ixmevex.BatteryManager.util.Constants;
import com.ixmevex.BatteryManager.util.DownloadUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class BatteryManagerMainActivity extends TabActivity implements View.OnClickListener, OnCacheHandler {
	TabHost tabHost;

	LinearLayout managerTab;
	LinearLayout modeTab;
	LinearLayout statusTab;
	LinearLayout settingTab;
	SharedPreferences prefs;
	/**
	 * Assigned when dialog 6664 is built and read by TipDialogListener on OK; it stays null until
	 * that dialog has been created once.
	 */
	CheckBox reminderCheckBox;

	/**
	 * Shared instance from CacheManager.getInstance; this activity registers on it from the menu
	 * and unregisters in onDestroy.
	 */
	CacheManager updateManager;
	/**
	 * One HashMap per update item, rebuilt on every showUpdate result; the update dialog reads only the
	 * first entry.
	 */
	ArrayList<HashMap<String, String>> updateList = new ArrayList<HashMap<String, String>>();

	/**
	 * Turns the parsed XML reply into updateList; callbacks with any other request id are ignored.
	 * Example: a reply with two update elements, the first carrying a url attribute but no uri,
	 * gives two maps, and the first map's "uri" holds that url value.
	 */
	@Override
	public final void onCacheFetched(int requestId, LoadingInfo request, Object result) {
		switch (requestId) {
			// showUpdate is both the request id sent from the menu and the dialog id for the update
			// prompt.
			case Constants.showUpdate :
				// The list is cleared first so entries from an earlier check never mix with this
				// reply.
				updateList.clear();

				EnhancedXMLData serverResponse = (EnhancedXMLData) result;

				ArrayList<XMLElement> appUpdates = serverResponse.getElementByName("update");

				for (int i = 0; i < appUpdates.size(); i++) {
					HashMap<String, String> hashMap = new HashMap<String, String>();

					XMLElement appUpdate = appUpdates.get(i);

					hashMap.put("versionCode", appUpdate.getPropByName("versionCode"));
					hashMap.put("versionName", appUpdate.getPropByName("versionName"));

					// The "url" attribute is the fallback when "uri" is absent; if both are
					// missing the map stores null under "uri".
					if (appUpdate.getPropByName("uri") == null) {
						hashMap.put("uri", appUpdate.getPropByName("url"));
					} else {
						hashMap.put("uri", appUpdate.getPropByName("uri"));
					}

					// The element's text content becomes the update dialog's message.
					hashMap.put("content", appUpdate.mContent);

					updateList.add(hashMap);
				}

				// 显示更新对话框
				if (updateList == null || updateList.size() <= 0) {
					// A reply with no update elements is taken to mean the installed version is
					// current.
					Toast.makeText(this, getResources().getString(R.string.app_isnew), Toast.LENGTH_LONG).show();
				} else {
					// The dialog is removed first, so onCreateDialog builds it with this result's
					// message rather than reusing the one from an earlier check.
					removeDialog(Constants.showUpdate);
					showDialog(Constants.showUpdate);
				}
				break;
			default :
				break;
		}
	}

	/**
	 * Every failed request gets the same toast whatever its id or error, and updateList keeps its
	 * previous contents.
	 */
	@Override
	public final void onCacheFailed(int requestId, LoadingInfo request, XMLError error) {
		Toast.makeText(this, getResources().getString(R.string.message_request_failed), Toast.LENGTH_LONG).show();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView adds content.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.l_manager);
		updateManager = CacheManager.getInstance(this);

		tabHost = this.getTabHost();

		// The tag passed here is the one onClick hands to setCurrentTabByTag; renaming it requires
		// changing both places.
		TabHost.TabSpec managerTabSpec = tabHost.newTabSpec("TB_MANAGER").setIndicator("TB_MANAGER").setContent(new Intent(this, BatteryManagerActivity.class)); 
		tabHost.addTab(managerTabSpec);

		TabHost.TabSpec modeTabSpec = tabHost.newTabSpec("TB_MODE").setIndicator("TB_MODE").setContent(new Intent(this, BatteryModeActivity.class)); 
		tabHost.addTab(modeTabSpec);

		TabHost.TabSpec statusTabSpec = tabHost.newTabSpec("TB_STATUS").setIndicator("TB_STATUS").setContent(new Intent(this, AppBatteryStatusActivity.class)); 
		tabHost.addTab(statusTabSpec);

		TabHost.TabSpec settingTabSpec = tabHost.newTabSpec("TB_SETTING").setIndicator("TB_SETTING").setContent(new Intent(this, MenuSettingsActivity.class)); 
		tabHost.addTab(settingTabSpec);

		managerTab = (LinearLayout) findViewById(R.id.LLTabManager);
		modeTab = (LinearLayout) findViewById(R.id.LLTabMode);
		statusTab = (LinearLayout) findViewById(R.id.LLTabStatus);
		settingTab = (LinearLayout) findViewById(R.id.LLTabSetting);

		// The manager background starts pressed because the first tab added is the one TabHost
		// shows first.
		managerTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_tab_left_press_bg));
		modeTab.setBackgroundDrawable(getResources().getDrawable(
		R.drawable.nav_tab_mid_normal_bg));
		statusTab.setBackgroundDrawable(getResources().getDrawable(
		R.drawable.nav_tab_mid2_normal_bg));
		settingTab.setBackgroundDrawable(getResources().getDrawable(
		R.drawable.nav_tab_right_normal_bg));

		managerTab.setOnClickListener(this);
		modeTab.setOnClickListener(this);
		statusTab.setOnClickListener(this);
		settingTab.setOnClickListener(this);
	}

	// 按返回键时直接结束当前界面
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed on key-down: the activity finishes and true is returned without normal
		// dispatch, so the hosted tab activity never receives it. The key-up and every other key
		// go through super.
		boolean flag = true;

		if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
		} else {
			flag = super.dispatchKeyEvent(event);
		}

		return flag;
	}

	@Override
	public void onClick(View v) {
		// Each case sets exactly one background to pressed and the other three to normal, in bar
		// order left, mid, mid2, right, then selects the tab by tag. Any other view id changes
		// nothing.
		switch (v.getId()) {
			case R.id.LLTabManager :
				managerTab.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.nav_tab_left_press_bg));
				modeTab.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.nav_tab_mid_normal_bg));
				statusTab.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.nav_tab_mid2_normal_bg));
				settingTab.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.nav_tab_right_normal_bg));
				tabHost.setCurrentTabByTag("TB_MANAGER");
				break;
			case R.id.LLTabMode :
				managerTab.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.nav_tab_left_normal_bg));
				modeTab.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.nav_tab_mid_press_bg));
				statusTab.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.nav_tab_mid2_normal_bg));
				settingTab.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.nav_tab_right_normal_bg));
				tabHost.setCurrentTabByTag("TB_MODE");
				break;
			case R.id.LLTabStatus :
				managerTab.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.nav_tab_left_normal_bg));
				modeTab.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.nav_tab_mid_normal_bg));
				statusTab.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.nav_tab_mid2_press_bg));
				settingTab.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.nav_tab_right_normal_bg));
				tabHost.setCurrentTabByTag("TB_STATUS");
				break;
			case R.id.LLTabSetting :
				managerTab.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.nav_tab_left_normal_bg));
				modeTab.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.nav_tab_mid_normal_bg));
				statusTab.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.nav_tab_mid2_normal_bg));
				settingTab.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.nav_tab_right_press_bg));
				tabHost.setCurrentTabByTag("TB_SETTING");
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.m_option, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The result from super is ignored; returning true marks every item as handled, including
		// ids with no case.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case R.id.current_version_application :
				// The string resource id also serves as the dialog id; onCreateDialog has a case
				// for the same value.
				showDialog(R.string.current_version_application);
				break;
			case R.id.shareapp :
				// 分享应用
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, "省电专家是一款专业的省电工具，能大幅度的延长电池的使用时间。下载地址是：http://download.eoemarket.com/app?id=33387");
				// The text goes through a chooser, so the user picks the receiving app each time.
				startActivity(Intent.createChooser(intent, getResources().getString(R.string.sendgroup_chooser)));
				break;
			case R.id.download_update_application :
				// 检查新版本
				String packageName = getPackageName();
				// Request id showUpdate routes the response to onCacheFetched; the package name is the
				// only parameter.
				LoadingInfo serverRequest = new LoadingInfo(ResType.xml, WebDefine.CHECK_UPDATE, 1, null, null);
				serverRequest.setMpackageName(packageName);
				// This activity is passed as the handler, so the reply comes back through
				// onCacheFetched, or onCacheFailed on error.
				updateManager.register(Constants.showUpdate, serverRequest, this);
				break;
			case R.id.feedback :
				UMFeedbackService.openUmengFeedbackSDK(this);
				break;
			case R.id.help :
				showDialog(R.id.help);
				break;
			case R.id.about :
				showDialog(R.id.about);
				break;
			default :
		}
		return true;
	}

	/**
	 * The Activity caches each dialog built here by id and rebuilds it only after removeDialog.
	 * Content fixed at build time, such as the loaded help page or the update message, therefore
	 * reflects when the dialog was first created.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		switch (id) {
			case R.id.help :
				dialogBuilder.setTitle(R.string.dialog_help);
				View helpDialogView = LayoutInflater.from(this).inflate(
						R.layout.cv_help_dialog, null);

				WebView webViewHelp = (WebView) helpDialogView
						.findViewById(R.id.wvDialogHelp);

				if (copyRawResource(this, "help.html"))
					webViewHelp.loadUrl(Uri
							.parse("file://" + getFilesDir().getAbsolutePath()
									+ "/help.html").toString());

				dialogBuilder.setView(helpDialogView);
				dialogBuilder.setPositiveButton(android.R.string.ok, null);
				dialog = dialogBuilder.create();
				break;
			case R.id.about :
				dialogBuilder.setTitle(R.string.dialog_about_title);
				dialogBuilder.setView(LayoutInflater.from(this).inflate(
						R.layout.cv_about_dialog, null));
				dialogBuilder.setPositiveButton(android.R.string.ok,
						new AboutDialogListener(this));
				dialog = dialogBuilder.create();
				break;
			case R.string.current_version_application :
				// 设置对话框图标
				dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
				// 设置对话框标题
				dialogBuilder.setTitle(R.string.current_version_application);
				// 设置对话框消息
				dialogBuilder.setMessage(R.string.dialog_current_version_application);
				// 添加选择按钮并注册监听
				dialogBuilder.setNegativeButton(android.R.string.cancel, null);
				// OK only dismisses; the message is fixed resource text, not the version check
				// result.
				dialogBuilder.setPositiveButton(android.R.string.ok, new CurrentVersionDialogListener(this));

				// 创建对话框
				dialog = dialogBuilder.create();
				break;
			case Constants.showUpdate :
				// 设置对话框图标
				dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
				// 设置对话框标题
				dialogBuilder.setTitle(R.string.dialog_download_update);
				Log.i("down", "updateListSize is -->" + updateList.size());
				// Reached only after onCacheFetched found at least one update; get(0) throws on
				// an empty list.
				dialogBuilder.setMessage(updateList.get(0).get("content"));
				// 添加选择按钮并注册监听
				dialogBuilder.setNegativeButton(android.R.string.cancel, null);
				// OK passes the first entry's uri to DownloadUtil; cancel just closes the dialog.
				dialogBuilder.setPositiveButton(android.R.string.ok, new UpdateDialogListener(this));

				// 创建对话框
				dialog = dialogBuilder.create();
				break;
			// 6664 is a bare number used as the dialog id; TipDialogListener dismisses the same
			// number, so both must change together.
			case 6664 :
				dialogBuilder.setTitle(R.string.dialog_help);

				View setTipDialogView = LayoutInflater.from(this).inflate(
						R.layout.cv_option_dialog, null);
				TextView tvSetTipDialog = (TextView) setTipDialogView
						.findViewById(R.id.tvSetTipDialog);
				tvSetTipDialog.setText(getResources().getString(
						R.string.dialog_close_reset_tip1_message));
				// Kept in a field because the OK listener reads the checked state after the dialog
				// is shown; rebuilding the dialog replaces the reference.
				reminderCheckBox = (CheckBox) setTipDialogView
						.findViewById(R.id.cdSetTipDialog);
				reminderCheckBox.setText(getResources().getString(
						R.string.dialog_close_reset_tip2_next_close));

				dialogBuilder.setView(setTipDialogView);
				dialogBuilder.setNegativeButton(android.R.string.cancel, null);
				dialogBuilder.setPositiveButton(android.R.string.ok,
						new TipDialogListener(this));
				dialog = dialogBuilder.create();
				break;
			default :
				// Ids with no case go to the platform, whose default returns null.
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Copies R.raw.help into the app's files directory and reports whether the copy worked.
	 * fileName only sets the destination; the source is always the help resource. Any exception is
	 * logged with the file name and makes the result false, leaving whatever was already written.
	 */
	private static boolean copyRawResource(Context appContext, String fileName) {
		boolean bCopied = true;

		try {
			File f = new File(appContext.getFilesDir().getAbsolutePath() + "/" + fileName);

			// Any earlier copy is removed before writing, so the file matches the current raw
			// resource.
			if (f.exists())
				f.delete();

			// Both streams are closed however the copy ends.
			try (FileOutputStream fos = appContext.openFileOutput(fileName,
					Context.MODE_WORLD_READABLE);
					InputStream ins = appContext.getResources().openRawResource(
							R.raw.help)) {

				byte[] buffer = new byte[1024];

				int count;

				// Only count bytes are written on each pass, so a short last read is not padded; a
				// 2500-byte page is written as 1024, 1024 and 452 bytes.
				while ((count = ins.read(buffer)) != -1)
					fos.write(buffer, 0, count);
			}
		} catch (FileNotFoundException e) {
			Log.e("battery", "loadHtmlFile : " + fileName + " : " + e.getMessage());
			bCopied = false;
		} catch (IOException e) {
			Log.e("battery", "loadHtmlFile : " + fileName + " : " + e.getMessage());
			bCopied = false;
		} catch (Exception e) {
			Log.e("battery", "loadHtmlFile : " + fileName + " : " + e.getMessage());
			bCopied = false;
		}

		return bCopied;
	}

	@Override
	public void onDestroy() {
		// Unregisters from the shared CacheManager so this activity is no longer its listener
		// once destroyed.
		updateManager.unregister(this);
		super.onDestroy();
	}

	/**
	 * The dialog listeners are static classes that hold the activity explicitly; each dismisses by
	 * the same id that onCreateDialog was called with.
	 */
	static class AboutDialogListener implements DialogInterface.OnClickListener {
		private final BatteryManagerMainActivity activity;

		AboutDialogListener(BatteryManagerMainActivity activity) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			activity.dismissDialog(R.id.about);
		}
	}

	static class CurrentVersionDialogListener implements DialogInterface.OnClickListener {
		private final BatteryManagerMainActivity activity;

		CurrentVersionDialogListener(BatteryManagerMainActivity activity) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			activity.dismissDialog(R.string.current_version_application);
		}
	}

	/**
	 * updateList is read at click time, so this downloads from the first entry of the most recent
	 * result, passing the app name and the fixed argument 1.
	 */
	static class UpdateDialogListener implements DialogInterface.OnClickListener {
		private final BatteryManagerMainActivity activity;

		UpdateDialogListener(BatteryManagerMainActivity activity) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			DownloadUtil.doRequest(activity, activity.getResources().getString(R.string.app_name),
					activity.updateList.get(0).get("uri"), 1);
		}
	}

	/**
	 * Saves the checkbox state as "never", turns "isopen" off, stops the service for the POWERBOOT
	 * action, and closes dialog 6664.
	 */
	static class TipDialogListener implements DialogInterface.OnClickListener {
		private final BatteryManagerMainActivity activity;

		TipDialogListener(BatteryManagerMainActivity activity) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			SharedPreferences pre = BatteryUtil.createPreference(activity);
			// These are two separate edits, each committed synchronously, with "never" stored
			// before "isopen".
			pre.edit().putBoolean("never", activity.reminderCheckBox.isChecked()).commit();
			pre.edit().putBoolean("isopen", false).commit();
			// setPackage limits the stop request to services in this app's own package.
			activity.stopService(new Intent("com.deandroid.BatteryManager.POWERBOOT").setPackage(activity.getPackageName()));
			activity.dismissDialog(6664);
		}
	}
}
