/*
 * Builds a list of installed user apps, each annotated with the CPU time of its running process
 * and a run status. The constructor takes snapshots of the installed apps, running processes and
 * up to 100 running services, and resets the static costMap and costList. getCostList fills the
 * list once: setMap reads the CPU ticks of each process from /proc, keyed by process name, and
 * makeCostList then matches package names against that map and the snapshots. The statics cpuA,
 * costMap and costList are shared by every instance.
 */
package com.ixmevex.BatteryManager.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ixmevex.BatteryManager.item.AppInfoItem;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 所有应用程序
 *
 */

public class PackageUtil {
    /**
     * 所有安装的应用列表
     */
    public List<ApplicationInfo> allAppList;
    /**
     * 运行的应用列表
     */
    public List<RunningAppProcessInfo> runningAppList;
    /**
     * 运行的服务列表
     */
    public ArrayList<RunningServiceInfo> runningServiceList;

    /**
     * Maps a process command line, which for app processes is usually the package or process name,
     * to its total CPU ticks.
     */
    public static HashMap<String, Long> costMap;// /proc/.pid./cmdline

    public static ArrayList<AppInfoItem> costList;

    private PackageManager pm;

    private ActivityManager am;

    /**
     * Holds the sum of CPU ticks over the apps listed by the last makeCostList call.
     */
    static long cpuA = 0;

    static File dir = new File("/proc");

    /**
     * 构造方法
     */
    public PackageUtil(Context context) {
        // pm and am are instance fields, which are always null when the constructor starts, so
        // both lookups always run.
        if (pm == null) {
            pm = context.getApplicationContext().getPackageManager();
        }
        if (am == null) {
            am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
        }
        if (allAppList != null && allAppList.size() > 0) {
            allAppList.clear();
        }
        allAppList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        runningAppList = am.getRunningAppProcesses();
        runningServiceList = new ArrayList<RunningServiceInfo>(am
                .getRunningServices(100));
        costMap = new HashMap<String, Long>();
        costList = new ArrayList<AppInfoItem>();
    }

    /** *******************************以下是cpu方法部分************************************ */
    public long getcPuAll() {
        return cpuA;
    }

    public void clearcPuAll() {
        cpuA = 0;

    }

