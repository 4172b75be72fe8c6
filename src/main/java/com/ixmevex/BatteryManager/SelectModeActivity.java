/*
 * Shows four selectable modes and applies one as soon as its row is tapped. initView reads the
 * stored "mode" code and marks the matching radio image. A tap starts a background thread that
 * calls the matching BatteryUtil setter, then on the calling thread marks the row, stores the
 * code, broadcasts "changeAppStatus" with the code, pauses 300 ms and finishes. The code is kept
 * under the key "mode", separate from the "intellMode" key used by IntellModeActivity.
 */
package com.ixmevex.BatteryManager;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixmevex.BatteryManager.util.BatteryUtil;
import com.ixmevex.BatteryManager.util.Constants;

public class SelectModeActivity extends Activity implements View.OnClickListener,Constants {

	LinearLayout layoutExtrem;
	LinearLayout layoutStrong;
	LinearLayout layoutCommon;
	LinearLayout layoutUser;

	ImageView imgExtrem;
	ImageView imgStrong;
	ImageView imgCommon;
	ImageView imgUser;

	SharedPreferences spf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_mode);
		spf = BatteryUtil.createPreference(this);

		initView();
	}

	private void initView() {
		imgExtrem = (ImageView) findViewById(R.id.imgextrem);
		imgStrong = (ImageView) findViewById(R.id.imgstrong);
		imgCommon = (ImageView) findViewById(R.id.imgcommon);
		imgUser = (ImageView) findViewById(R.id.imguser);

		layoutExtrem = (LinearLayout) findViewById(R.id.layout_extrem);
		layoutStrong = (LinearLayout) findViewById(R.id.layout_strong);
		layoutCommon = (LinearLayout) findViewById(R.id.layout_common);
		layoutUser = (LinearLayout) findViewById(R.id.layout_user);

		layoutExtrem.setOnClickListener(this);
		layoutStrong.setOnClickListener(this);
		layoutCommon.setOnClickListener(this);
		layoutUser.setOnClickListener(this);
		
		// With nothing stored, the default "1" marks the layout_strong row.
		String mode = spf.getString("mode", "1");
		
		setImage4Mode(mode);
	}

	/**
	 * Same mapping as in IntellModeActivity: one image selected for "0" to "3", none for anything
	 * else.
	 */
	private void setImage4Mode(String mode)
	{
	    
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
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.layout_extrem:

			// The setter runs on its own thread, so it may still be working when the preference is
			// written, the broadcast sent and the screen finished.
			new Thread() {
				public void run() {
					BatteryUtil.setExtrem(SelectModeActivity.this);
				}

			}.start();

			setImage4Mode("0");
			// commit writes before the broadcast is sent, so anything reading "mode" after the
			// broadcast sees the new code.
			spf.edit().putString("mode", "0").commit();
			Intent intentOpenStatus = new Intent();
			intentOpenStatus.setAction("changeAppStatus");
			// The extra holds the same code as the stored "mode" value.
			intentOpenStatus.putExtra("mode", "0");
			sendBroadcast(intentOpenStatus);

			try {
				// The calling thread waits 300 ms before finish; if interrupted, the stack trace
				// is printed and finish still runs.
				Thread.sleep(300);
			} catch (InterruptedException e1) {

				e1.printStackTrace();
			}

			finish();
			break;
		case R.id.layout_strong:

			// Same steps as the first row, using setStrong and code "1".
			new Thread() {
				public void run() {
					BatteryUtil.setStrong(SelectModeActivity.this);
				}

			}.start();

			setImage4Mode("1");
			spf.edit().putString("mode", "1").commit();
			Intent intentOpenStatus2 = new Intent();
			intentOpenStatus2.setAction("changeAppStatus");
			intentOpenStatus2.putExtra("mode", "1");
			sendBroadcast(intentOpenStatus2);

			try {
				Thread.sleep(300);
			} catch (InterruptedException e1) {

				e1.printStackTrace();
			}

			finish();
			break;
		case R.id.layout_common:

			// Same steps, using setCommon and code "2".
			new Thread() {
				public void run() {
					BatteryUtil.setCommon(SelectModeActivity.this);
				}

			}.start();

			setImage4Mode("2");
			spf.edit().putString("mode", "2")
					.commit();
			Intent intentOpenStatus3 = new Intent();
			intentOpenStatus3.setAction("changeAppStatus");
			intentOpenStatus3.putExtra("mode", "2");
			sendBroadcast(intentOpenStatus3);

			try {
				Thread.sleep(300);
			} catch (InterruptedException e1) {

				e1.printStackTrace();
			}

			finish();
			break;
		case R.id.layout_user:

			// Same steps, using setUser and code "3".
			new Thread() {
				public void run() {
					BatteryUtil.setUser(SelectModeActivity.this);
				}

			}.start();

			setImage4Mode("3");
			spf.edit().putString("mode", "3").commit();

			Intent intentOpenStatus4 = new Intent();
			intentOpenStatus4.setAction("changeAppStatus");
			intentOpenStatus4.putExtra("mode", "3");
			sendBroadcast(intentOpenStatus4);

			try {
				Thread.sleep(300);
			} catch (InterruptedException e1) {

				e1.printStackTrace();
			}

			finish();
			break;

		// Clicks from any other view change nothing and keep the screen open.
		default:
			break;
		}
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
}
