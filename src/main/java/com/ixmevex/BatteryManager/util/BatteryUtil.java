/*
 * Collects static helpers for a battery-saving app: reading and switching device radios and
 * settings (Wi-Fi, GPS, Bluetooth, master sync, airplane mode, APN data, screen brightness and
 * timeout), posting and cancelling two status-bar notifications, sharing text and formatting byte
 * counts. Each of the four profile methods, setExtrem, setStrong, setCommon and setUser, starts
 * with offLine and then drives the same set of switches. The first three use fixed values, and
 * setUser reads its values from flags in the "battery_settings" preferences. The notification
 * methods record the level they show in the shared static lastLevel, which getNowLevel returns.
 * Each notification has a fixed id that its cancel method reuses, so posting again replaces the
 * earlier notification in place.
 */
package com.ixmevex.BatteryManager.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixmevex.BatteryManager.BatteryManagerActivity;
import com.ixmevex.BatteryManager.R;
import com.ixmevex.BatteryManager.settings.APNUtil;
import com.ixmevex.BatteryManager.settings.ScreenUtil;

import java.util.List;

public class BatteryUtil implements Constants {
	/**
	 * Holds the last battery level passed to notifyIcon or notifyShare, and stays 0 until either
	 * one runs; whichever of the two ran last decides the value.
	 */
	static int lastLevel = 0;

	//create preference of BatteryManager itself
    public static SharedPreferences createPreference(Context context) {
        // Holds the app's own flags. setUser reads wifi_flag, gps_flag, syn_flag, bluetooth_flag,
        // AutoBrightness_flag, gprs_flag, current_brightness and current_screentime from here, and
        // the fixed profiles read only syn_flag.
        return context.getSharedPreferences("battery_settings", Context.MODE_PRIVATE);
    }
    
    //create the default preference of the settings screen
    public static SharedPreferences createPreference4Set(Context context) {
    	// The name follows the package name plus "_preferences" pattern that PreferenceManager
    	// uses for default preferences, so values a settings screen writes can be read here
    	// directly.
    	return context.getSharedPreferences("com.ixmevex.BatteryManager_preferences", Context.MODE_PRIVATE);
    }
    
    //check the service is exist, true is yes, false is no
    public static boolean isRuningService(Context activity){
    	// Returns true as soon as any running service belongs to this app's package, whatever its
    	// class, and returns false when none is found.
    	ActivityManager activityManager=(ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
    	// The list is capped at 50 entries, so a service beyond the first 50 that the system
    	// reports is never seen.
    	List<ActivityManager.RunningServiceInfo> manList = activityManager.getRunningServices(50);
    	for(int i = 0; i < manList.size(); i++){
    		ComponentName cName = manList.get(i).service;
    		if(activity.getPackageName().equals(cName.getPackageName())){
    			return true;
    		}
    	}
		return false;
    }
    
    //check the service of the given class name is running
    public static boolean isServiceRunning(Context context, String className) {
    	// Matches the full class name exactly, so callers must pass a fully qualified name; a
    	// simple class name never matches, and the package is not compared. The same 50-entry cap
    	// applies here.
    	ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    	for (ActivityManager.RunningServiceInfo info : activityManager.getRunningServices(50)) {
    		if (className.equals(info.service.getClassName())) {
    			return true;
    		}
    	}
    	return false;
    }
    
    //check whether the wifi is enable
    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // A device without a Wi-Fi service yields null here, and the method then reports Wi-Fi as
        // disabled instead of throwing.
        return (wifiManager != null) ? wifiManager.isWifiEnabled() : false;
    }
    
