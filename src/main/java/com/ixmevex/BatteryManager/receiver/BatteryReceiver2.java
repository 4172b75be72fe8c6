/*
 * Starts BatterySettingService for any broadcast this receiver gets, but only when BatteryUtil
 * reports that the service is not already running.
 */
package com.ixmevex.BatteryManager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixmevex.BatteryManager.util.BatteryUtil;
import com.ixmevex.BatteryManager.service.BatterySettingService;

public class BatteryReceiver2 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isSettingRunning = BatteryUtil.isServiceRunning(context, BatterySettingService.class.getName());
        if (!isSettingRunning) context.startService(new Intent(context, BatterySettingService.class));
    }

}
