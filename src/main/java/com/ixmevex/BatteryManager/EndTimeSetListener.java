/*
 * Time-picker callback that writes the chosen end hour and minute into TimeModeActivity's fields
 * and updates its end-time label.
 */
package com.ixmevex.BatteryManager;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

/**
 * Keeps the picked end time in the activity and shows it as "HH:MM".
 */
class EndTimeSetListener implements TimePickerDialog.OnTimeSetListener {
	private final TimeModeActivity activity;

	EndTimeSetListener(TimeModeActivity activity) {
		this.activity = activity;
	}

	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		activity.endHour = hourOfDay;
		activity.endMin = minute;
		// Zero-padding turns hour 6 and minute 5 into "06:05".
		activity.endTimeText.setText(String.format("%02d:%02d", hourOfDay, minute));
	}
}
