/*
 * Shows whether the battery-level rule and the time-window rule are enabled, reading both from
 * BatteryUtil's preferences. onCreate binds the views and renders the two rows. onResume renders
 * them again from fresh values, so changes made in IntellModeActivity or TimeModeActivity, which
 * click opens, appear on return. Each row shows either its off label or an on label that describes
 * its threshold or time range and the mode to run.
 */
package com.ixmevex.BatteryManager;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmevex.BatteryManager.util.BatteryUtil;

public class IntellGroupActivity extends Activity {
	RelativeLayout intellRow;
	RelativeLayout timeRow;
	TextView intellOffLabel;
	TextView intellOnLabel;
	TextView timeOffLabel;
	TextView timeOnLabel;
	TextView intellStatus;
	TextView timeStatus;
	boolean intellEnabled = false;
	boolean timeEnabled = false;
	SharedPreferences prefs;

	/**
	 * Maps the stored mode codes "0" to "3" to mode names. Any other value, including the "-1"
	 * default used when nothing is saved, gives the generic 指定的模式.
	 */
	private static String describeMode(String which) {
		return "0".equals(which) ? "极限模式" : ("1".equals(which) ? "强力模式" : ("2".equals(which) ? "普通模式" : ("3".equals(which) ? "用户自定义模式" : "指定的模式")));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.l_intell);
		
		prefs = BatteryUtil.createPreference(this);
		
		intellEnabled = prefs.getBoolean("intellFlag", false);
		
		timeEnabled = prefs.getBoolean("timeFlag", false);
		
		intellRow = (RelativeLayout) findViewById(R.id.intellRow);
		
		timeRow = (RelativeLayout) findViewById(R.id.timeRow);
		
		intellOffLabel = (TextView) findViewById(R.id.intellOffLabel);
		intellOnLabel = (TextView) findViewById(R.id.intellOnLabel);
		
		timeOffLabel = (TextView) findViewById(R.id.timeOffLabel);
		timeOnLabel = (TextView) findViewById(R.id.timeOnLabel);
		
		intellStatus = (TextView) findViewById(R.id.intellStatus);
		timeStatus = (TextView) findViewById(R.id.timeStatus);
		
		if (intellEnabled) {
			
			intellStatus.setText("已开启");
			
			// Example: intellLevel 20 with intellMode "1" produces 当电量小于 20% 时,将会运行 强力模式. When no
			// level is saved, it shows 30.
			intellOnLabel.setText("当电量小于 " + prefs.getInt("intellLevel", 30) + "% 时,将会运行 "
					+ describeMode(prefs.getString("intellMode", "-1")));
					
			intellOnLabel.setVisibility(View.VISIBLE);
			
			intellOffLabel.setVisibility(View.GONE);
			
		} else {
		
			intellStatus.setText("已关闭");
			
			intellOffLabel.setVisibility(View.VISIBLE);
			
			intellOnLabel.setVisibility(View.GONE);
			
		}
		
		if (timeEnabled) {
			
			timeStatus.setText("已开启");
			
			// Stored times are shown as they are, with 23:00 and 07:00 when unset. The mode key
			// here is "timemode", all lowercase, unlike "intellMode".
			timeOnLabel.setText("当在 " + prefs.getString("startTime", "23:00") + "至"
					+ prefs.getString("endTime", "07:00") + " 时,将会运行 "
					+ describeMode(prefs.getString("timemode", "-1")));
					
			timeOnLabel.setVisibility(View.VISIBLE);
		
			timeOffLabel.setVisibility(View.GONE);
			
		} else {
			
			timeStatus.setText("已关闭");
			
			timeOffLabel.setVisibility(View.VISIBLE);
			
			timeOnLabel.setVisibility(View.GONE);
			
		}
		
	}

	/**
	 * Opens the editor that matches the tapped row's view id; views with other ids do nothing.
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.intellRow:
			startActivity(new Intent(this, IntellModeActivity.class));
			break;
		case R.id.timeRow:
			startActivity(new Intent(this, TimeModeActivity.class));
			break;
		}
	}

	@Override
	protected void onResume() {
		// Repeats the rendering from onCreate, so the first resume after creation draws the same
		// values a second time.
		intellEnabled = prefs.getBoolean("intellFlag", false);
		timeEnabled = prefs.getBoolean("timeFlag", false);
		if (intellEnabled) {
			intellStatus.setText("已开启");
			intellOnLabel.setText("当电量小于 " + prefs.getInt("intellLevel", 30) + "% 时,将会运行 "
					+ describeMode(prefs.getString("intellMode", "-1")));
			intellOnLabel.setVisibility(View.VISIBLE);
			intellOffLabel.setVisibility(View.GONE);
		} else {
			intellStatus.setText("已关闭");
			intellOffLabel.setVisibility(View.VISIBLE);
			intellOnLabel.setVisibility(View.GONE);
		}
		if (timeEnabled) {
			timeStatus.setText("已开启");
			timeOnLabel.setText("当在 " + prefs.getString("startTime", "23:00") + "至 "
					+ prefs.getString("endTime", "07:00") + " 时,将会运行 "
					+ describeMode(prefs.getString("timemode", "-1")));
			timeOnLabel.setVisibility(View.VISIBLE);
			timeOffLabel.setVisibility(View.GONE);
		} else {
			timeStatus.setText("已关闭");
			timeOffLabel.setVisibility(View.VISIBLE);
			timeOnLabel.setVisibility(View.GONE);
		}
		super.onResume();
	}

}
