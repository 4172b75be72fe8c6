/*
 * Time-picker callback that writes the chosen start hour and minute into TimeModeActivity's fields
 * and updates its start-time label.
 */
package com.ixmevex.BatteryManager;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

/**
 * Keeps the picked start time in the activity and shows it as "HH:MM".
 */
class StartTimeSetListener implements TimePickerDialog.OnTimeSetListener {
	private final TimeModeActivity activity;

	StartTimeSetListener(TimeModeActivity activity) {
		this.activity = activity;
	}

	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		activity.startHour = hourOfDay;
		activity.startMin = minute;
		// With hour 22 and minute 5 the label reads "22:05".
		activity.startTimeText.setText(String.format("%02d:%02d", hourOfDay, minute));
	}
}
