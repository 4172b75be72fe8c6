/*
 * Shared string keys, numeric rates and limits, and intent names, all gathered in one interface so
 * that any class can implement it or refer to it. The battery keys match the extra names that
 * Android puts in its battery-changed broadcast. The other strings act as keys for preferences or
 * intent extras, and each must stay unique within its store. The doubles and ints form parallel
 * families: one rate for each activity and mode, plus one full-charge limit for each activity.
 * Code that reads them must choose the member that matches the current mode.
 */
package com.ixmevex.BatteryManager.util;

public interface Constants {

    public static final String CONDITION = "condition";
    public static final String SHARE_CONDITION = "share_condition";
    public static final String SHOW_ICON = "showicon";
    public static final String SHARE = "share";
    public static final String IS_OPEN = "isopen";

    public static final String PARAM_PACKAGE = "package";
    public static final String PACKAGENAME = "com.ixmevex.BatteryManager";

    /**
     * Together with BATTERY_SCALE, this gives the charge fraction level/scale. For example, level
     * 45 with scale 100 is 45%.
     */
    public static final String BATTERY_LEVEL = "level";

    public static final String BATTERY_SCALE = "scale";

    public static final String BATTERY_VOLT = "voltage";

    public static final String BATTERY_TEMPERATURE = "temperature";

    public static final String BATTERY_STATUS = "status";

    public static final String BATTERY_HEALTH = "health";

    public static final String BATTERY_PLUGGED = "plugged";

    public static final String POST_PARAM_VERSION = "ver";

    public static final int showUpdate = 6666;

    public static final int showUpdate4Main = 6665;

    /**
     * This is a string and not an int, so it can serve as the default in string lookups that
     * callers later parse.
     */
    public static final String DEFAULT_VALUE = "-1";

    /**
     * In an interface every field is implicitly public static final, so this one is as visible as
     * the fields marked public.
     */
    static final String ACTION_CHANGE_INTELL = "changeIntell";

    static final String ACTION_CHANGE_APP_STATUS = "changeAppStatus";

    public final static String PERCENT = "%";

    // Input
    public static final String CURRENT_BRIGHTNESS = "current_brightness";

    public static final String CURRENT_SCREENTIME = "current_screentime";

    // Switch Status
    public static final String RUNNING = "running";

    public static final String BLUETOOTH_FLAG = "bluetooth_flag";

    public static final String GPS_FLAG = "gps_flag";

    public static final String WIFI_FLAG = "wifi_flag";

    public static final String GPRS_FLAG = "gprs_flag";

    public static final String INTELL_FLAG = "intellFlag";

    public static final String INTELL_MODE = "intellMode";

    public static final String INTELL_LEVEL = "intellLevel";

    public static final String MODE = "mode";

    public static final String AUTOBRIGHTNESS_FLAG = "AutoBrightness_flag";

    public static final String AUTOROTATION_FLAG = "Autorotation_flag";

    public static final String PREF_HAS_SHORT_CUT = "hasShortCut";

    static final String SWITCH_MODE = "switchMode";

    public static final String SYN_FLAG = "syn_flag";

    // Battery data
    public static final double increaseRateVideo = 1.13;

    public static final double increaseRateGame = 1.18;

    public static final double increaseRateMusic = 1.15;

    public static final double increaseRateRead = 1.14;

    public static final double increaseRateNet = 1.15;

    public static final double increaseRate3G = 1.15;

    public static final double increaseRate2G = 1.2;

    public static final double increaseRateStandby = 1.3;

    public static final double increaseRateVideoMode0 = 1.19;

    public static final double increaseRateGameMode0 = 1.25;

    public static final double increaseRateMusicMode0 = 1.2;

    public static final double increaseRateReadMode0 = 1.2;

    /**
     * 2f is a float literal that widens exactly to 2.0 as a double.
     */
    public static final double increaseRateStandbyMode0 = 2f;

    public static final double increaseRateVideoMode2 = 1.08;

    public static final double increaseRateStandbyMode2 = 1.2;

    public static final double increaseRateMusicMode2 = 1.1;

    public static final double increaseRateGameMode2 = 1.13;

    public static final double increaseRateReadMode2 = 1.09;

    public static final double increaseRateNetMode2 = 1.10;

    public static final double increaseRate3GMode2 = 1.10;

    public static final double increaseRate2GMode2 = 1.15;

    public static final double increaseRateVideoMode3 = 1.06;

    public static final double increaseRateStandbyMode3 = 1.1;

    public static final double increaseRateMusicMode3 = 1.05;

    public static final double increaseRateGameMode3 = 1.08;

    public static final double increaseRateReadMode3 = 1.06;

    public static final double increaseRateNetMode3 = 1.04;

    public static final double increaseRate3GMode3 = 1.05;

    public static final double increaseRate2GMode3 = 1.1;

    /**
     * The units of these limits are not stated here. Any code that scales them by an increaseRate
     * must keep the activity the same on both sides.
     */
    public static final int fullVideoTime = 450;

    public static final int fullGameTime = 300;

    public static final int fullStandbyTime = 3640;

    public static final int fullMusicTime = 610;

    public static final int fullReadTime = 720;

    public static final int fullNetTime = 410;

    public static final int full3GCallTime = 450;

    public static final int full2GCallTime = 510;

    // Broardcast flag
    public static final String INTENT_POWER_BOOT = "com.deandroid.BatteryManager.POWERBOOT";

    public static final String POWER_BOOT = "powerboot";
}
