/*
 * Starts the app's DownloadService for a named file. The URL is first passed through
 * Utility.decodeUrl, and the service receives the result as the "uri" extra and the name as
 * "fileName".
 */
package com.ixmevex.BatteryManager.util;

import android.app.Activity;
import android.content.Intent;

import com.ixmevex.BatteryManager.download.ApkDownloadTask;
import com.ixmevex.BatteryManager.download.DownloadService;

import java.util.HashMap;

public class DownloadUtil {
    public static HashMap<String, ApkDownloadTask> apkMap = new HashMap<String, ApkDownloadTask>(); // 下载任务集合

    /**
     * 下载应用
     */
    public synchronized static final void doRequest(Activity resActivity,
            String name, String url, int authLevel) { // resActivity指调用此方法的Activity

        Intent intent = new Intent(resActivity, DownloadService.class);
        intent.putExtra(
                "uri",
                Utility.decodeUrl(
                        resActivity,
                        url,
                        1));
        intent.putExtra("fileName", name);

        resActivity.startService(intent);
    }
}
