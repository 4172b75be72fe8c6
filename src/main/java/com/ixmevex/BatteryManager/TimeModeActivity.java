/*
 * Edits a timed schedule made of a start time, an end time, an on/off switch and one of four power
 * modes "0" to "3". onCreate loads each value from the app preferences and renders it, and the
 * mode rows and the toggle change only fields and icons until Save is pressed. Save refuses when
 * the stored "intellFlag" is on together with the schedule, or when start and end format to the
 * same time. Otherwise it writes every field, copies the current "mode" into "endMode", broadcasts
 * "changTimeMode" and "changeIntell", and closes. Times are edited through two TimePickerDialogs
 * built in onCreateDialog.
 */
package com.ixmevex.BatteryManager;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmevex.BatteryManager.util.BatteryUtil;

public class TimeModeActivity extends Activity implements OnClickListener {

    TextView startTimeText;

    TextView endTimeText;

    Button toggleButton;

    Button saveButton;

    /**
     * The hour and minute fields hold the times being edited. They default to 0 when nothing was
     * saved and seed the time pickers.
     */
    int startHour;

    int startMin;

    int endHour;

    int endMin;

    /**
     * Overwritten in onCreate from the "timemode" preference, so this initial value is never what
     * a freshly opened screen shows.
     */
    String timeMode = "1";

    String startTime;

    String endTime;

    /**
     * Copied from preferences only when Save is pressed; this screen never changes it.
     */
    boolean intellFlag = false;

    /**
     * Whether the schedule is enabled. The toggle button flips it, and it is persisted only on
     * Save.
     */
    boolean timeFlag = false;

    SharedPreferences prefs;

    LinearLayout layoutMode0;

    LinearLayout layoutMode1;

    LinearLayout layoutMode2;

    LinearLayout layoutMode3;

    ImageView imageMode0;

    ImageView imageMode1;

    ImageView imageMode2;

    ImageView imageMode3;

    /**
     * Zero-pads values below 10, so 7 becomes "07" and 45 stays "45", and times render as "HH:mm"
     * like "07:05".
     */
    public static String formatTwoDigits(int twoDigits) {
        if (twoDigits < 10)
            return "0" + twoDigits;
        else
            return String.valueOf(twoDigits);
    }

    /**
     * Gives the row matching selectedMode the cb1 background and the other three rows cb0. Any
     * other value, such as the "-1" default when no mode was saved, leaves all four rows as cb0.
     */
    private void updateModeIcons(final String selectedMode) {
        if ("0".equals(selectedMode)) {
            imageMode0.setBackgroundDrawable(getResources().getDrawable(R.drawable.cb1));
            imageMode1.setBackgroundDrawable(getResources().getDrawable(R.drawable.cb0));
            imageMode2.setBackgroundDrawable(getResources().getDrawable(R.drawable.cb0));
            imageMode3.setBackgroundDrawable(getResources().getDrawable(R.drawable.cb0));
        } else if ("1".equals(selectedMode)) {
            imageMode0.setBackgroundDrawable(getResources().getDrawable(R.drawable.cb0));
            imageMode1.setBackgroundDrawable(getResources().getDrawable(R.drawable.cb1));
            imageMode2.setBackgroundDrawable(getResources().getDrawable(R.drawable.cb0));
            imageMode3.setBackgroundDrawable(getResources().getDrawable(R.drawable.cb0));
        } else if ("2".equals(selectedMode)) {
            imageMode0.setBackgroundDrawable(getResources().getDrawable(R.drawable.cb0));
            imageMode1.setBackgroundDrawable(getResources().getDrawable(R.drawable.cb0));
            imageMode2.setBackgroundDrawable(getResources().getDrawable(R.drawable.cb1));
            imageMode3.setBackgroundDrawable(getResources().getDrawable(R.drawable.cb0));
        } else if ("3".equals(selectedMode)) {
            imageMode0.setBackgroundDrawable(getResources().getDrawable(R.drawable.cb0));
            imageMode1.setBackgroundDrawable(getResources().getDrawable(R.drawable.cb0));
            imageMode2.setBackgroundDrawable(getResources().getDrawable(R.drawable.cb0));
            imageMode3.setBackgroundDrawable(getResources().getDrawable(R.drawable.cb1));
        } else {
            imageMode0.setBackgroundDrawable(getResources().getDrawable(R.drawable.cb0));
            imageMode1.setBackgroundDrawable(getResources().getDrawable(R.drawable.cb0));
            imageMode2.setBackgroundDrawable(getResources().getDrawable(R.drawable.cb0));
            imageMode3.setBackgroundDrawable(getResources().getDrawable(R.drawable.cb0));
        }
    }

