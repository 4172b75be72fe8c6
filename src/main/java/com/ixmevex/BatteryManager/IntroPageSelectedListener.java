/*
 * Forwards each gallery page selection to IntroActivity.updateIndicator, so the indicator follows
 * the swipe; when nothing is selected, nothing changes.
 */
package com.ixmevex.BatteryManager;

import android.view.View;
import android.widget.AdapterView;

class IntroPageSelectedListener implements AdapterView.OnItemSelectedListener {
	private final IntroActivity activity;

	IntroPageSelectedListener(IntroActivity activity) {
		this.activity = activity;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		IntroActivity.updateIndicator(activity, position);
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
