/*
 * Supplies the intro gallery with one stretched ImageView per drawable id in the activity's
 * pageImages array, and reuses a recycled view when the gallery offers one.
 */
package com.ixmevex.BatteryManager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * One full-size image per intro page. Built before onCreate, so pageImages is read on use.
 */
class IntroImageAdapter extends BaseAdapter {
	private final IntroActivity activity;

	IntroImageAdapter(IntroActivity activity) {
		this.activity = activity;
	}

	public int getCount() {
		// A null array gives an empty gallery rather than a NullPointerException while the
		// activity is still setting up.
		return activity.pageImages == null ? 0 : activity.pageImages.length;
	}

	public Object getItem(int position) {
		return activity.pageImages[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because this adapter only ever creates ImageViews.
		ImageView image = convertView != null ? (ImageView) convertView : new ImageView(activity);
		image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// FIT_XY stretches each image to fill the page and ignores its aspect ratio.
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setImageResource(activity.pageImages[position]);
		return image;
	}
}
