/*
 * Lets the user edit three stored settings and apply them together: an on/off flag, a level from 0
 * to 100 and a mode code from "0" to "3". initView reads all three from the shared preferences
 * into fields and draws them. Clicks and seek bar callbacks change only those fields and the
 * widgets. Only the save button writes the fields back, broadcasts "changeIntell" and closes the
 * screen, so leaving any other way drops the edits.
 */
package com.ixmevex.BatteryManager;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixmevex.BatteryManager.util.BatteryUtil;
import com.ixmevex.BatteryManager.util.Constants;

public class IntellModeActivity extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, Constants {

	Button saveIntellButton;
	Button intellButton;

	LinearLayout layoutExtrem;
	LinearLayout layoutStrong;
	LinearLayout layoutCommon;
	LinearLayout layoutUser;

	ImageView imgExtrem;
	ImageView imgStrong;
	ImageView imgCommon;
	ImageView imgUser;

	/**
	 * Holds the mode code that setImage4Mode draws; the "1" here is replaced in initView by the
	 * stored value.
	 */
	String intellMode = "1";
	/**
	 * Tracks the toggle's current state; it differs from the stored value after a click until save
	 * runs.
	 */
	boolean intellFlag = false;

	SharedPreferences spf;

	SeekBar seekBar;

	TextView inteliLevelTextView;
	/**
	 * Stays within 0 to 100 because it only comes from the stored value or from the seek bar,
	 * whose maximum is set to 100.
	 */
	int intellLevel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.intel_mode);
		spf = BatteryUtil.createPreference(this);

		initView();
	}

	private void initView() {

		intellButton = (Button) findViewById(R.id.intellButton);
		saveIntellButton = (Button) findViewById(R.id.saveIntellButton);
		layoutExtrem = (LinearLayout) findViewById(R.id.layout_extrem);
		layoutStrong = (LinearLayout) findViewById(R.id.layout_strong);
		layoutCommon = (LinearLayout) findViewById(R.id.layout_common);
		layoutUser = (LinearLayout) findViewById(R.id.layout_user);

		imgExtrem = (ImageView) findViewById(R.id.imgIntellextrem);
		imgStrong = (ImageView) findViewById(R.id.imgIntellstrong);
		imgCommon = (ImageView) findViewById(R.id.imgIntellcommon);
		imgUser = (ImageView) findViewById(R.id.imgIntelluser);

		layoutExtrem.setOnClickListener(this);
		layoutStrong.setOnClickListener(this);
		layoutCommon.setOnClickListener(this);
		layoutUser.setOnClickListener(this);
		intellButton.setOnClickListener(this);
		saveIntellButton.setOnClickListener(this);

		// The flag is read before the button background is chosen, so the toggle opens showing the
		// stored state.
		intellFlag = spf.getBoolean("intellFlag", false);

		if (intellFlag) {
			intellButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_open));
		} else {
			intellButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_close));
		}

		seekBar = (SeekBar) findViewById(R.id.seekBarLevel);
		// The maximum is set before the stored level is applied; a level of 30 then shows the
		// thumb at 30 of 100.
		seekBar.setMax(100);

		intellLevel = spf.getInt("intellLevel", 30);
		seekBar.setProgress(intellLevel);
		// The listener is attached after setProgress and before the label is looked up, so the
		// initial progress does not reach onProgressChanged while the label field is still null.
		seekBar.setOnSeekBarChangeListener(this);

		inteliLevelTextView = (TextView) findViewById(R.id.inteliLevel);
		inteliLevelTextView.setText(intellLevel + "%");

		// An unknown stored code, like any code other than "0" to "3", leaves every radio image
		// unselected.
		String mode = spf.getString("intellMode", "1");
		intellMode = mode;
		setImage4Mode(mode);
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		// Built on every click, but only the save case sends it.
		Intent intellIntent = new Intent();
		switch (v.getId()) {
		case R.id.intellButton:

			// Flipping changes only the field and the drawable; nothing is stored until save.
			intellFlag = !intellFlag;

			if (intellFlag) {
				intellButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_open));
			} else {
				intellButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_close));
			}

			break;

		case R.id.layout_extrem:

			// Each row sets its own code: layout_extrem "0", layout_strong "1", layout_common "2",
			// layout_user "3".
			intellMode = "0";
			setImage4Mode(intellMode);
			break;

		case R.id.layout_strong:
			intellMode = "1";
			setImage4Mode(intellMode);
			break;

		case R.id.layout_common:
			intellMode = "2";
			setImage4Mode(intellMode);
			break;

		case R.id.layout_user:
			intellMode = "3";
			setImage4Mode(intellMode);
			break;

		case R.id.saveIntellButton:
			// Each commit writes synchronously, so all three values are stored before the
			// broadcast below goes out.
			spf.edit().putBoolean("intellFlag", intellFlag).commit();
			spf.edit().putInt("intellLevel", intellLevel).commit();
			spf.edit().putString("intellMode", intellMode).commit();

			intellIntent.setAction("changeIntell");
			// The intent carries only the flag; the level and mode exist only in the preferences
			// just written.
			intellIntent.putExtra("intellFlag", intellFlag);
			sendBroadcast(intellIntent);

			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Marks exactly one image as selected for "0", "1", "2" or "3" and none for any other value,
	 * including null, since the literals are the receivers of equals.
	 */
	private void setImage4Mode(String mode) {

		if ("0".equals(mode)) {
			imgExtrem.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.radioselected));
			imgStrong.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.radiounselected));
			imgCommon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.radiounselected));
			imgUser.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.radiounselected));
		} else if ("1".equals(mode)) {
			imgExtrem.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.radiounselected));
			imgStrong.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.radioselected));
			imgCommon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.radiounselected));
			imgUser.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.radiounselected));
		} else if ("2".equals(mode)) {
			imgExtrem.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.radiounselected));
			imgStrong.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.radiounselected));
			imgCommon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.radioselected));
			imgUser.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.radiounselected));
		} else if ("3".equals(mode)) {
			imgExtrem.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.radiounselected));
			imgStrong.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.radiounselected));
			imgCommon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.radiounselected));
			imgUser.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.radioselected));
		} else {
			imgExtrem.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.radiounselected));
			imgStrong.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.radiounselected));
			imgCommon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.radiounselected));
			imgUser.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.radiounselected));
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// Runs for every progress change, so dragging to 45 sets the field to 45 and the label to
		// "45%".
		intellLevel = progress;
		inteliLevelTextView.setText(intellLevel + "%");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Reads the bar directly so the field and label match its position when a touch starts.
		intellLevel = seekBar.getProgress();

		inteliLevelTextView.setText(intellLevel + "%");
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Same sync when the touch ends, so the last position is what save stores.
		intellLevel = seekBar.getProgress();

		inteliLevelTextView.setText(intellLevel + "%");
	}

}
