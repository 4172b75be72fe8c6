/*
 * A background service that listens for battery-change broadcasts and applies user preferences on
 * each one. When "intellFlag" is on and the level drops below "intellLevel", it switches to the
 * power mode chosen by "intellMode". It shows or clears the level notification according to
 * "showicon". It also shows or clears a share notification by "share" and "share_condition", and
 * records whether the share notification is off in "showShare". Destroying the service unregisters
 * the receiver, clears the level icon and stores "isopen" as false. processApp and restoreApp turn
 * radios, sync and screen settings off, and then back on from saved flags.
 */
package com.ixmevex.BatteryManager.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import com.ixmevex.BatteryManager.settings.ScreenUtil;
import com.ixmevex.BatteryManager.util.BatteryUtil;
import com.ixmevex.BatteryManager.util.Constants;

public class BatterySettingService extends Service implements Constants {
	
    /**
     * Holds only ACTION_BATTERY_CHANGED, which is added in onCreate. Both onCreate and onStart
     * register the receiver with it.
     */
    IntentFilter filter = new IntentFilter();
    /**
     * Assigned on each broadcast. processApp and restoreApp read it, so they need a broadcast to
     * have arrived first.
     */
    SharedPreferences pre;
	
	int intLevel;
	int intScale;
	int batteryV;
	int batteryT;
	int batteryStatus;
	int batteryTemp;
	int rate;
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service cannot be bound and runs only as a started service.
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// Battery changes are a sticky broadcast, so registering delivers the current state
		// straight away.
		registerReceiver(receiver, filter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		BatteryUtil.cancelNotifyIcon(this);
		final SharedPreferences pre = BatteryUtil.createPreference(this);
		pre.edit().putBoolean("isopen", false).commit();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		registerReceiver(receiver, filter);
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			//电量显示
			if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)){
				pre = BatteryUtil.createPreference(context);
				// The defaults are level 0 and scale 100 when the extras are missing. The
				// thresholds below compare the raw level, not a percentage of the scale.
				intLevel= intent.getIntExtra("level", 0);
				intScale=intent.getIntExtra("scale", 100);
				if(pre.getBoolean("intellFlag", false)) {
					// The comparison is strict, so level 29 triggers with the default threshold of
					// 30 but level 30 does not.
					if(intLevel < pre.getInt("intellLevel", 30)) {
						String mode = pre.getString("intellMode", "1");
						// "0" selects extreme, "1" (the default) selects strong, "2" selects
						// common, and any other value selects the user mode.
						if("0".equals(mode)) {
							BatteryUtil.setExtrem(BatterySettingService.this);
						} else if("1".equals(mode)) {
							BatteryUtil.setStrong(BatterySettingService.this);
						} else if("2".equals(mode)) {
							BatteryUtil.setCommon(BatterySettingService.this);
						} else {
							BatteryUtil.setUser(BatterySettingService.this);
						}
					}
				}
				if(pre.getBoolean("showicon", true)) {
					BatteryUtil.notifyIcon(BatterySettingService.this, intLevel);	
				} else {
					BatteryUtil.cancelNotifyIcon(BatterySettingService.this);
				}
				boolean shareflag = pre.getBoolean("share", true);
				if(shareflag) {
					// "showShare" is false while the share notification is shown. It is true
					// otherwise, including when sharing is turned off.
					if(intLevel < pre.getInt("share_condition", 30)) {
						BatteryUtil.notifyShare(BatterySettingService.this, intLevel);
						pre.edit().putBoolean("showShare", false).commit();
					} else {
						BatteryUtil.cancelNotifyIcon4share(BatterySettingService.this);
						pre.edit().putBoolean("showShare", true).commit();
					}
				} else {
					BatteryUtil.cancelNotifyIcon4share(BatterySettingService.this);
					pre.edit().putBoolean("showShare", true).commit();
				}
			}
		}
	};
	
	//关闭各项耗电功能(未使用)
	private void processApp() {
		if(BatteryUtil.isWifiEnabled(this)) {
			WifiManager mWifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			mWifiManager.setWifiEnabled(false);
		}	
		if(BatteryUtil.isGpsEnabled(this)) {
			BatteryUtil.toggleGPS(this);
		}
		if(BatteryUtil.isSyncAutomatically()) {
			ContentResolver.setMasterSyncAutomatically(false);
		}
		BluetoothAdapter mBT = null;
		try {
			// The lookup can throw. The exception is caught and logged, and Bluetooth is then left
			// unchanged.
			mBT = BatteryUtil.isBluetoothExit();
		} catch (Exception e) {
			Log.e("battery", "can't create handler inside thread that has not called Looper.prepare");
		}
		if(mBT != null) {
			if(BatteryUtil.isBluetoothEnabled(mBT)) {
				mBT.disable();
			}
		}
		if(pre.getBoolean("AutoBrightness_flag", false)) {
			ScreenUtil.stopAutoBrightness(getContentResolver());
		}
		// Sets the fixed values 10 for brightness and 15000 for the screen-off timeout.
		ScreenUtil.saveBrightness(getContentResolver(), 10);
		ScreenUtil.setScreenOffTimeout(getContentResolver(), 15000);
	}
	
	//按保存的状态恢复各项设置(未使用)
	private void restoreApp() {		
		if(pre.getBoolean("wifi_flag", false) && !BatteryUtil.isWifiEnabled(this)) {
			WifiManager mWifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			mWifiManager.setWifiEnabled(true);
		}
		if(pre.getBoolean("gps_flag", false) && !BatteryUtil.isGpsEnabled(this)) {
			BatteryUtil.toggleGPS(this);
		}
		if(pre.getBoolean("syn_flag", false) && !BatteryUtil.isSyncAutomatically()) {
			ContentResolver.setMasterSyncAutomatically(true);
		}
		try {
			BluetoothAdapter mBT = BatteryUtil.isBluetoothExit();
			if(mBT != null) {
				if(pre.getBoolean("bluetooth_flag", false)) {
					if(!BatteryUtil.isBluetoothEnabled(mBT)) {
						mBT.enable();
					}
				}
			}
		} catch (Exception e) {
			Log.e("battery", "can't create handler inside thread that has not called Looper.prepare");
		}
		if(pre.getBoolean("AutoBrightness_flag", false)) {
			ScreenUtil.startAutoBrightness(getContentResolver());
		} else {
			// A stored 0 means no value was saved, so brightness and timeout are then left as they
			// are.
			int brightness = pre.getInt("current_brightness", 0);
			if(brightness != 0) {
				ScreenUtil.saveBrightness(getContentResolver(), brightness);
			}
		}
		final int time = pre.getInt("current_screentime", 0);
		if(time != 0) {
			ScreenUtil.setScreenOffTimeout(getContentResolver(), time);
		}
	}
	
}