    /**
     * 判断软件是否为系统软件
     *
     * @param pInfo
     * @return
     */
    public boolean isSystemApp(ApplicationInfo pInfo) {
        return (pInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * 判断软件是否为系统更新软件
     *
     * @param pInfo
     * @return
     */
    public boolean isSystemUpdateApp(ApplicationInfo pInfo) {
        return (pInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    /**
     * 获取非系统安装的软件
     *
     * @param pInfo
     * @return
     */
    public boolean isUserApp(ApplicationInfo pInfo) {
        return (!isSystemApp(pInfo) && !isSystemUpdateApp(pInfo));
    }

    /**
     * A /proc directory that is not a process, or one whose files cannot be read, throws inside
     * the try and is skipped. If several processes share a name, the last one read overwrites the
     * others.
     */
    public void setMap() {
        File[] allFile = dir.listFiles();
        for (File file : allFile) {
            if (file.isDirectory()) {
                String pid = file.getName();
                try {
                    // each file is closed as soon as its line is read
                    String cmdline;
                    try (RandomAccessFile pidcmdlineFile = new RandomAccessFile(
                            "/proc/" + pid + "/cmdline", "r")) {
                        pidcmdlineFile.seek(0);
                        // An empty cmdline makes readLine return null. The startsWith call then
                        // throws, and that entry is skipped.
                        cmdline = pidcmdlineFile.readLine();
                    }
                    // Command lines that start with "/" are native executables given by path, so
                    // they never match a package name and are dropped.
                    if (cmdline.startsWith("/")) {
                        continue;
                    }
                    String pidstat;
                    try (RandomAccessFile pidstatFile = new RandomAccessFile(
                            "/proc/" + pid + "/stat", "r")) {
                        pidstatFile.seek(0);
                        pidstat = pidstatFile.readLine();
                    }
                    // In /proc/<pid>/stat the fields 14 to 17 (counting from one) are utime,
                    // stime, cutime and cstime in clock ticks, which are indexes 13 to 16 here.
                    // For example, 120 + 30 + 0 + 5 gives 155.
                    String[] split = pidstat.split("[ ]+");

                    long utime = Long.parseLong(split[13], 10);
                    long stime = Long.parseLong(split[14], 10);
                    long cutime = Long.parseLong(split[15], 10);
                    long cstime = Long.parseLong(split[16], 10);
                    long cputime = utime + stime + cutime + cstime;

                    costMap.put(cmdline.trim(), cputime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 制作应用表
     */
    public void makeCostList() {
        long runningtime;
        // This resets the total but not costList, so each call appends to whatever entries are
        // already there.
        cpuA = 0;

        for (ApplicationInfo pInfo : allAppList) {
            if (isUserApp(pInfo)) {
                String name = pInfo.packageName;
                AppInfoItem item = new AppInfoItem();

                String[] defautString = new String[0];
                // This app's own package is left out only when it has a /proc entry. Otherwise it
                // falls through to the zero-cost branch.
                if (costMap.containsKey(name)) {
                    if (!pInfo.packageName
                            .equals("com.ixmevex.BatteryManager")) {
                        AppInfoItem appInfo = new AppInfoItem();

                        // The status starts at 0 on a new item, so a matching service process sets
                        // it to 2. A later process match sets 1 only while the status is still 0,
                        // which makes service-backed apps report 2, process-only apps 1 and others
                        // 0.
                        for (RunningServiceInfo serviceInfo : runningServiceList) {
                            String nameService = serviceInfo.process;

                            if (name.trim().equals(nameService.trim())) {
                                if (appInfo.getRunstatus() == 0) {
                                    appInfo.setRunstatus(2);
                                } else {
                                    appInfo.setRunstatus(0);
                                }
                                break;
                            }
                        }

                        for (RunningAppProcessInfo proceess : runningAppList) {
                            String nameProcess = proceess.processName;
                            if (name.trim().equals(nameProcess.trim())) {
                                appInfo.setmPackageString(proceess.pkgList);
                                if (appInfo.getRunstatus() == 0) {
                                    appInfo.setRunstatus(1);
                                }
                                break;
                            } else {
                                // Each running process that does not match resets the package list
                                // to empty, until a match sets pkgList and stops the loop.
                                appInfo.setmPackageString(defautString);
                            }
                        }

                        appInfo.setApp_icon(pInfo.loadIcon(pm));
                        appInfo.setApp_name(pInfo.loadLabel(pm).toString());
                        appInfo.setCpuInfo(String.valueOf(0.0));
                        appInfo.setRunning(true);
                        appInfo.setPackageName(pInfo.packageName);
                        // The raw tick count is stored as the battery figure and added to cpuA,
                        // which callers can use to work out shares.
                        runningtime = costMap.get(name);
                        appInfo.setBatteryInfo(String.valueOf(runningtime));
                        cpuA += runningtime;
                        costList.add(appInfo);

                    }
                } else {
                    // Apps with no process get battery "0" and status 0 and are not added to cpuA.
                    AppInfoItem appInfo = new AppInfoItem();
                    appInfo.setApp_icon(pInfo.loadIcon(pm));
                    appInfo.setApp_name(pInfo.loadLabel(pm).toString());
                    appInfo.setCpuInfo(String.valueOf(0.0));
                    appInfo.setRunning(true);
                    appInfo.setPackageName(pInfo.packageName);
                    appInfo.setBatteryInfo("0");
                    appInfo.setmPackageString(defautString);
                    appInfo.setRunstatus(0);
                    costList.add(appInfo);

                }
            }
        }
    }

    public List<AppInfoItem> getCostList() {

        // The list is built only while it is empty. Later calls return the same entries until a
        // new PackageUtil resets the static list.
        if (costList.size() == 0) {

            setMap();
            makeCostList();

        }

        return costList;

    }

    /**
     * 重新获取所有应用列表
     */
    public void refreshList() {
        allAppList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

        /*
         * 运行的服务列表，最多获取100个
         */
        runningServiceList = new ArrayList<RunningServiceInfo>(am.getRunningServices(100));
        allAppList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
    }
}
