/*
 * Lets the user pick one of four power modes, stored as "0" to "3" under the preference key
 * "mode". Tapping a mode row applies the mode through BatteryUtil on a background thread, marks
 * that row's radio image, commits the preference and broadcasts "changeAppStatus" with the same
 * mode. Tapping a mode's button only opens SettingsActivity for that mode and leaves the current
 * mode alone. onCreate has to build the preferences before initView, because initMenuButton reads
 * the saved mode to draw the first radio selection.
 */
package com.ixmevex.BatteryManager.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmevex.BatteryManager.BatteryManagerBaseActivity;
import com.ixmevex.BatteryManager.R;
import com.ixmevex.BatteryManager.util.BatteryUtil;

public class BatteryModeActivity extends BatteryManagerBaseActivity {
	/**
	 * Each button opens SettingsActivity for its mode; each layout row makes that mode the current
	 * one.
	 */
	Button buttonExtrem,buttonStrong,buttonCommon,buttonUser;
	/**
	 * Radio indicators; setImage4Mode keeps at most one of them showing the selected drawable.
	 */
	ImageView imgExtrem,imgStrong,imgCommon,imgUser;
	RelativeLayout layoutExtrem,layoutStrong,layoutCommon,layoutUser;
	// bottom button
	LinearLayout statusLayout,setLayout,listLayout,recommandLayout,maintenanceLayout;
	
