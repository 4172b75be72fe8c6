/*
 * Preference screen built from R.xml.setting that acts on clicks for three keys. "autostart"
 * copies its check state into "powerboot" in the BatteryUtil preferences. "cleandownloadcontent"
 * asks for confirmation and then deletes the .apk files in the external "battery" folder.
 * "showicon" starts or stops the service bound to the POWERBOOT action.
 */
package com.ixmevex.BatteryManager.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.ixmevex.BatteryManager.R;
import com.ixmevex.BatteryManager.util.BatteryUtil;
import com.ixmevex.BatteryManager.util.Constants;

import java.io.File;

public class SettingAct extends PreferenceActivity implements Constants{
	SharedPreferences pre;

	private final static int DLG_CLEAN_APKCACHE_CONFIRM = 1;
	private File dir = new File(Environment.getExternalStorageDirectory()
			.getPath(), "/battery");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
		// pre is always null on a freshly created instance, so this always fetches the preferences
		// once per onCreate.
		if (pre == null) {
			pre = BatteryUtil.createPreference(this);
			
		}
	}
	
	/**
	 * Clicks on any other key fall through and still return true, which marks the click as
	 * handled.
	 */
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		String key = preference.getKey();
		if ("autostart".equals(key)) {
			CheckBoxPreference cb = (CheckBoxPreference) preference;
			boolean checked = cb.isChecked();
			if (checked) {
				pre.edit().putBoolean("powerboot", true).commit();
			} else {

				pre.edit().putBoolean("powerboot", false).commit();
			}
		} else if("cleandownloadcontent".equals(key)){
			showDialog(DLG_CLEAN_APKCACHE_CONFIRM);			
		} else if("showicon".equals(key)){
			CheckBoxPreference cb = (CheckBoxPreference) preference;
			boolean checked = cb.isChecked();
			if (checked) {
				// setPackage limits the intent to this app's own components; newer Android
				// releases reject implicit service intents. The showicon state is not written to
				// the BatteryUtil preferences here.
				startService(new Intent("com.deandroid.BatteryManager.POWERBOOT").setPackage(getPackageName()));				
			} else {
				stopService(new Intent("com.deandroid.BatteryManager.POWERBOOT").setPackage(getPackageName()));				
			}
		}
		return true;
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
	 * Behaves like the dialog action in MenuSettingsActivity: missing paths and non-directories
	 * are ignored, unreadable folders return early, and only top-level files whose extension after
	 * the last dot equals ".apk", in any case, are deleted.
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
}
