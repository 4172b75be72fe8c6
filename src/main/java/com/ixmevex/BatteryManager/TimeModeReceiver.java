/*
 * Reacts to three schedule broadcasts using the settings saved by TimeModeActivity.
 * "changTimeMode" starts TimeModeService when "timeFlag" is on; when the flag is off and the
 * service was running, it clears the running and stopped flags. "startTimeMode" and "stopTimeMode"
 * apply the power mode held in "timemode" or "endMode" through BatteryUtil, update
 * "timemodeisrunning" and "timemodeisstop", and broadcast "changeIntell". Both of these do nothing
 * while "timeFlag" is off.
 */
package com.ixmevex.BatteryManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixmevex.BatteryManager.util.BatteryUtil;
import com.ixmevex.BatteryManager.service.TimeModeService;

public class TimeModeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = BatteryUtil.createPreference(context);
        String action = intent.getAction();
        // Read once per broadcast; it gates every branch below.
        boolean timeenable = prefs.getBoolean("timeFlag", false);
        Intent startTimeService = new Intent(context, TimeModeService.class);
        // Stopped for every action before branching, so on "changTimeMode" with timeFlag on the
        // service is restarted rather than left running. Whether it ran is read before the stop.
        boolean wasRunning = BatteryUtil.isServiceRunning(context, "com.ixmevex.BatteryManager.service.TimeModeService");
        context.stopService(startTimeService);
        if ("changTimeMode".equals(action)) {
            if (timeenable) context.startService(startTimeService);
            else {
                // The flags are cleared only if the service was running, so a disabled schedule
                // that never ran keeps its stored flags.
                if (wasRunning) {
                    // A second stop after the unconditional one above; the logged result shows
                    // whether anything was still running.
                    Log.i("endtime", "isStop-->" + context.stopService(startTimeService));
                    prefs.edit().putBoolean("timemodeisrunning", false).commit();
                    prefs.edit().putBoolean("timemodeisstop", false).commit();
                }
            }
        } else if ("startTimeMode".equals(action)) {
            if (timeenable) {
                String timemode = prefs.getString("timemode", "-1");
                // A value outside "0" to "3" applies no mode, yet the flags below are still set.
                if ("0".equals(timemode)) BatteryUtil.setExtrem(context);
                else if ("1".equals(timemode)) BatteryUtil.setStrong(context);
                else if ("2".equals(timemode)) BatteryUtil.setCommon(context);
                else if ("3".equals(timemode)) BatteryUtil.setUser(context);
                prefs.edit().putBoolean("timemodeisrunning", true).commit();
                prefs.edit().putBoolean("timemodeisstop", false).commit();
                // Sent after both flags are committed, so any listener reads the updated state.
                context.sendBroadcast(new Intent("changeIntell"));
            }
        } else if ("stopTimeMode".equals(action)) {
            if (timeenable) {
                // Holds the mode TimeModeActivity copied from "mode" at save time, so the
                // schedule's end returns to that setting.
                String endmode = prefs.getString("endMode", "-1");
                if ("0".equals(endmode)) BatteryUtil.setExtrem(context);
                else if ("1".equals(endmode)) BatteryUtil.setStrong(context);
                else if ("2".equals(endmode)) BatteryUtil.setCommon(context);
                else if ("3".equals(endmode)) BatteryUtil.setUser(context);
                prefs.edit().putBoolean("timemodeisrunning", false).commit();
                prefs.edit().putBoolean("timemodeisstop", true).commit();
                context.sendBroadcast(new Intent("changeIntell"));
            }
        }
    }

}
