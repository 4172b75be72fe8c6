/*
 * Shows the battery level, charge state and estimated usage times for the selected power mode, and
 * keeps them current. A BatteryReceiver takes battery and mode broadcasts, stores the readings on
 * the activity and calls updateEstimates. updateEstimates reads the saved preferences to choose
 * between the intelligent, scheduled and manual mode, then showModeEstimates fills the time views
 * through formatDuration. While a charger is plugged in, a Timer fires RefreshTask, which posts to
 * RefreshHandler on the main thread to animate the battery icon. At startup an update check may be
 * registered with the cache manager; a non-empty result opens a dialog whose OK button starts the
 * download.
 */
package com.ixmevex.BatteryManager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmevex.BatteryManager.cache.LoadingInfo;
import com.ixmevex.BatteryManager.cache.ResType;
import com.ixmevex.BatteryManager.data.XMLError;
import com.ixmevex.BatteryManager.data.xml.EnhancedXMLData;
import com.ixmevex.BatteryManager.data.xml.XMLElement;
import com.ixmevex.BatteryManager.util.BatteryUtil;
import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.ixmevex.BatteryManager.util.DownloadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class BatteryManagerActivity extends BatteryManagerBaseActivity
  implements View.OnClickListener
{
  public static boolean appActive = true;
  /**
   * Last computed charge percentage. It is static, so mode broadcasts that carry no battery data
   * can still recompute estimates, even in a later instance of the activity.
   */
  static int lastLevel = 0;
  int batteryScale;
  BatteryReceiver batteryReceiver;
  int batteryVoltage;
  float batteryTemp;
  float batteryHealth;
  int chargeLevel;
  String batteryTech;
  int batteryStatus;
  int plugType;
  TextView statusText;
  Button modeButton;
  Button intellButton;
  TextView titleText;
  SharedPreferences prefs;
  Time now = new Time();
  int currentHour;
  int startHour;
  int startMinute;
  int endHour;
  int endMinute;
  int refreshInterval = 6;
  /**
   * Index into iconIds of the icon the charging animation shows now, kept in 0..8 by
   * RefreshHandler.
   */
  int counter = 0;
  /**
   * Non-null only while a charger is plugged in; the receiver creates it on plug-in and cancels
   * and clears it on unplug.
   */
  Timer refreshTimer;
  String statusLabel;
  String healthLabel;
  /**
   * Nine battery icons; index 0 is battery_0 and index 8 is battery_8, picked as level * 8 / 100.
   */
  int[] iconIds = new int[9];
  ImageView batteryIcon;
  String hourSuffix;
  String minuteSuffix;
  IntentFilter batteryFilter;
  private static final int DIALOG_RATE = 6665;
  private static final int DIALOG_UPDATE = 6666;

  /**
   * Static, so once a check has returned a result, later creations of this activity in the same
   * process skip the update request.
   */
  public static boolean checkUpdate = true;

  TextView call2GLabel;
  TextView call3GLabel;
  TextView videoLabel;
  TextView musicLabel;
  TextView call2GText;
  TextView call3GText;
  TextView videoText;
  TextView musicText;
  TextView netText;
  TextView standbyText;
  TextView readText;
  TextView gameText;
  
  /**
   * Built on the main thread when the activity is constructed, so its messages are handled there
   * and it may touch views.
   */
  Handler refreshHandler = new RefreshHandler(this);

  /**
   * Total minutes are baseMinutes * level * factor * (1 + bonus) / 100, truncated to int. With
   * base 600, level 50, factor 1.0 and bonus 0.5 that is 450 minutes, giving "7" + hourSuffix +
   * "30" + minuteSuffix; below one hour only the minutes are shown.
   */
  final String formatDuration(int baseMinutes, int level, double factor, double bonus) {
	    int hours = (int)(baseMinutes * level * factor * (1.0D + bonus) / 100.0D) / 60;
	    int minutes = (int)(baseMinutes * level * factor * (1.0D + bonus) / 100.0D) % 60;
	    if (hours > 0)
	      return hours + this.hourSuffix + minutes + this.minuteSuffix;
	    return minutes + this.minuteSuffix;
	  }

  // Fills the estimated times for the given power mode; optionally shows the mode name on the button.
  private void showModeEstimates(String mode, int level, boolean showModeName)
  {
    // Mode "0" shows a fixed label instead of a time for both call rows and the network row, and
    // uses the Mode0 rates for the rest. Every row passes level / 100 as the bonus, so a higher
    // level raises the estimate more than linearly.
    if ("0".equals(mode)) {
      this.call2GText.setText("\u4e0d\u53ef\u7528");
      this.call3GText.setText("\u4e0d\u53ef\u7528");
      this.videoText.setText(formatDuration(fullVideoTime, level, increaseRateVideoMode0, level / 100.0D));
      this.musicText.setText(formatDuration(fullMusicTime, level, increaseRateMusicMode0, level / 100.0D));
      this.netText.setText("\u4e0d\u53ef\u7528");
      this.standbyText.setText(formatDuration(fullStandbyTime, level, increaseRateStandbyMode0, level / 100.0D));
      this.readText.setText(formatDuration(fullReadTime, level, increaseRateReadMode0, level / 100.0D));
      this.gameText.setText(formatDuration(fullGameTime, level, increaseRateGameMode0, level / 100.0D));
      if (showModeName)
        this.modeButton.setText(getResources().getString(R.string.ultra_powersave_mode_name));
    } else if ("1".equals(mode)) {
      this.call2GText.setText(formatDuration(full2GCallTime, level, increaseRate2G, level / 100.0D));
      this.call3GText.setText(formatDuration(full3GCallTime, level, increaseRate3G, level / 100.0D));
      this.videoText.setText(formatDuration(fullVideoTime, level, increaseRateVideo, level / 100.0D));
      this.musicText.setText(formatDuration(fullMusicTime, level, increaseRateMusic, level / 100.0D));
      this.netText.setText(formatDuration(fullNetTime, level, increaseRateNet, level / 100.0D));
      this.standbyText.setText(formatDuration(fullStandbyTime, level, increaseRateStandby, level / 100.0D));
      this.readText.setText(formatDuration(fullReadTime, level, increaseRateRead, level / 100.0D));
      this.gameText.setText(formatDuration(fullGameTime, level, increaseRateGame, level / 100.0D));
      if (showModeName)
        this.modeButton.setText(getResources().getString(R.string.normal_powersave_mode_name));
    } else if ("2".equals(mode)) {
      this.call2GText.setText(formatDuration(full2GCallTime, level, increaseRate2GMode2, level / 100.0D));
      this.call3GText.setText(formatDuration(full3GCallTime, level, increaseRate3GMode2, level / 100.0D));
      this.videoText.setText(formatDuration(fullVideoTime, level, increaseRateVideoMode2, level / 100.0D));
      this.musicText.setText(formatDuration(fullMusicTime, level, increaseRateMusicMode2, level / 100.0D));
      this.netText.setText(formatDuration(fullNetTime, level, increaseRateNetMode2, level / 100.0D));
      this.standbyText.setText(formatDuration(fullStandbyTime, level, increaseRateStandbyMode2, level / 100.0D));
      this.readText.setText(formatDuration(fullReadTime, level, increaseRateReadMode2, level / 100.0D));
      this.gameText.setText(formatDuration(fullGameTime, level, increaseRateGameMode2, level / 100.0D));
      if (showModeName)
        this.modeButton.setText(getResources().getString(R.string.super_powersave_mode_name));
    } else {
      this.call2GText.setText(formatDuration(full2GCallTime, level, increaseRate2GMode3, level / 100.0D));
      this.call3GText.setText(formatDuration(full3GCallTime, level, increaseRate3GMode3, level / 100.0D));
      this.videoText.setText(formatDuration(fullVideoTime, level, increaseRateVideoMode3, level / 100.0D));
      this.musicText.setText(formatDuration(fullMusicTime, level, increaseRateMusicMode3, level / 100.0D));
      this.netText.setText(formatDuration(fullNetTime, level, increaseRateNetMode3, level / 100.0D));
      this.standbyText.setText(formatDuration(fullStandbyTime, level, increaseRateStandbyMode3, level / 100.0D));
      this.readText.setText(formatDuration(fullReadTime, level, increaseRateReadMode3, level / 100.0D));
      this.gameText.setText(formatDuration(fullGameTime, level, increaseRateGameMode3, level / 100.0D));
      if (showModeName)
        this.modeButton.setText(getResources().getString(R.string.balance_mode_name));
    }
  }

  // Picks the active mode (intelligent, scheduled or manual) and refreshes the estimates for the battery level.
  static void updateEstimates(BatteryManagerActivity activity, int level)
  {
    // The defaults differ per key: mode falls back to "2", the intelligent threshold to 30
    // percent, and both the intelligent and the time mode to "1".
    String mode = activity.prefs.getString("mode", "2");
    boolean intellFlag = activity.prefs.getBoolean("intellFlag", false);
    boolean timeFlag = activity.prefs.getBoolean("timeFlag", false);
    int intellLevel = activity.prefs.getInt("intellLevel", 30);
    String intellMode = activity.prefs.getString("intellMode", "1");
    String timeMode = activity.prefs.getString("timemode", "1");
    String endMode = activity.prefs.getString("endMode", "1");
    // the intelligent mode only while the level is under its threshold; else a running time mode shows
    if (intellFlag && level < intellLevel) {
      activity.showModeEstimates(intellMode, level, true);
      // The chosen mode is saved as the current mode, so the next refresh and the manual-mode
      // fallback see it.
      activity.prefs.edit().putString("mode", intellMode).commit();
    } else if (timeFlag) {
      activity.now.setToNow();
      activity.currentHour = activity.now.hour;
      activity.startHour = activity.prefs.getInt("startHour", 0);
      activity.endHour = activity.prefs.getInt("endHour", 0);
      activity.startMinute = activity.prefs.getInt("startMin", 0);
      activity.endMinute = activity.prefs.getInt("endMin", 0);
      // The running and stop flags are only read here, apart from clearing the stop flag; this
      // method never sets them.
      if (activity.prefs.getBoolean("timemodeisrunning", false)) {
        activity.showModeEstimates(timeMode, level, true);
        activity.prefs.edit().putString("mode", timeMode).commit();
      } else if (activity.prefs.getBoolean("timemodeisstop", false)) {
        activity.showModeEstimates(endMode, level, true);
        activity.prefs.edit().putBoolean("timemodeisstop", false).commit();
        activity.prefs.edit().putString("mode", endMode).commit();
      } else {
        // With showModeName false, the mode button keeps whatever label it already has.
        activity.showModeEstimates(mode, level, false);
      }
    } else {
      activity.showModeEstimates(mode, level, false);
    }
    // Non-short-circuit OR; either flag being on marks the intelligent button as enabled.
    if (activity.prefs.getBoolean("intellFlag", false) | activity.prefs.getBoolean("timeFlag", false))
      activity.intellButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_intell_enable));
    else
      activity.intellButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_intell));
  }

  /**
   * Timer tasks run on the timer's own thread, so RefreshTask only posts a message and the icon
   * changes happen in refreshHandler on the main thread.
   */
  public final void startRefreshTimer()
  {
    this.refreshTimer = new Timer();
    TimerTask refreshTask = new RefreshTask(this);
    // First tick after 1 ms, then one every 600 ms, until the receiver or onDestroy cancels the
    // timer.
    this.refreshTimer.schedule(refreshTask, 1L, 600L);
  }
  
  /**
   * A failed update check is dropped without any message; every other request failure goes to the
   * base class.
   */
  @Override
  public final void onCacheFailed(int requestId, LoadingInfo request, XMLError callback) {
	    switch (requestId) {
	    case showUpdate4Main:
	      return;
	    }
	    super.onCacheFailed(requestId, request, callback);
	  }

  @Override
  public final void onCacheFetched(int requestId, LoadingInfo request, Object result)
  {
    // Only the update-check result is handled here; other request ids go to the base class.
    switch (requestId) {
    case showUpdate4Main:
        updateList.clear();
        ArrayList<XMLElement> updates = ((EnhancedXMLData)result).getElementByName("update");
        // Each "update" element becomes one map in updateList. When the loop passes the end, the
        // dialog is shown only if at least one entry was collected.
        for (int i = 0; ; i++) {
          if (i >= updates.size()) {
            if ((updateList == null) || (updateList.size() <= 0))
              break;
            // Removing before showing makes onCreateDialog run again, so the message comes from
            // the current first entry and not from a dialog built for an earlier result.
            removeDialog(DIALOG_UPDATE);
            showDialog(DIALOG_UPDATE);
            break;
          }

          HashMap<String, String> entry = new HashMap<String, String>();
          XMLElement item = updates.get(i);
          entry.put("versionCode", item.getPropByName("versionCode"));
          entry.put("versionName", item.getPropByName("versionName"));
          // The "uri" attribute wins; "url" is used only when "uri" is absent.
          if (item.getPropByName("uri") == null)
            entry.put("uri", item.getPropByName("url"));
          else
            entry.put("uri", item.getPropByName("uri"));
          entry.put("content", item.mContent);
          updateList.add(entry);
        }
        // Reached whether or not updates were found, so a successful response of any size stops
        // further checks in this process.
        checkUpdate = false;
        break;
      default:
        super.onCacheFetched(requestId, request, result);
      }
    }
