/*
 * Adapter for the startup list with two lists: items, written by loaders, and shown, read by the
 * ListView. Callers add or clear items and then call notifyDataSetChanged, which copies items into
 * a fresh shown list before notifying observers; count, item and row lookups all read shown.
 */
package com.ixmevex.BatteryManager.startupmanager;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmevex.BatteryManager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of boot receivers. add/clear may run off the UI thread (loadAppList), so the list view
 * only sees the copy taken in notifyDataSetChanged, on the UI thread.
 */
public class StartupAppAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<StartupApp> items = new ArrayList<StartupApp>();
	private List<StartupApp> shown = new ArrayList<StartupApp>();

	public StartupAppAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public void add(StartupApp app) {
		items.add(app);
	}

	public void clear() {
		items.clear();
	}

	/**
	 * Returns the live list, not a copy, so the caller sees later add and clear calls.
	 */
	public List<StartupApp> getItems() {
		return items;
	}

	@Override
	public void notifyDataSetChanged() {
		// A new list is assigned rather than the old one refilled, so a concurrent add cannot
		// change a list the view is already reading.
		shown = new ArrayList<StartupApp>(items);
		super.notifyDataSetChanged();
	}

	public int getCount() {
		return shown.size();
	}

	public Object getItem(int position) {
		return shown.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; every field is set below, so no old text or icon
		// remains.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.battery_item2, parent, false);
		StartupApp app = shown.get(position);
		((ImageView) view.findViewById(R.id.icon)).setImageDrawable(app.icon);
		((TextView) view.findViewById(R.id.appnames)).setText(app.label);
		((TextView) view.findViewById(R.id.appstatus)).setText(Html.fromHtml(app.statusText));
		// The shared row layout also holds a CPU text and a selection view, and both are hidden
		// for this list.
		view.findViewById(R.id.cpuinfo).setVisibility(View.GONE);
		view.findViewById(R.id.sel).setVisibility(View.GONE);
		return view;
	}
}