    //check whether the GPS it enable
    public static boolean isGpsEnabled(Context context) {
        // The setting holds the allowed location providers as a comma-separated list of provider
        // names.
        String allowedProviders = 
            Settings.Secure.getString(context.getContentResolver(), 
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        
        // A null or empty list means no provider is allowed, so the result is false; otherwise a
        // plain substring test for "gps" decides.
        return !TextUtils.isEmpty(allowedProviders) ? allowedProviders.contains("gps") : false; 
    }
    
    /**
     * This method flips GPS and does not set a given state, so callers first test isGpsEnabled and
     * call it only when the state must change; a call made when GPS is already as wanted switches
     * it the wrong way.
     */
    public static void toggleGPS(Context context) {
        Intent gpsIntent = new Intent();
        // The intent names the system settings app's widget provider by its explicit class, so it
        // has an effect only where that component exists and accepts the broadcast.
        gpsIntent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
        gpsIntent.addCategory("android.intent.category.ALTERNATIVE");
        gpsIntent.setData(Uri.parse("custom:3"));
        try {
           // A cancelled PendingIntent is only printed, so the caller gets no sign that GPS did
           // not change.
           PendingIntent.getBroadcast(context, 0, gpsIntent, 0).send();
        } catch (PendingIntent.CanceledException e) {
           e.printStackTrace();
        }
    }
    
    //check whether the bluetooth is exist
    public static BluetoothAdapter isBluetoothExit() {
    	// Returns the default adapter, which is null on a device with no Bluetooth; the profile
    	// methods test for null before they use it.
    	BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    	return mBluetoothAdapter;
    }
    
    //check whether the bluetooth is enable
    public static boolean isBluetoothEnabled(BluetoothAdapter mBluetoothAdapter) {
    	// Treats null as off, so callers can pass the result of isBluetoothExit straight in.
    	if(null != mBluetoothAdapter) {
    		return mBluetoothAdapter.isEnabled();
    	} else {
    		return false;
    	}
    }
    
    //check whether the synchronization is automatically
    public static boolean isSyncAutomatically(){
    	// This is the single switch across all accounts, not sync for one account.
    	return ContentResolver.getMasterSyncAutomatically();
    }
    
    //notify icon to informed
    public static void notifyIcon(Context activity){
    	// Shows the ongoing notification with level 0. This also resets lastLevel to 0 and,
    	// through makeNotification, picks the level-0 icon.
    	notifyIcon(activity, 0);
    }
    
    //notice share the statue the battery
    public static void notifyShare(Context activity, int level) {
    	// The level is stored before anything else, so getNowLevel reports it even if posting
    	// fails later.
    	lastLevel = level;
		Notification notification = makeNotification4share(activity, level);
		// Auto-cancel removes this notification once the user taps it, unlike the ongoing one that
		// notifyIcon posts.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// The share intent carries a fixed message with the level spliced in before the percent
		// sign; level 15, for example, inserts "15".
		Intent intentShare = new Intent(Intent.ACTION_SEND);
		intentShare.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentShare.setType("text/plain");
		intentShare.putExtra(Intent.EXTRA_TEXT, "手机剩余电量只有" + String.valueOf(level) +
				"%了，等下就关机了，请相互告知 。@示例账号");
		String title = activity.getResources().getString(R.string.text_share_ways);

		// The chooser's extras are replaced, so the text tells this level, not the first one shared.
		PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, Intent.createChooser(intentShare, title),
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Uses a layout separate from the ongoing notification, with the low-battery icon and a
		// text built as low_share_1 + level + "%" + low_share_2.
		RemoteViews contentViews = new RemoteViews(activity.getPackageName(), R.layout.status_bar_notify_content2);
		contentViews.setImageViewResource(R.id.notify_icon, R.drawable.battery_low_warning);
		contentViews.setTextViewText(R.id.notify_title, activity.getText(R.string.low_share_3));
		contentViews.setTextViewText(R.id.notify_text, activity.getText(R.string.low_share_1) + String.valueOf(level) +
				"%" + activity.getText(R.string.low_share_2));
		notification.contentView = contentViews;
		notification.contentIntent = contentIntent;

		NotificationManager nMgr = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses its own id, different from notifyIcon's, so the share prompt and the ongoing level
		// notification can show together. cancelNotifyIcon4share removes it by the same id.
		nMgr.notify(17895698, notification);
    }
    
    //notice that the statue of battery
    public static void notifyIcon(Context activity, int level){
    	// The level is stored first, so getNowLevel follows the level last shown.
    	lastLevel = level;
    	Notification notification = makeNotification(activity, level);
    	// The ongoing flag keeps the notification from being swiped away; only cancelNotifyIcon
    	// removes it.
    	notification.flags |= Notification.FLAG_ONGOING_EVENT;
    	// Tapping opens BatteryManagerActivity. The intent, request code and flags never change,
    	// so the system hands back the same PendingIntent on each call.
    	Intent intentTemp = new Intent(activity, BatteryManagerActivity.class);
    	PendingIntent contentIntent = PendingIntent.getActivity(
    			activity, 
    			0, 
    			intentTemp, 
    			0);
    	
    	RemoteViews contentViews = new RemoteViews(activity.getPackageName(), R.layout.status_bar_notify_content);
    	contentViews.setImageViewResource(R.id.notify_icon, R.drawable.icon);
    	contentViews.setTextViewText(R.id.notify_title, activity.getText(R.string.notifyTitle));
		// The text reads notifyContent followed by the level and "%"; level 73, for example,
		// appends "73%". The small status-bar icon comes from makeNotification instead.
		contentViews.setTextViewText(R.id.notify_text, activity.getText(R.string.notifyContent) + String.valueOf(level) + "%");
    	notification.contentView = contentViews;
		notification.contentIntent = contentIntent;
		
		NotificationManager nMgr = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every call reuses this id, so each post replaces the previous notification rather than
		// adding another one.
		nMgr.notify(17895697, notification);    	
    }

	//make notification with content and action about share
	private static Notification makeNotification4share(Context activity, int level) {
		// The ticker text is the same level string that notifyShare puts in the notification body,
		// and 0 is passed as the timestamp.
		Notification notification = new Notification(
				R.drawable.battery_low_warning,
				activity.getText(R.string.low_share_1) + String.valueOf(level) + "%" + activity.getText(R.string.low_share_2), 0);
		return  notification;
	}
    
    //cancel the share notification of battery manager
    public static void cancelNotifyIcon4share(Context activity) {
		NotificationManager nMgr = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the same id that notifyShare posts under; cancelling when nothing is shown has no
		// effect.
		nMgr.cancel(17895698);
	}
    
    //make notification with content and action
    private static Notification makeNotification(Context activity, int level){
    	// Default icon for any level outside 0 to 100. Only the switch below replaces it, so an
    	// out-of-range value still gives a notification, just with the generic icon. Every case
    	// uses the same ticker text and time 0; only the level icon changes.
    	Notification notification = new Notification(
				R.drawable.notif, 
				activity.getText(R.string.caculate), 
				0);
    	// Each case N from 0 to 100 swaps in the drawable battery_level_N, so level 42 gives
    	// battery_level_42, while -1 or 101 match no case and keep the notif icon.
    	switch (level) {
		case 0:
			notification = new Notification(
					R.drawable.battery_level_0, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 1:
			notification = new Notification(
					R.drawable.battery_level_1, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 2:
			notification = new Notification(
					R.drawable.battery_level_2, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 3:
			notification = new Notification(
					R.drawable.battery_level_3, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 4:
			notification = new Notification(
					R.drawable.battery_level_4, 
					activity.getText(R.string.caculate), 
					0);
			break;			
		case 5:
			notification = new Notification(
					R.drawable.battery_level_5, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 6:
			notification = new Notification(
					R.drawable.battery_level_6, 
					activity.getText(R.string.caculate), 
					0);
			break;			
		case 7:
			notification = new Notification(
					R.drawable.battery_level_7, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 8:
			notification = new Notification(
					R.drawable.battery_level_8, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 9:
			notification = new Notification(
					R.drawable.battery_level_9, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 10:
			notification = new Notification(
					R.drawable.battery_level_10, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 11:
			notification = new Notification(
					R.drawable.battery_level_11, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 12:
			notification = new Notification(
					R.drawable.battery_level_12, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 13:
			notification = new Notification(
					R.drawable.battery_level_13, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 14:
			notification = new Notification(
					R.drawable.battery_level_14, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 15:
			notification = new Notification(
					R.drawable.battery_level_15, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 16:
			notification = new Notification(
					R.drawable.battery_level_16, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 17:
			notification = new Notification(
					R.drawable.battery_level_17, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 18:
			notification = new Notification(
					R.drawable.battery_level_18, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 19:
			notification = new Notification(
					R.drawable.battery_level_19, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 20:
			notification = new Notification(
					R.drawable.battery_level_20, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 21:
			notification = new Notification(
					R.drawable.battery_level_21, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 22:
			notification = new Notification(
					R.drawable.battery_level_22, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 23:
			notification = new Notification(
					R.drawable.battery_level_23, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 24:
			notification = new Notification(
					R.drawable.battery_level_24, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 25:
			notification = new Notification(
					R.drawable.battery_level_25, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 26:
			notification = new Notification(
					R.drawable.battery_level_26, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 27:
			notification = new Notification(
					R.drawable.battery_level_27, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 28:
			notification = new Notification(
					R.drawable.battery_level_28, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 29:
			notification = new Notification(
					R.drawable.battery_level_29, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 30:
			notification = new Notification(
					R.drawable.battery_level_30, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 31:
			notification = new Notification(
					R.drawable.battery_level_31, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 32:
			notification = new Notification(
					R.drawable.battery_level_32, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 33:
			notification = new Notification(
					R.drawable.battery_level_33, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 34:
			notification = new Notification(
					R.drawable.battery_level_34, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 35:
			notification = new Notification(
					R.drawable.battery_level_35, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 36:
			notification = new Notification(
					R.drawable.battery_level_36, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 37:
			notification = new Notification(
					R.drawable.battery_level_37, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 38:
			notification = new Notification(
					R.drawable.battery_level_38, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 39:
			notification = new Notification(
					R.drawable.battery_level_39, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 40:
			notification = new Notification(
					R.drawable.battery_level_40, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 41:
			notification = new Notification(
					R.drawable.battery_level_41, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 42:
			notification = new Notification(
					R.drawable.battery_level_42, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 43:
			notification = new Notification(
					R.drawable.battery_level_43, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 44:
			notification = new Notification(
					R.drawable.battery_level_44, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 45:
			notification = new Notification(
					R.drawable.battery_level_45, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 46:
			notification = new Notification(
					R.drawable.battery_level_46, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 47:
			notification = new Notification(
					R.drawable.battery_level_47, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 48:
			notification = new Notification(
					R.drawable.battery_level_48, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 49:
			notification = new Notification(
					R.drawable.battery_level_49, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 50:
			notification = new Notification(
					R.drawable.battery_level_50, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 51:
			notification = new Notification(
					R.drawable.battery_level_51, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 52:
			notification = new Notification(
					R.drawable.battery_level_52, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 53:
			notification = new Notification(
					R.drawable.battery_level_53, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 54:
			notification = new Notification(
					R.drawable.battery_level_54, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 55:
			notification = new Notification(
					R.drawable.battery_level_55, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 56:
			notification = new Notification(
					R.drawable.battery_level_56, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 57:
			notification = new Notification(
					R.drawable.battery_level_57, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 58:
			notification = new Notification(
					R.drawable.battery_level_58, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 59:
			notification = new Notification(
					R.drawable.battery_level_59, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 60:
			notification = new Notification(
					R.drawable.battery_level_60, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 61:
			notification = new Notification(
					R.drawable.battery_level_61, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 62:
			notification = new Notification(
					R.drawable.battery_level_62, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 63:
			notification = new Notification(
					R.drawable.battery_level_63, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 64:
			notification = new Notification(
					R.drawable.battery_level_64, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 65:
			notification = new Notification(
					R.drawable.battery_level_65, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 66:
			notification = new Notification(
					R.drawable.battery_level_66, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 67:
			notification = new Notification(
					R.drawable.battery_level_67, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 68:
			notification = new Notification(
					R.drawable.battery_level_68, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 69:
			notification = new Notification(
					R.drawable.battery_level_69, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 70:
			notification = new Notification(
					R.drawable.battery_level_70, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 71:
			notification = new Notification(
					R.drawable.battery_level_71, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 72:
			notification = new Notification(
					R.drawable.battery_level_72, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 73:
			notification = new Notification(
					R.drawable.battery_level_73, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 74:
			notification = new Notification(
					R.drawable.battery_level_74, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 75:
			notification = new Notification(
					R.drawable.battery_level_75, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 76:
			notification = new Notification(
					R.drawable.battery_level_76, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 77:
			notification = new Notification(
					R.drawable.battery_level_77, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 78:
			notification = new Notification(
					R.drawable.battery_level_78, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 79:
			notification = new Notification(
					R.drawable.battery_level_79, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 80:
			notification = new Notification(
					R.drawable.battery_level_80, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 81:
			notification = new Notification(
					R.drawable.battery_level_81, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 82:
			notification = new Notification(
					R.drawable.battery_level_82, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 83:
			notification = new Notification(
					R.drawable.battery_level_83, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 84:
			notification = new Notification(
					R.drawable.battery_level_84, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 85:
			notification = new Notification(
					R.drawable.battery_level_85, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 86:
			notification = new Notification(
					R.drawable.battery_level_86, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 87:
			notification = new Notification(
					R.drawable.battery_level_87, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 88:
			notification = new Notification(
					R.drawable.battery_level_88, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 89:
			notification = new Notification(
					R.drawable.battery_level_89, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 90:
			notification = new Notification(
					R.drawable.battery_level_90, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 91:
			notification = new Notification(
					R.drawable.battery_level_91, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 92:
			notification = new Notification(
					R.drawable.battery_level_92, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 93:
			notification = new Notification(
					R.drawable.battery_level_93, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 94:
			notification = new Notification(
					R.drawable.battery_level_94, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 95:
			notification = new Notification(
					R.drawable.battery_level_95, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 96:
			notification = new Notification(
					R.drawable.battery_level_96, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 97:
			notification = new Notification(
					R.drawable.battery_level_97, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 98:
			notification = new Notification(
					R.drawable.battery_level_98, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 99:
			notification = new Notification(
					R.drawable.battery_level_99, 
					activity.getText(R.string.caculate), 
					0);
			break;
		case 100:
			notification = new Notification(
					R.drawable.battery_level_100, 
					activity.getText(R.string.caculate), 
					0);
			break;
		}
    	// Only the icon varies with the level; notifyIcon sets the level text itself afterwards on
    	// the RemoteViews.
    	return notification;
    }

    //cancel the notification of battery manager
    public static void cancelNotifyIcon(Context activity) {
		NotificationManager nMgr = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the same id as notifyIcon, so this removes the ongoing level notification.
		nMgr.cancel(17895697);
	}
    
    //share function
    public static void share(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Builds a plain-text share with a fixed recommendation message; the chooser title comes
		// from text_share_ways, the same string notifyShare uses.
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, "省电专家是一款专业的省电工具，大幅度延长电池的使用时间。推荐你也安装一下。下载地址是：http://download.eoemarket.com/app?id=33387");
		String title = context.getResources().getString(R.string.text_share_ways);
		// The chooser starts right away on the given context, whereas notifyShare only starts it
		// when its notification is tapped.
		context.startActivity(Intent.createChooser(intent, title));
	}
    
    //get the size value of traffic,storage,memory
    public static String getSizeStr(Context context,long size) {
    	// The value is held as a float so the divisions below keep their fractions; only two
    	// decimals are ever shown.
    	float value = size;
    	int unit = R.string.unit_byte;
    	// The threshold is 900, not 1024, so a value near a unit boundary moves up early, and 901
    	// bytes becomes 0.88 KB. At most three steps run, each dividing by 1024, so GB is the
    	// largest unit, and 5 TB prints as 5120 GB.
    	if(value > 900){
    		value = value / 1024f;
    		unit = R.string.unit_kb;
    	}
    	if(value > 900){
    		value = value / 1024f;
    		unit = R.string.unit_mb;
    	}
    	if(value > 900){
    		value = value / 1024f;
    		unit = R.string.unit_gb;
    	}
    	
    	// Rounds to two decimals: 1.4999 becomes round(149.99) = 150, divided by 100 gives 1.5.
    	value = (float)Math.round(value * 100) / 100;
    	if(value == (int)value){
    		// A whole value prints without decimals, so 2048 bytes gives "2" with the KB unit text
    		// placed directly after it and no space.
    		return String.format("%d%s", (int)value,context.getText(unit).toString());
    	}else{
    		// Values below 100 keep two decimals, so 1536 bytes gives "1.50" KB; from 100 up the
    		// decimals are dropped, so 123.45 prints as "123".
    		if(value<100){
    			return String.format("%.2f%s", value,context.getText(unit).toString());
    		}else{
    			return String.format("%.0f%s", value,context.getText(unit).toString());
    		}
    	}    	
    }
    
	/**
	 * @function Extremely level off power consumption standard
	 * @param context		content
	 */
	public static void setExtrem(Context context) {
		// Turns airplane mode on; the other two fixed profiles pass false here.
		offLine(context, true);
		
		SharedPreferences preference = BatteryUtil.createPreference(context);				
        
		APNUtil apn = new APNUtil();
		WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// Forces Wi-Fi off whatever its current state is.
		wifi.setWifiEnabled(false);
        // GPS is toggled only when it is on, because toggleGPS flips the state rather than setting
        // it.
        if(BatteryUtil.isGpsEnabled(context))
        {
    		BatteryUtil.toggleGPS(context);        	
        }
        // When syn_flag is set, master sync is switched on if it is off; without the flag, sync is
        // left as it is.
        if(preference.getBoolean("syn_flag", false))
        {
        	if(!BatteryUtil.isSyncAutomatically())
        	{
    			ContentResolver.setMasterSyncAutomatically(true);        		
        	}
        } 
        // The Bluetooth calls sit in a try block, so any exception is logged under the "battery"
        // tag and the remaining steps still run.
        try 
        {
            BluetoothAdapter bluetoothAdapter = BatteryUtil.isBluetoothExit();
            if(null != bluetoothAdapter)
            { 
    			bluetoothAdapter.disable();	                   	
            	
            }
			
		} catch (Exception e) {
			Log.e("battery", "can't create handler inside thread that has not called Looper.prepare");
		}		
		
		// Closes mobile data through APNUtil.
		apn.closeAPN(context);


		// Auto brightness is stopped first so that the manual brightness of 5 written next
		// applies; the screen-off timeout then becomes 15000.
		ScreenUtil.stopAutoBrightness(context.getContentResolver());
		ScreenUtil.saveBrightness(context.getContentResolver(), 5);  
		ScreenUtil.setScreenOffTimeout(context.getContentResolver(), 15000);		
	}

	/**
	 * @function Strong power saving standard
	 * @param context		content
	 */
	public static void setStrong(Context context) {
		// Runs the same steps as setExtrem, except that airplane mode is switched off instead of
		// on.
		offLine(context,false);
		
		SharedPreferences preference = BatteryUtil.createPreference(context);				
        
		APNUtil apn = new APNUtil();
		WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
        if(BatteryUtil.isGpsEnabled(context))
        {
    		BatteryUtil.toggleGPS(context);        	
        }
        if(preference.getBoolean("syn_flag", false))
        {
        	if(!BatteryUtil.isSyncAutomatically())
        	{
    			ContentResolver.setMasterSyncAutomatically(true);        		
        	}
        } 
        try 
        {
            BluetoothAdapter bluetoothAdapter = BatteryUtil.isBluetoothExit();
            if(null != bluetoothAdapter)
            { 
    			bluetoothAdapter.disable();	                   	
            	
            }
			
		} catch (Exception e) {
			Log.e("battery", "can't create handler inside thread that has not called Looper.prepare");
		}		
		
		// Closes APN data just as setExtrem does.
		apn.closeAPN(context);


		// Applies the same brightness of 5 and timeout of 15000 as setExtrem.
		ScreenUtil.stopAutoBrightness(context.getContentResolver());
		ScreenUtil.saveBrightness(context.getContentResolver(), 5);  
		ScreenUtil.setScreenOffTimeout(context.getContentResolver(), 15000);		
	}

	/**
	 * @function Moderate power saving standard
	 * @param context		content
	 */
	public static void setCommon(Context context) {
		// Switches airplane mode off, as setStrong does. Unlike the two stricter profiles, this
		// one turns Wi-Fi and APN data on and leaves brightness to the automatic mode.
		offLine(context,false);
        
		APNUtil apn = new APNUtil();
		SharedPreferences preference = BatteryUtil.createPreference(context);				
        
		WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// Forces Wi-Fi on here.
		wifi.setWifiEnabled(true);
        if(BatteryUtil.isGpsEnabled(context))
        {
    		BatteryUtil.toggleGPS(context);        	
        }
        if(preference.getBoolean("syn_flag", false))
        {
        	if(!BatteryUtil.isSyncAutomatically())
        	{
    			ContentResolver.setMasterSyncAutomatically(true);        		
        	}
        } 
        
        BluetoothAdapter bluetoothAdapter = null;
        try 
        {
            bluetoothAdapter = BatteryUtil.isBluetoothExit();
            if(null != bluetoothAdapter)
            { 
    			// Bluetooth is still switched off in this profile.
    			bluetoothAdapter.disable();	                   	
            	
            }
			
		} catch (Exception e) {
			Log.e("battery", "can't create handler inside thread that has not called Looper.prepare");
		}	 		
		
		// Opens APN data, the reverse of what setExtrem and setStrong do.
		apn.openAPN(context);
		
		ScreenUtil.startAutoBrightness(context.getContentResolver());
		// Automatic brightness replaces a fixed value, and the timeout doubles to 30000.
		ScreenUtil.setScreenOffTimeout(context.getContentResolver(), 30000);		
	}

	/**
	 * @function specified power saving standard by user
	 * @param context		content
	 */
	public static void setUser(Context context) {
		// Switches airplane mode off first; every setting after that follows the flags in the
		// "battery_settings" store, and each flag defaults to false when absent.
		offLine(context,false);
		
		APNUtil apn = new APNUtil();
        SharedPreferences preference = BatteryUtil.createPreference(context);
        
        WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi follows wifi_flag, so a missing flag turns Wi-Fi off.
        if(preference.getBoolean("wifi_flag", false))
        {
        	wifi.setWifiEnabled(true);
        }
        else
        {
        	wifi.setWifiEnabled(false);	
        }
        // GPS, sync and Bluetooth follow their flags both ways, as Wi-Fi does.
        if(preference.getBoolean("gps_flag", false))
        {
        	// Toggles only when the current state differs from gps_flag, because toggleGPS flips
        	// the state.
        	if(!BatteryUtil.isGpsEnabled(context))
        	{
        		BatteryUtil.toggleGPS(context);
        	}
        }
        else if(BatteryUtil.isGpsEnabled(context))
        {
        	BatteryUtil.toggleGPS(context);
        }
        if(preference.getBoolean("syn_flag", false))
        {
        	if(!BatteryUtil.isSyncAutomatically())
        	{
    			ContentResolver.setMasterSyncAutomatically(true);
    			
        	}
        } 
        else if(BatteryUtil.isSyncAutomatically())
        {
        	// Unlike the fixed profiles, a cleared syn_flag turns master sync off here.
        	ContentResolver.setMasterSyncAutomatically(false);
        }
        BluetoothAdapter bluetoothAdapter = null;
        try 
        {
            bluetoothAdapter = BatteryUtil.isBluetoothExit();
            if(null != bluetoothAdapter)
            {
            	// Bluetooth is enabled or disabled only when its state differs from
            	// bluetooth_flag, and only when the device has an adapter at all.
            	if(preference.getBoolean("bluetooth_flag", false))
            	{
            		if(!BatteryUtil.isBluetoothEnabled(bluetoothAdapter))
            		{
            			bluetoothAdapter.enable();
            		}
            	}
            	else if(BatteryUtil.isBluetoothEnabled(bluetoothAdapter))
            	{
            		bluetoothAdapter.disable();
            	}
            }
			
		} catch (Exception e) {
			Log.e("battery", "can't create handler inside thread that has not called Looper.prepare");
		}      
        
        if(preference.getBoolean("AutoBrightness_flag", false))        
        {
        	ScreenUtil.startAutoBrightness(context.getContentResolver());
        }
        else
        {
        	// When AutoBrightness_flag is false, the stored current_brightness is written instead;
        	// 0 is read as no stored value and skipped, so the current brightness stays.
        	int brightValue = preference.getInt("current_brightness", 0);
        	if(0 != brightValue)
        	{
        		ScreenUtil.saveBrightness(context.getContentResolver(),brightValue);
        	}
        }
        // gprs_flag chooses between opening and closing the APN data connection.
        if(preference.getBoolean("gprs_flag", false))        
        {
			apn.openAPN(context);
        }
        else 
        {
			apn.closeAPN(context);
		}	                 
        // A stored timeout of 0 means none was saved, so the current timeout is kept; any other
        // value goes unchanged to setScreenOffTimeout, which the fixed profiles call with 15000 or
        // 30000.
        int screenValue = preference.getInt("current_screentime", 0);
        if(0 != screenValue)
        {
        	ScreenUtil.setScreenOffTimeout(context.getContentResolver(), screenValue);
        }
	}
	
	public static int getNowLevel() {
		// Returns the level last passed to notifyIcon or notifyShare. It is 0 before any call and
		// after notifyIcon(Context).
		return lastLevel;
	}
	
	 //switch airplane mode on or off and broadcast the change
	 public static void offLine(Context context, boolean setAirPlane) {
		 // Writes 1 for on or 0 for off into the system setting. The broadcast then tells
		 // receivers of the airplane-mode action that the setting changed; it carries only the
		 // TestCode extra and no state extra.
		 Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, setAirPlane ? 1 : 0);
		 Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
		 intent.putExtra("TestCode", "ellic");
		 context.sendBroadcast(intent);
	 }

	//check airplane mode is open or close.true is open
	public static boolean isAirplaneModeOn(Context context) {
		// A missing setting counts as 0, so it reads as off.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	 }
}
