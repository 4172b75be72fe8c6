/*
 * Shows a swipeable series of twelve pages in a ViewFlipper, with a row of twelve indicator images
 * marking the current page, under a bottom menu bar in which the fifth entry is highlighted.
 * onCreate sends the flipper's touches through onTouch into a GestureDetector, which calls back
 * onFling. onFling flips the page and moves the highlight, keeping currentIndex in step with the
 * flipper. Menu clicks go to the base class's onClick, which reads menuNo so that this same screen
 * is not relaunched.
 */
package com.ixmevex.BatteryManager;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixmevex.BatteryManager.util.Constants;

public class BatteryMaintenanceActivity extends BatteryManagerBaseActivity implements
		View.OnClickListener, Constants, GestureDetector.OnGestureListener, View.OnTouchListener {
	LinearLayout statusLayout, setLayout, listLayout, recommandLayout,maintenanceLayout;
	TextView titleTextView;
	private ViewFlipper viewFlipper;
	private GestureDetector gestureDetector;
	/**
	 * Index of the highlighted indicator, kept in 0..11. It must move in step with the flipper's
	 * displayed child, and both wrap at the ends.
	 */
	private int currentIndex;
	private ImageView[] imageView = new ImageView[12];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.battery_maintenance);
		
		// The single-argument GestureDetector constructor takes this activity as its listener, so
		// flings arrive in onFling below.
		gestureDetector = new GestureDetector(this);
		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		viewFlipper.setOnTouchListener(this);
		// Long-clickable makes the flipper's own touch handling claim the down event, because
		// onDown returns false. Without this the move and up events of a swipe would not reach
		// onTouch, and no fling would be detected.
		viewFlipper.setLongClickable(true);
		currentIndex = 0;

		// menuNo 5 tells the base onClick that the maintenance entry is this screen, so tapping it
		// does nothing.
		menuNo = 5;
		imageView[0] = (ImageView)findViewById(R.id.introduce0);
		imageView[1] = (ImageView)findViewById(R.id.introduce1);
		imageView[2] = (ImageView)findViewById(R.id.introduce2);
		imageView[3] = (ImageView)findViewById(R.id.introduce3);
		imageView[4] = (ImageView)findViewById(R.id.introduce4);
		imageView[5] = (ImageView)findViewById(R.id.introduce5);
		imageView[6] = (ImageView)findViewById(R.id.introduce6);
		imageView[7] = (ImageView)findViewById(R.id.introduce7);
		imageView[8] = (ImageView)findViewById(R.id.introduce8);
		imageView[9] = (ImageView)findViewById(R.id.introduce9);
		imageView[10] = (ImageView)findViewById(R.id.introduce10);
		imageView[11] = (ImageView)findViewById(R.id.introduce11);
		initMenuButton();
	}

	private void initMenuButton() {
		statusLayout = (LinearLayout) findViewById(R.id.status_layout);
		setLayout = (LinearLayout) findViewById(R.id.set_layout);
		listLayout = (LinearLayout) findViewById(R.id.list_layout);
		recommandLayout = (LinearLayout) findViewById(R.id.recommand_layout);
		maintenanceLayout =  (LinearLayout) findViewById(R.id.maintenance_layout);
		statusLayout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.status_button_unclick));
		setLayout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.set_button_unclick));
		listLayout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.rank_button_unclick));
		recommandLayout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.recommend_button_unclick));
		// Only the maintenance button gets the clicked drawable, which marks the current screen;
		// all five buttons send their clicks to the base class's onClick.
		maintenanceLayout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.book_button_clicked));
		statusLayout.setOnClickListener(this);
		setLayout.setOnClickListener(this);
		listLayout.setOnClickListener(this);
		recommandLayout.setOnClickListener(this);
		maintenanceLayout.setOnClickListener(this);
		
		titleTextView = (TextView) findViewById(R.id.apllicationName);
		titleTextView.setText(getResources().getString(R.string.menu_book));
	}

	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A leftward drag of more than 50 pixels (start x minus end x) at any nonzero horizontal
		// speed goes forward. For example, moving from x=300 to x=200 gives 100 and shows the next
		// page; the mirrored test below goes back.
		if (e1.getX() - e2.getX() > 50.0f
				&& Math.abs(velocityX) > 0.0f) {
			viewFlipper.showNext();
			imageView[currentIndex].setBackgroundResource(R.drawable.introduce_normal);
			currentIndex++;
			// Wraps forward: from index 11 the increment gives 12, which fails this test and
			// resets to 0, matching the flipper's own wrap to its first child.
			if (currentIndex < 12) {
				imageView[currentIndex].setBackgroundResource(R.drawable.introduce_selected);
			} else {
				currentIndex = 0;
				imageView[currentIndex].setBackgroundResource(R.drawable.introduce_selected);
			}
		} else if (e2.getX() - e1.getX() > 50.0f
				&& Math.abs(velocityX) > 0.0f) {
			viewFlipper.showPrevious();
			imageView[currentIndex].setBackgroundResource(R.drawable.introduce_normal);
			currentIndex--;
			// Wraps backward: from 0 the decrement gives -1, which resets to 11, the last
			// indicator.
			if (currentIndex < 0) {
				currentIndex = 11;
				imageView[currentIndex].setBackgroundResource(R.drawable.introduce_selected);
			} else {
				imageView[currentIndex].setBackgroundResource(R.drawable.introduce_selected);
			}
		}
		
		// Returning false lets the flipper's own touch handling see this event as well; the page
		// has already been flipped.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;

	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch on the flipper passes through the detector, and its result decides whether
		// the flipper's own onTouchEvent also runs.
		return gestureDetector.onTouchEvent(event);
	}

}