	TextView titleTextView;
	/**
	 * Holds the "mode" key; it is written on every mode change and read once when the menu is set
	 * up.
	 */
	SharedPreferences spf;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.battery_mode);		
		// This must run before initView, since initMenuButton reads spf; if the order were swapped
		// it would hit a null reference.
		spf = BatteryUtil.createPreference(this);
		initView();
	}
	/**
	 * Binds the views and registers this activity as the click listener for all eight mode
	 * controls, so every click reaches onClick below. It then sets the title and hands over to
	 * initMenuButton.
	 */
	private void initView() {
		imgExtrem = (ImageView)findViewById(R.id.img_extrem);
		imgStrong = (ImageView)findViewById(R.id.img_strong);
		imgCommon = (ImageView)findViewById(R.id.img_common);
		imgUser = (ImageView)findViewById(R.id.img_user);
		
		buttonExtrem = (Button) findViewById(R.id.button_extrem);
		buttonStrong = (Button) findViewById(R.id.button_strong);
		buttonCommon = (Button) findViewById(R.id.button_common);
		buttonUser = (Button) findViewById(R.id.button_user);
		
		layoutExtrem = (RelativeLayout) findViewById(R.id.mode_extrem);
		layoutStrong = (RelativeLayout) findViewById(R.id.mode_strong);
		layoutCommon = (RelativeLayout) findViewById(R.id.mode_common);
		layoutUser = (RelativeLayout) findViewById(R.id.mode_user);
		
		buttonExtrem.setOnClickListener(this);
		buttonStrong.setOnClickListener(this);
		buttonCommon.setOnClickListener(this);
		buttonUser.setOnClickListener(this);
		layoutExtrem.setOnClickListener(this);
		layoutStrong.setOnClickListener(this);
		layoutCommon.setOnClickListener(this);
		layoutUser.setOnClickListener(this);
		//title text
		titleTextView = (TextView) findViewById(R.id.apllicationName);
		titleTextView.setText(getResources().getString(R.string.mode_set));
		
		initMenuButton();
	}
	@Override
	public void onClick(View v) {
		// Every click goes to the base class first. Ids that no case below matches, such as the
		// bottom menu layouts, get no further handling here.
		super.onClick(v);
		// intent starts SettingsActivity for the button cases; intentOpenStatus is the broadcast
		// sent by the row cases. Each case uses only one of them.
		Intent intent = new Intent();
		Intent intentOpenStatus = new Intent();
		switch(v.getId()){
		case R.id.mode_extrem:
			// The mode is applied off the UI thread. The image, preference and broadcast that
			// follow run at once and do not wait for setExtrem to finish.
			new Thread(){
				@Override
				public void run() {
					BatteryUtil.setExtrem(BatteryModeActivity.this);
				}
			}.start();
			setImage4Mode("0");
			// commit() writes synchronously, so the new mode is on disk before the broadcast goes
			// out.
			spf.edit().putString("mode", "0").commit();
			intentOpenStatus.setAction("changeAppStatus");
	        intentOpenStatus.putExtra("mode", "0");
			// Receivers of "changeAppStatus" get the new mode as the string extra "mode", here
			// "0".
			sendBroadcast(intentOpenStatus);
			break;
		// This opens the settings screen for extreme mode with the extra mode="0" and does not
		// change the mode that is in use.
		case R.id.button_extrem:
			intent.putExtra("mode", "0");
			intent.setClass(this, SettingsActivity.class);
			startActivity(intent);
			break;
		case R.id.mode_strong:
			new Thread(){
				@Override
				public void run() {
					BatteryUtil.setStrong(BatteryModeActivity.this);
				}
			}.start();
			setImage4Mode("1");
			spf.edit().putString("mode", "1").commit();
			intentOpenStatus.setAction("changeAppStatus");
	        intentOpenStatus.putExtra("mode", "1");
			sendBroadcast(intentOpenStatus);
			break;
		case R.id.button_strong:
			intent.putExtra("mode", "1");
			intent.setClass(this, SettingsActivity.class);
			startActivity(intent);
			break;
		case R.id.mode_common:
			new Thread(){
				@Override
				public void run() {
					BatteryUtil.setCommon(BatteryModeActivity.this);
				}
			}.start();
			setImage4Mode("2");
			spf.edit().putString("mode", "2").commit();
			intentOpenStatus.setAction("changeAppStatus");
	        intentOpenStatus.putExtra("mode", "2");
			sendBroadcast(intentOpenStatus);
			break;
		case R.id.button_common:
			intent.putExtra("mode", "2");
			intent.setClass(this, SettingsActivity.class);
			startActivity(intent);
			break;
		case R.id.mode_user:
			new Thread(){
				@Override
				public void run() {
					BatteryUtil.setUser(BatteryModeActivity.this);
				}
			}.start();
			// Here the preference is committed before the image is updated, unlike the other
			// cases; both steps run on the UI thread, so the order changes nothing.
			spf.edit().putString("mode", "3").commit();
			setImage4Mode("3");
			intentOpenStatus.setAction("changeAppStatus");
	        intentOpenStatus.putExtra("mode", "3");
			sendBroadcast(intentOpenStatus);
			break;
		case R.id.button_user:
			intent.putExtra("mode", "3");
			intent.setClass(this, SettingsActivity.class);
			startActivity(intent);
			break;
		}
	}
	/*
	 * bottom button
	 */
	private void initMenuButton() {
		statusLayout = (LinearLayout) findViewById(R.id.status_layout);
		setLayout = (LinearLayout) findViewById(R.id.set_layout);
		listLayout = (LinearLayout) findViewById(R.id.list_layout);
		recommandLayout = (LinearLayout) findViewById(R.id.recommand_layout);
		maintenanceLayout = (LinearLayout)findViewById(R.id.maintenance_layout);
		
		statusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.status_button_unclick));
		setLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.set_button_clicked));
		listLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rank_button_unclick));
		recommandLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.recommend_button_unclick));
		maintenanceLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_button_unclick));
		
		statusLayout.setOnClickListener(this);
		setLayout.setOnClickListener(this);
		listLayout.setOnClickListener(this);
		recommandLayout.setOnClickListener(this);
		maintenanceLayout.setOnClickListener(this);
		menuNo = 2;
		// When nothing is saved yet, "1" is used, so the strong radio appears selected even though
		// no mode has been applied.
		String mode = spf.getString("mode", "1");
		setImage4Mode(mode);
	}
	/**
	 * For "0" to "3" exactly one image gets radioselected; for example "2" selects only imgCommon.
	 * Any other value, including null, leaves all four unselected.
	 */
	private void setImage4Mode(String mode) {
		if("0".equals(mode)){
			imgExtrem.setBackgroundDrawable(getResources().getDrawable(R.drawable.radioselected));
			imgStrong.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiounselected));
			imgCommon.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiounselected));
			imgUser.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiounselected));
		} else if("1".equals(mode)){
			imgExtrem.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiounselected));
			imgStrong.setBackgroundDrawable(getResources().getDrawable(R.drawable.radioselected));
			imgCommon.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiounselected));
			imgUser.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiounselected));
		} else if("2".equals(mode)){
			imgExtrem.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiounselected));
			imgStrong.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiounselected));
			imgCommon.setBackgroundDrawable(getResources().getDrawable(R.drawable.radioselected));
			imgUser.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiounselected));
		} else if("3".equals(mode)){
			imgExtrem.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiounselected));
			imgStrong.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiounselected));
			imgCommon.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiounselected));
			imgUser.setBackgroundDrawable(getResources().getDrawable(R.drawable.radioselected));
		}else{
			imgExtrem.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiounselected));
			imgStrong.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiounselected));
			imgCommon.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiounselected));
			imgUser.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiounselected));
		}
	}
	/**
	 * The lifecycle overrides only call the superclass and add no behaviour.
	 */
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
