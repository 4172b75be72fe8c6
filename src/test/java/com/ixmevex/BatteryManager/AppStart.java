/*
 * Walks the app's launch in Robolectric: it builds the splash activity, renders and records it,
 * advances the looper, then builds whatever activity was started next, for up to three screens.
 * show lays the decor view out at 480x800, draws it into a bitmap saved as a PNG, and prints the
 * visible texts that collect finds.
 */
package com.ixmevex.BatteryManager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host: launches the splash screen, follows the screens the app opens
 * itself, prints each screen's texts and saves a PNG of it under target/screens.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.buildActivity(BatteryManagerLoginActivity.class).setup().get();
		// At most three screens; the walk also stops as soon as a screen starts nothing.
		for (int i = 0; screen != null && i < 3; i++) {
			show(screen);
			// 2100 ms of looper time lets any start that is delayed by up to that long happen.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
			Intent next = shadowOf(screen).getNextStartedActivity();
			// The next activity is built from the started intent's class name and with that
			// intent, so its extras reach the new screen.
			screen = next == null ? null
					: (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
							.asSubclass(Activity.class), next).setup().get();
		}
	}

	private static void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		// ARGB_8888 keeps the full colour and alpha of each pixel for the saved image.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File png = new File(dir, activity.getClass().getSimpleName() + ".png");
		// try-with-resources closes the file even when compress throws.
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("== " + activity.getClass().getSimpleName() + " -> " + png + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// Only shown, non-empty TextViews count, so hidden labels are left out.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		// Depth-first recursion through every ViewGroup lists the texts in view-tree order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
