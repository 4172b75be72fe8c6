/*
 * Shows a Toast with the given message, using the long duration when isLong is true and the short
 * duration otherwise.
 */
package com.ixmevex.BatteryManager.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class ToastUtil {
    public static void toastLong(Context context, String message, boolean isLong) {
        if (isLong) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
