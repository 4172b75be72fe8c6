/*
 * Runs a four-page picture intro with one dot per page marking the current page. onCreate binds
 * the dots, stores intro_flag as false, fills pageImages, and attaches the selection listener and
 * the adapter to the gallery. updateIndicator enlarges the dot for a given position. Pressing back
 * finishes with a fade-out and opens BatteryManagerMainActivity.
 */
package com.ixmevex.BatteryManager;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ixmevex.BatteryManager.util.BatteryUtil;

public class IntroActivity extends Activity {
	/**
	 * Constructed with the activity object, before onCreate runs; pageImages is filled only in
	 * onCreate, ahead of setAdapter.
	 */
	private BaseAdapter imageAdapter = new IntroImageAdapter(this);

	private Gallery pageGallery;

	int[] pageImages;

	ImageView dotFirst;
	ImageView dotSecond;
	ImageView dotThird;
	ImageView dotFourth;

	private SharedPreferences prefs;

	final void launchMainActivity() {
		startActivity(new Intent(IntroActivity.this,
				BatteryManagerMainActivity.class));
	}

	// 根据当前页放大对应的指示点
	static void updateIndicator(IntroActivity activity, int position) {
		// Only positions 0 to 3 are handled; any other position leaves the dots unchanged.
		if (position == 0) {
			activity.dotFirst.setImageResource(R.drawable.dot_big);
			activity.dotSecond.setImageResource(R.drawable.dot_small);
			activity.dotThird.setImageResource(R.drawable.dot_small);
			activity.dotFourth.setImageResource(R.drawable.dot_small);
		} else if (position == 1) {
			activity.dotFirst.setImageResource(R.drawable.dot_small);
			activity.dotSecond.setImageResource(R.drawable.dot_big);
			activity.dotThird.setImageResource(R.drawable.dot_small);
			activity.dotFourth.setImageResource(R.drawable.dot_small);
		} else if (position == 2) {
			activity.dotFirst.setImageResource(R.drawable.dot_small);
			activity.dotSecond.setImageResource(R.drawable.dot_small);
			activity.dotThird.setImageResource(R.drawable.dot_big);
			activity.dotFourth.setImageResource(R.drawable.dot_small);
		} else if (position == 3) {
			activity.dotFirst.setImageResource(R.drawable.dot_small);
			activity.dotSecond.setImageResource(R.drawable.dot_small);
			activity.dotThird.setImageResource(R.drawable.dot_small);
			activity.dotFourth.setImageResource(R.drawable.dot_big);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.l_intro);

		dotFirst = (ImageView) findViewById(R.id.dotFirst);
		dotSecond = (ImageView) findViewById(R.id.dotSecond);
		dotThird = (ImageView) findViewById(R.id.dotThird);
		dotFourth = (ImageView) findViewById(R.id.dotFourth);

		prefs = BatteryUtil.createPreference(this.getApplicationContext());

		// Committed synchronously before the gallery is set up.
		prefs.edit().putBoolean("intro_flag", false).commit();

		pageImages = new int[] { R.drawable.intro1, R.drawable.intro2,
				R.drawable.intro3,
				R.drawable.intro4 };

		pageGallery = (Gallery) findViewById(R.id.pageGallery);
		pageGallery.setOnItemSelectedListener(new IntroPageSelectedListener(this));
		pageGallery.setAdapter(imageAdapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
			// overridePendingTransition applies to the finish just requested, with no enter
			// animation and the fadeout exit, and the main activity is started after that. Other
			// keys go straight to super.
			case KeyEvent.KEYCODE_BACK :
				finish();

				overridePendingTransition(0, R.anim.fadeout);

				launchMainActivity();
				break;
		}

		return super.onKeyDown(keyCode, event);
	}
}