@Override
public void onClick(View view) {
  int id = view.getId();
  Intent intent = new Intent();
  // Both buttons open another screen; the estimates are refreshed later through broadcasts or a
  // new battery reading.
  switch (id)
  {
  case R.id.modeButton:
    intent.setClass(this, SelectModeActivity.class);
    startActivity(intent);
    break;
  case R.id.intellButton:
    intent.setClass(this, IntellGroupActivity.class);
    startActivity(intent);
  }
}
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Besides the system battery broadcast, the same receiver listens for "changeAppStatus" and
    // "changeIntell", which are broadcast when the mode settings change.
    this.batteryFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
    this.batteryFilter.addAction("changeAppStatus");
    this.batteryFilter.addAction("changeIntell");
    this.batteryReceiver = new BatteryReceiver(
      this);
    // The receiver is dispatched on the main thread, so even the sticky battery broadcast
    // delivered on registration cannot run until onCreate has returned and the views below are
    // bound.
    registerReceiver(this.batteryReceiver, this.batteryFilter);

    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.battery_manager);

    this.call2GLabel = ((TextView)findViewById(R.id.powerleft_minute_label));
    this.call3GLabel = ((TextView)findViewById(R.id.powerused_minute_label));
    this.videoLabel = ((TextView)findViewById(R.id.powerleft_off_minute_label));
    this.musicLabel = ((TextView)findViewById(R.id.powerused_off_minute_label));

    this.batteryIcon = ((ImageView)findViewById(R.id.charge_indicator));
    this.call2GText = ((TextView)findViewById(R.id.powerleft_minute));
    this.call3GText = ((TextView)findViewById(R.id.powerused_minute));
    this.videoText = ((TextView)findViewById(R.id.powerleft_off_minute));
    this.musicText = ((TextView)findViewById(R.id.powerused_off_minute));
    this.netText = ((TextView)findViewById(R.id.standby_time));
    this.standbyText = ((TextView)findViewById(R.id.charge_time));
    this.readText = ((TextView)findViewById(R.id.level));
    this.gameText = ((TextView)findViewById(R.id.temperature));
    this.statusText = ((TextView)findViewById(R.id.pwMangerstatus));
    this.modeButton = ((Button)findViewById(R.id.modeButton));
    this.hourSuffix = getResources().getString(R.string.hour_unit);
    this.minuteSuffix = getResources().getString(R.string.minute_unit);
    this.modeButton.setOnClickListener(this);
    this.titleText = ((TextView)findViewById(R.id.titleText));
    this.titleText.setText(R.string.app_name);
    this.iconIds[0] = R.drawable.battery_0;
    this.iconIds[1] = R.drawable.battery_1;
    this.iconIds[2] = R.drawable.battery_2;
    this.iconIds[3] = R.drawable.battery_3;
    this.iconIds[4] = R.drawable.battery_4;
    this.iconIds[5] = R.drawable.battery_5;
    this.iconIds[6] = R.drawable.battery_6;
    this.iconIds[7] = R.drawable.battery_7;
    this.iconIds[8] = R.drawable.battery_8;
    // The preferences must be loaded before the mode label and the intelligent-button background
    // are read below, and before any broadcast calls updateEstimates.
    this.prefs = BatteryUtil.createPreference(this);

    this.modeButton.setText(getResources().getString(R.string.label_manual_text));
    menuNo = 1;

    this.intellButton = ((Button)findViewById(R.id.intellButton));
    this.intellButton.setOnClickListener(this);

    // A stored mode from "0" to "3" replaces the manual label set just above; with no stored mode
    // the default "4" keeps the manual label.
    String currentMode = this.prefs.getString("mode", "4");
    if ("0".equals(currentMode))
      this.modeButton.setText(getResources().getString(R.string.ultra_powersave_mode_name));
    else if ("1".equals(currentMode))
      this.modeButton.setText(getResources().getString(R.string.normal_powersave_mode_name));
    else if ("2".equals(currentMode))
      this.modeButton.setText(getResources().getString(R.string.super_powersave_mode_name));
    else if ("3".equals(currentMode)) {
      this.modeButton.setText(getResources().getString(R.string.balance_mode_name));
    }

    // Same enabled or disabled background rule that updateEstimates applies on each refresh.
    if ((this.prefs.getBoolean("intellFlag", false) | this.prefs
      .getBoolean("timeFlag", false)))
      this.intellButton.setBackgroundDrawable(getResources().getDrawable(
        R.drawable.bg_intell_enable));
    else {
      this.intellButton.setBackgroundDrawable(getResources().getDrawable(
        R.drawable.bg_intell));
    }

    // The package is set so only this app's service can handle the start intent.
    startService(new Intent("com.deandroid.BatteryManager.POWERBOOT").setPackage(getPackageName()));

    if (checkUpdate) {

      String packName = getPackageName();

      LoadingInfo serverRequest = new LoadingInfo(ResType.xml,
        WebDefine.CHECK_UPDATE, 1, null, null);
      serverRequest.setMpackageName(packName);

      // The response comes back through onCacheFetched or onCacheFailed with the showUpdate4Main
      // id.
      this.manager.register(showUpdate4Main, serverRequest, this);
    }
    // Turns on notification-bar alerts when the feedback service has a new reply.
    UMFeedbackService.enableNewReplyNotification(this, NotificationType.NotificationBar);
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    switch (id) {
    // Rating dialog built from the battery_manager_dialog layout; OK only dismisses it.
    case DIALOG_RATE:
      builder.setTitle(R.string.dialog_rate_title);
      LayoutInflater factory = LayoutInflater.from(this);
      View textEntryView = factory.inflate(R.layout.battery_manager_dialog, null);
      builder.setView(textEntryView);
      builder.setPositiveButton(android.R.string.ok, null);
      return builder.create();
    case DIALOG_UPDATE:
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.dialog_update_title);
        Log.i("down","updateListSize is -->" +updateList.size());
        // Requires a non-empty updateList; onCacheFetched only calls showDialog for this id after
        // adding at least one entry.
        builder.setMessage(updateList.get(0).get("content"));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok,
          new UpdateDialogListener(this));
        return builder.create();
    }

    // Unknown ids go to the base class.
    return super.onCreateDialog(id);
  }

  @Override
  protected void onDestroy()
  {
    // The timer exists only while charging, hence the null check.
    if (this.refreshTimer != null)
      this.refreshTimer.cancel();
    // The receiver holds a reference to this activity and touches its views, so it must be
    // unregistered before the activity goes away.
    unregisterReceiver(this.batteryReceiver);
    super.onDestroy();
  }

  // Takes the battery broadcasts and the mode broadcasts into the screen.
  static class BatteryReceiver extends BroadcastReceiver
  {
    private final BatteryManagerActivity activity;

    BatteryReceiver(BatteryManagerActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
        activity.batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // The raw level is scaled to a percentage. For example, level 150 on scale 200 gives 150 *
        // 100 / 200 = 75.
        activity.chargeLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / activity.batteryScale;
        activity.batteryVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        // The extra is in tenths of a degree, so 315 becomes 31.5.
        activity.batteryTemp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0f;
        activity.batteryHealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
        activity.batteryTech = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        activity.batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        activity.plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        lastLevel = activity.chargeLevel;
        // Charging, full and not charging each get a fixed label; any other status, such as
        // unknown, gets a fourth label.
        switch (activity.batteryStatus) {
        case BatteryManager.BATTERY_STATUS_CHARGING:
          activity.statusLabel = "\u5145\u7535\u4e2d";
          break;
        case BatteryManager.BATTERY_STATUS_FULL:
          activity.statusLabel = "\u5df2\u5145\u6ee1";
          break;
        case BatteryManager.BATTERY_STATUS_DISCHARGING:
        case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
          activity.statusLabel = "\u672a\u5145\u7535";
          break;
        default:
          activity.statusLabel = "\u672a\u77e5";
        }
        activity.statusText.setText(activity.chargeLevel + "%  " + activity.statusLabel);
        // For 75 percent the index is 75 * 8 / 100 = 6; 100 percent gives 8, the last icon.
        activity.batteryIcon.setImageResource(activity.iconIds[activity.chargeLevel * 8 / 100]);
        // The timer starts only on the first plugged-in reading, so repeated battery broadcasts
        // while charging do not stack timers.
        if (activity.plugType != 0) {
          if (activity.refreshTimer == null) {
            // The animation starts from the icon for the current level, so it fills up from there.
            activity.counter = activity.chargeLevel * 8 / 100;
            activity.startRefreshTimer();
          }
        } else if (activity.refreshTimer != null) {
          activity.refreshTimer.cancel();
          activity.refreshTimer = null;
        }
        updateEstimates(activity, activity.chargeLevel);
      } else if ("changeAppStatus".equals(action)) {
        // Shows the mode named in the broadcast directly, with the last known level, without
        // consulting the intelligent or time settings.
        activity.showModeEstimates(intent.getStringExtra("mode"), lastLevel, true);
      } else {
        // Any other registered action, which is "changeIntell", reruns the full mode choice with
        // the last known level.
        updateEstimates(activity, lastLevel);
      }
    }
  }

  // Ticks the charging animation on the timer's thread.
  static class RefreshTask extends TimerTask
  {
    private final BatteryManagerActivity activity;

    RefreshTask(BatteryManagerActivity activity) {
      this.activity = activity;
    }

    @Override
    public void run() {
      // The message only wakes refreshHandler; the icon is changed on the main thread.
      this.activity.refreshHandler.sendEmptyMessage(0);
    }
  }

  // Shows the next icon of the charging animation, from the current level up to full.
  static class RefreshHandler extends Handler
  {
    private final BatteryManagerActivity activity;

    RefreshHandler(BatteryManagerActivity activity) {
      this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
      // The counter climbs to 8, then resets to the level's icon. At 50 percent it shows 5, 6, 7,
      // 8, then goes back to 4 and repeats.
      activity.counter++;
      if (activity.counter > 8)
        activity.counter = activity.chargeLevel * 8 / 100;
      activity.batteryIcon.setImageResource(activity.iconIds[activity.counter]);
    }
  }

  /**
   * OK handler of the update dialog; it downloads the first entry in updateList under the app's
   * name.
   */
  static class UpdateDialogListener implements DialogInterface.OnClickListener
  {
    private final BatteryManagerActivity activity;

    UpdateDialogListener(BatteryManagerActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      // Uses the uri saved in onCacheFetched, which holds the "url" value when the element has no
      // "uri".
      DownloadUtil.doRequest(this.activity, this.activity.getResources().getString(R.string.app_name),
        this.activity.updateList.get(0).get("uri"), 1);
    }
  }
}