    /**
     * Maps the start and end time views to dialog ids 1 and 2, which onCreateDialog turns into the
     * matching picker.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.startTime:
                this.showDialog(1);
                break;
            case R.id.endTime:
                this.showDialog(2);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent timeModeIntent = new Intent();
        Intent intellIntent = new Intent();
        switch (v.getId()) {
            // Selecting a mode only updates the field and the icons; nothing is stored until Save.
            case R.id.timemode_mode3:
                timeMode = "3";
                updateModeIcons(timeMode);
                break;
            case R.id.timemode_mode2:
                timeMode = "2";
                updateModeIcons(timeMode);
                break;
            case R.id.timemode_mode1:
                timeMode = "1";
                updateModeIcons(timeMode);
                break;
            case R.id.timemode_mode0:
                timeMode = "0";
                updateModeIcons(timeMode);
                break;
            case R.id.toggleButton:
                // The background swaps between button1 for on and button0 for off, matching the
                // drawable onCreate chose from the saved flag.
                timeFlag = !timeFlag;
                if (timeFlag)
                    toggleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button1));
                else
                    toggleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button0));
                break;
            case R.id.save_button:
                // Re-read at save time so that a change made elsewhere since this screen opened is
                // respected.
                intellFlag = prefs.getBoolean("intellFlag", false);
                startTime = formatTwoDigits(startHour) + ":" + formatTwoDigits(startMin);
                endTime = formatTwoDigits(endHour) + ":" + formatTwoDigits(endMin);
                // The both-flags check runs first, so the user sees its message even when start
                // and end also match.
                if (intellFlag && timeFlag) {
                    Toast.makeText(this, "低电量模式和定时模式,只能选择其中一种", Toast.LENGTH_LONG).show();
                } else if (startTime.equals(endTime)) {
                    Toast.makeText(this, "起始时间和结束时间一致,请重设", Toast.LENGTH_LONG).show();
                } else {
                    // Each value is written with its own commit, so the preferences change one key
                    // at a time rather than as one atomic update.
                    prefs.edit().putInt("startHour", startHour).commit();
                    prefs.edit().putInt("startMin", startMin).commit();
                    prefs.edit().putInt("endHour", endHour).commit();
                    prefs.edit().putInt("endMin", endMin).commit();
                    prefs.edit().putBoolean("timeFlag", timeFlag).commit();
                    prefs.edit().putString("timemode", timeMode).commit();
                    prefs.edit().putString("startTime", startTime).commit();
                    prefs.edit().putString("endTime", endTime).commit();
                    // Stores the current "mode" preference, or "2" when it is unset, as "endMode";
                    // TimeModeReceiver applies that value when the schedule stops.
                    prefs.edit().putString("endMode", prefs.getString("mode", "2")).commit();
                    Toast.makeText(this, "设置成功!", Toast.LENGTH_LONG).show();
                    // Sent only after every commit has returned, so receivers read the new values.
                    timeModeIntent.setAction("changTimeMode");
                    sendBroadcast(timeModeIntent);
                    intellIntent.setAction("changeIntell");
                    sendBroadcast(intellIntent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = BatteryUtil.createPreference(getApplicationContext());
        // requestWindowFeature must come before setContentView, because Android throws if it is
        // called afterwards.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.timemode);
        startTimeText = (TextView) findViewById(R.id.startTime);
        endTimeText = (TextView) findViewById(R.id.endTime);
        layoutMode0 = (LinearLayout) findViewById(R.id.timemode_mode0);
        layoutMode1 = (LinearLayout) findViewById(R.id.timemode_mode1);
        layoutMode2 = (LinearLayout) findViewById(R.id.timemode_mode2);
        layoutMode3 = (LinearLayout) findViewById(R.id.timemode_mode3);

        imageMode0 = (ImageView) findViewById(R.id.timemode_mode0_img);
        imageMode1 = (ImageView) findViewById(R.id.timemode_mode1_img);
        imageMode2 = (ImageView) findViewById(R.id.timemode_mode2_img);
        imageMode3 = (ImageView) findViewById(R.id.timemode_mode3_img);

        layoutMode0.setOnClickListener(this);
        layoutMode1.setOnClickListener(this);
        layoutMode2.setOnClickListener(this);
        layoutMode3.setOnClickListener(this);

        saveButton = (Button) findViewById(R.id.save_button);
        toggleButton = (Button) findViewById(R.id.toggleButton);
        saveButton.setOnClickListener(this);

        startHour = prefs.getInt("startHour", 0);
        startMin = prefs.getInt("startMin", 0);
        endHour = prefs.getInt("endHour", 0);
        endMin = prefs.getInt("endMin", 0);
        // Built the same way as at save, so the labels and the equality check use one format.
        startTime = formatTwoDigits(startHour) + ":" + formatTwoDigits(startMin);
        endTime = formatTwoDigits(endHour) + ":" + formatTwoDigits(endMin);
        startTimeText.setText(startTime);
        endTimeText.setText(endTime);
        timeFlag = prefs.getBoolean("timeFlag", false);
        if (timeFlag)
            toggleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button1));
        else
            toggleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button0));
        toggleButton.setOnClickListener(this);
        // Returns "-1" when no mode was saved yet, which leaves every mode icon unchecked; that
        // value is also what Save writes back if no row is tapped.
        timeMode = prefs.getString("timemode", "-1");
        updateModeIcons(timeMode);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 1 opens a 24-hour picker seeded with the start time, and any other id opens one
        // seeded with the end time. Android's showDialog creates each dialog once per activity and
        // reuses it, so later openings do not re-read these fields.
        return (id == 1) ? new TimePickerDialog(this, new StartTimeSetListener(this), startHour, startMin, true)
                : new TimePickerDialog(this, new EndTimeSetListener(this), endHour, endMin, true);
    }
}
