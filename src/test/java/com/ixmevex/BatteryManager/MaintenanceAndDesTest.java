/*
 * Drives the maintenance-tips screen under Robolectric with synthetic touch swipes, and checks
 * that the flipper's displayed page and the twelve dot backgrounds stay in step, including
 * wrapping past either end. It then checks that DES text encoding round-trips for keys of several
 * lengths. swipe sends a down event, three moves and an up event, so the screen's gesture handling
 * sees a whole drag. assertPage reads each dot's drawable resource through its shadow.
 */
package com.ixmevex.BatteryManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.ixmevex.BatteryManager.util.DES;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Maintenance tips (swipes and dots) and DES. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceAndDesTest {
	/**
	 * Dot view ids in page order: index i must be the dot for flipper child i, since assertPage
	 * expects only DOTS[page] to be selected.
	 */
	private static final int[] DOTS = { R.id.introduce0, R.id.introduce1, R.id.introduce2, R.id.introduce3,
			R.id.introduce4, R.id.introduce5, R.id.introduce6, R.id.introduce7, R.id.introduce8, R.id.introduce9,
			R.id.introduce10, R.id.introduce11 };

	private static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		for (int i = 1; i <= 3; i++) {
			// Moves land at quarter steps 10 ms apart, so for 400 to 100 they fall at 325, 250 and
			// 175 before the up event at 100.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 4, 200, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	/** The page shown and the one selected dot both follow the page index. */
	private static void assertPage(BatteryMaintenanceActivity screen, ViewFlipper flipper, int page) {
		assertEquals(page, flipper.getDisplayedChild());
		for (int i = 0; i < DOTS.length; i++) {
			int res = shadowOf(screen.findViewById(DOTS[i]).getBackground()).getCreatedFromResId();
			assertEquals(i == page ? R.drawable.introduce_selected : R.drawable.introduce_normal, res);
		}
	}

	@Test
	public void swipesTurnTheTwelvePagesAndDotsWrappingAtTheEnds() {
		BatteryMaintenanceActivity screen = Robolectric.buildActivity(BatteryMaintenanceActivity.class).setup().get();
		ViewFlipper flipper = (ViewFlipper) screen.findViewById(R.id.flipper);
		assertEquals(12, flipper.getChildCount());
		// A right-to-left drag advances one page. The two left-to-right drags then go from page 1
		// to 0 and wrap to 11, and the next forward drag wraps back to 0.
		swipe(flipper, 400, 100);
		assertPage(screen, flipper, 1);
		swipe(flipper, 100, 400);
		swipe(flipper, 100, 400);
		assertPage(screen, flipper, 11);
		swipe(flipper, 400, 100);
		assertPage(screen, flipper, 0);
		// a short drag is no swipe
		swipe(flipper, 200, 170);
		assertPage(screen, flipper, 0);
	}

	@Test
	public void desDecodesWhatItEncodedWithTheSameKey() {
		String text = "省电专家 battery 1.0 & more";
		for (String key : new String[] { "k", "12345678", "123456789", "a key of twenty-one.." }) {
			String coded = DES.encodes(key, text);
			// Output is lowercase hex in whole 16-digit groups, that is whole 8-byte blocks. The
			// keys are shorter than, equal to and longer than 8 characters, and adding one
			// character to a key must change the output.
			assertTrue(coded.matches("([0-9a-f]{16})+"));
			assertFalse(coded.equals(DES.encodes(key + "x", text)));
			assertEquals(text, DES.decodes(key, coded));
		}
	}
}
