/*
 * Settings screen with three check boxes, stored under "showicon", "powerboot" and "share" (each
 * defaulting to true), and a 0–100 seek bar for "share_condition" (default 30). Every change is
 * committed to the BatteryUtil preferences right away. The "cleanApk" row opens a confirmation
 * dialog, and confirming it deletes the top-level .apk files in the "battery" folder on external
 * storage.
 */
package com.ixmevex.BatteryManager.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixmevex.BatteryManager.R;
import com.ixmevex.BatteryManager.util.BatteryUtil;
import com.ixmevex.BatteryManager.util.Constants;

import java.io.File;

public class MenuSettingsActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener,View.OnClickListener,SeekBar.OnSeekBarChangeListener,Constants{
	CheckBox showIconCheck,autoStartCheck,shareCheck;
	LinearLayout cleanApkTextView;
	SharedPreferences spf;

	SeekBar lowLevelShareSeekBar;
	TextView lowLevelTextView;
	int lowLevel;
	private final static int DLG_CLEAN_APKCACHE_CONFIRM = 1;
	/**
	 * File(parent, child) joins the external storage root and "/battery" into a single path.
	 */
	private File dir = new File(Environment.getExternalStorageDirectory()
			.getPath(), "/battery");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_settings);
		initView();
	}
	
	private void initView() {
		showIconCheck = (CheckBox) findViewById(R.id.check_showicon);
		autoStartCheck = (CheckBox) findViewById(R.id.check_autostart);
		cleanApkTextView = (LinearLayout)findViewById(R.id.cleanApk);	
		shareCheck = (CheckBox) findViewById(R.id.check_share);
		lowLevelShareSeekBar = (SeekBar) findViewById(R.id.seekBarLowLevelShare);
		lowLevelTextView = (TextView) findViewById(R.id.lowLevelShare);
		// The listeners are registered before the saved values are restored at the end of
		// initView. So setChecked fires onCheckedChanged whenever a saved value differs from the
		// layout's state, which re-commits the same value; for showicon it also shows or cancels
		// the notification icon.
		showIconCheck.setOnCheckedChangeListener(this);
		autoStartCheck.setOnCheckedChangeListener(this);
		shareCheck.setOnCheckedChangeListener(this);
		spf = BatteryUtil.createPreference(this);
		lowLevelShareSeekBar.setMax(100);
		lowLevel = spf.getInt("share_condition", 30);
		// The progress is restored before the seek bar listener is attached, so restoring it
		// triggers no commit. That is also why the label is set by hand on the next lines.
		lowLevelShareSeekBar.setProgress(lowLevel);
		lowLevelShareSeekBar.setOnSeekBarChangeListener(this);
		lowLevelTextView.setText(lowLevel+"%");
		cleanApkTextView.setOnClickListener(this);
		showIconCheck.setChecked(spf.getBoolean("showicon", true));
		autoStartCheck.setChecked(spf.getBoolean("powerboot", true));
		shareCheck.setChecked(spf.getBoolean("share", true));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cleanApk:
			// showDialog builds the dialog through onCreateDialog the first time and reuses the
			// same instance after that.
			showDialog(DLG_CLEAN_APKCACHE_CONFIRM);
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.check_showicon:
			if(showIconCheck.isChecked()){
				spf.edit().putBoolean("showicon", true).commit();
				// When the icon is enabled, the notification is posted at once with the current
				// battery level, not on the next battery update.
				BatteryUtil.notifyIcon(this, BatteryUtil.getNowLevel());
			}
			else{
				spf.edit().putBoolean("showicon", false).commit();
				BatteryUtil.cancelNotifyIcon(this);
			}
			break;
		case R.id.check_autostart:
			if(autoStartCheck.isChecked())
				spf.edit().putBoolean("powerboot", true).commit();
			else
				spf.edit().putBoolean("powerboot", false).commit();
			break;
		case R.id.check_share:
			if(shareCheck.isChecked())
			{
				spf.edit().putBoolean("share", true).commit();
				// Both branches also store the current seek bar value, so "share_condition" gets
				// written even if the slider was never moved.
				spf.edit().putInt("share_condition", lowLevel).commit();
			}
			else
			{
				spf.edit().putBoolean("share", false).commit();
				spf.edit().putInt("share_condition", lowLevel).commit();
			}
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DLG_CLEAN_APKCACHE_CONFIRM:
			AlertDialog.Builder builderapk = new AlertDialog.Builder(this);
			builderapk.setIcon(android.R.drawable.ic_dialog_alert);
			builderapk.setTitle(R.string.clean_download_content);
			builderapk.setMessage(R.string.clean_download_content_message);
			builderapk.setNegativeButton(android.R.string.cancel, null);
			builderapk.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deleteAPK(dir);
						}
					});
			dialog = builderapk.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Does nothing when the path is missing or is not a directory. Subfolders are not searched.
	 * The extension is taken from the last dot and compared case-insensitively: "tool.v2.APK"
	 * gives ".APK" and is deleted, while a file named "apk" has no dot and is kept. The result of
	 * each delete() call is not checked.
	 */
	private void deleteAPK(File file) {
		if (file.isDirectory()) {
			int deletedCount = 0;
			File[] files = file.listFiles();
			// listFiles() returns null when the directory cannot be read
			if (files == null) {
				return;
			}
			for (File fil : files) {
				String name = fil.getName();
				int i = name.lastIndexOf('.');
				if (i != -1) {
					if (name.substring(i).equalsIgnoreCase(".apk")) {
						fil.delete();
						deletedCount++;
					}
				}
			}
			return;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// This commits on every progress step, including while the user drags, so the commit in
		// onStopTrackingTouch just rewrites the last value.
		lowLevel = progress;
		lowLevelTextView.setText(String.valueOf(lowLevel)+"%");	
		spf.edit().putInt("share_condition", lowLevel).commit();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Touching the bar only refreshes the label; nothing is saved until the progress changes
		// or the touch ends.
		lowLevel = seekBar.getProgress();
		lowLevelTextView.setText(String.valueOf(lowLevel)+"%");
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		lowLevel = seekBar.getProgress();
		lowLevelTextView.setText(String.valueOf(lowLevel)+"%");	
		spf.edit().putInt("share_condition", lowLevel).commit();
	}


}
