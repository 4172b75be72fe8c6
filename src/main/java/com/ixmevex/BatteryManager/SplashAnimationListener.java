/*
 * Animation callback that routes the user onward from the splash screen; only onAnimationEnd acts,
 * and the other two callbacks are empty.
 */
package com.ixmevex.BatteryManager;

import android.content.Intent;
import android.view.animation.Animation;

import com.ixmevex.BatteryManager.util.BatteryUtil;

/**
 * When the splash animation ends, opens the intro on a first run and the main screen after, and
 * closes the splash.
 */
class SplashAnimationListener implements Animation.AnimationListener {
	private final BatteryManagerLoginActivity activity;

	SplashAnimationListener(BatteryManagerLoginActivity activity) {
		this.activity = activity;
	}

	public void onAnimationEnd(Animation animation) {
		// The flag defaults to true, so a fresh install with no stored preference goes to the
		// intro; only a stored false sends the user straight to the main screen.
		boolean firstRun = BatteryUtil.createPreference(activity).getBoolean("intro_flag", true);
		activity.startActivity(new Intent(activity, firstRun ? IntroActivity.class : BatteryManagerMainActivity.class));
		// Finishing removes the splash from the back stack, so Back from the next screen does not
		// return to it.
		activity.finish();
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
}
