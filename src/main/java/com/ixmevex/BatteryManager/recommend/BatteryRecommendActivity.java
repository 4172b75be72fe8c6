/*
 * Shows a paged list of recommended apps, fetched as XML through the cache manager. onCreate shows
 * the loading state, wires up the views and menu, and registers the first-page load.
 * onCacheFetched turns each "application" element into a string map, appends it to recommendList,
 * and posts adapter refreshes through mHandler. It also records a "more" uri as the next page.
 * Scrolling to the end while moreFlag is set requests that page once. The retry button reloads
 * either page one or the pending more page, and tapping a row opens InfoDetailActivity with that
 * row's map.
 */
package com.ixmevex.BatteryManager.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixmevex.BatteryManager.R;
import com.ixmevex.BatteryManager.WebDefine;
import com.ixmevex.BatteryManager.cache.LoadingInfo;
import com.ixmevex.BatteryManager.cache.ResType;
import com.ixmevex.BatteryManager.data.XMLError;
import com.ixmevex.BatteryManager.data.xml.EnhancedXMLData;
import com.ixmevex.BatteryManager.data.xml.XMLElement;
import com.ixmevex.BatteryManager.util.BatteryUtil;
import com.ixmevex.BatteryManager.util.IconManage;

import java.util.ArrayList;
import java.util.HashMap;

public class BatteryRecommendActivity extends AbsCacheManagerActivity implements AdapterView.OnItemClickListener {

	Button btnRefresh;

	Button btnSetNet;

	ListView recListView;

	/**
	 * Backs both the adapter and the item clicks. Rows are only ever appended, and nothing here
	 * clears the list, so each fetched page adds to the end.
	 */
	ArrayList<HashMap<String, String>> recommendList = new ArrayList<HashMap<String, String>>();
	
	/**
	 * The default constructor ties the handler to the thread that creates the activity, so adapter
	 * notifications run on the UI thread.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			onHandleMessage(msg);
		}
	};

	/**
	 * This value must differ from FILL_LIST_DATA and REFRESH_LIST_DATA, because onHandleMessage
	 * tells the three messages apart by it.
	 */
	final static int MSG_DATASET_CHANGED = 0x68;

	LinearLayout statusLayout;

	LinearLayout listLayout;

	LinearLayout maintenanceLayout;

	LinearLayout recommandLayout;

	LinearLayout setLayout;

	TextView titleTextView;

	/**
	 * The same notify id serves the first page and every more page, so both reach the same branch
	 * of onCacheFetched and onCacheFailed.
	 */
	static int CACHE_LISTDATA = 101;

	RemndAdapter mRemndAdapter;

	static final int FILL_LIST_DATA = 102;

	static final int REFRESH_LIST_DATA = 103;

	IconManage iconManage;

	/**
	 * The next-page uri from the latest response that had one. When it is empty, no further page
	 * is known.
	 */
	String moreUrl;

	/**
	 * Set when a "more" uri arrives and cleared when scrolling triggers that load, so each
	 * response allows only one next-page request.
	 */
	boolean moreFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recomend);
		setLoadingState(true, R.id.cache_fetch_fail_root, R.id.screen_loading_root, R.id.battery_rem_list,
				R.id.listview_withload_nodata);
		initView();
		initMenuButton();
		initRecommendList();
	}

	public void initView() {

		iconManage = new IconManage(this, mHandler, true);

		recListView = (ListView) findViewById(R.id.battery_rem_list);

		// The footer is added only once and before setAdapter. It is passed as non-selectable, so
		// it never reaches onItemClick.
		if (recListView.getFooterViewsCount() < 1) {
			View v = getLayoutInflater().inflate(R.layout.item_more_m, null);
			recListView.addFooterView(v, null, false);
		}

		btnRefresh = (Button) findViewById(R.id.cache_fetch_fail_retry);
		btnSetNet = (Button) findViewById(R.id.cache_fetch_fail_setting);
		recListView.setOnItemClickListener(this);
		// The activity is the click handler for these buttons; onClick below calls super first,
		// then handles the retry and settings ids.
		btnRefresh.setOnClickListener(this);
		btnSetNet.setOnClickListener(this);

		recListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// reaching the bottom loads the next page, if one was announced
				if (firstVisibleItem + visibleItemCount == totalItemCount && moreFlag) {
					// Removing any pending message first keeps at most one refresh of this kind
					// queued.
					mHandler.removeMessages(MSG_DATASET_CHANGED);
					mHandler.sendEmptyMessage(MSG_DATASET_CHANGED);
					retryMore();
					moreFlag = false;
				}
			}
		});

		mRemndAdapter = new RemndAdapter();
		recListView.setAdapter(mRemndAdapter);

		menuNo = 4;
	}

	private void initRecommendList() {
		// The result comes back through onCacheFetched or onCacheFailed with id CACHE_LISTDATA.
		LoadingInfo info = new LoadingInfo(ResType.xml, WebDefine.HOSTV_HOME_HOTS, 1, null, null, null);
		manager.register(CACHE_LISTDATA, info, this);
	}

	private void retryMore() {

		// With no known next page, nothing is requested.
		if (!TextUtils.isEmpty(moreUrl)) {
			LoadingInfo info = new LoadingInfo(ResType.xml, moreUrl, 1, null, null, null);
			manager.register(CACHE_LISTDATA, info, this);
		}
	}

	protected void onHandleMessage(android.os.Message message) {
		switch (message.what) {
		case FILL_LIST_DATA:
			if (mRemndAdapter != null) {
				mRemndAdapter.notifyDataSetChanged();
			}
			break;
		case REFRESH_LIST_DATA:
			// An empty moreUrl means no response has yet supplied a next page, for example after
			// the first load failed, so loading restarts from page one. Otherwise the pending more
			// page is requested again.
			if (TextUtils.isEmpty(moreUrl)) {
				initRecommendList();
			} else {
				retryMore();
			}
			break;
		case MSG_DATASET_CHANGED:
			if (mRemndAdapter != null) {
				mRemndAdapter.notifyDataSetChanged();
			}
			break;
		}
	};

	/**
	 * The list is shown and loading hidden whatever the id is, before the id is checked.
	 */
	public void onCacheFetched(int id, LoadingInfo taskInfo, Object in) {
		setLoadingState(false, R.id.cache_fetch_fail_root, R.id.screen_loading_root, R.id.battery_rem_list,
				R.id.listview_withload_nodata);
		if (id == CACHE_LISTDATA) {
			// The cast relies on the ResType.xml loads registered in this class.
			EnhancedXMLData data = (EnhancedXMLData) in;
			ArrayList<XMLElement> list = data.getElementByName("application");
			for (int j = 0; j < list.size(); j++) {
				HashMap<String, String> map = new HashMap<String, String>();
				XMLElement element = list.get(j);
				map.put("icon", element.getPropByName("icon"));
				map.put("title", element.getPropByName("name"));
				map.put("author", element.getPropByName("author"));
				map.put("size", element.getPropByName("size"));
				map.put("rating", element.getPropByName("rating"));
				map.put("uri", element.getPropByName("uri"));
				map.put("download_uri", element.getPropByName("download_uri"));
				map.put("version", element.getPropByName("versionName"));
				map.put("downloadCount", element.getPropByName("download_num"));
				recommendList.add(map);
				// One refresh is posted per element, so a page of 20 applications queues 20
				// FILL_LIST_DATA messages.
				mHandler.sendEmptyMessage(FILL_LIST_DATA);
			}
			ArrayList<XMLElement> moreList = data.getElementByName("more");
			// only the first "more" entry is used
			for (int i = 0; i < moreList.size(); i++) {
				// If the response has no "more" element, moreUrl keeps its earlier value and
				// moreFlag is left unchanged.
				moreUrl = moreList.get(i).getPropByName("uri");
				moreFlag = true;
				return;
			}
		} else
			super.onCacheFetched(id, taskInfo, in);
	}

	/**
	 * Both branches pass the error to super. Only the list load also switches the screen to the
	 * failure panel.
	 */
	public void onCacheFailed(int notifyID, LoadingInfo taskInfo, XMLError error) {
		if (notifyID == CACHE_LISTDATA) {
			super.onCacheFailed(notifyID, taskInfo, error);
			setFetchFailState(R.id.cache_fetch_fail_root, R.id.screen_loading_root, R.id.battery_rem_list, R.id.listview_withload_nodata);
		} else {
			super.onCacheFailed(notifyID, taskInfo, error);
		}
	}

	/**
	 * Highlights the recommend tab and shows the rest as unselected. All five tabs send their
	 * clicks to this activity.
	 */
	private void initMenuButton() {
		statusLayout = (LinearLayout) findViewById(R.id.status_layout);
		setLayout = (LinearLayout) findViewById(R.id.set_layout);
		listLayout = (LinearLayout) findViewById(R.id.list_layout);
		recommandLayout = (LinearLayout) findViewById(R.id.recommand_layout);
		maintenanceLayout = (LinearLayout) findViewById(R.id.maintenance_layout);
		statusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.status_button_unclick));
		setLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.set_button_unclick));
		listLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rank_button_unclick));
		recommandLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.recommend_button_clicked));
		maintenanceLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_button_unclick));

		statusLayout.setOnClickListener(this);
		setLayout.setOnClickListener(this);
		listLayout.setOnClickListener(this);
		recommandLayout.setOnClickListener(this);
		maintenanceLayout.setOnClickListener(this);

		titleTextView = (TextView) findViewById(R.id.apllicationName);
		titleTextView.setText(R.string.menu_recommend);
	}

	public void onClick(View v) {
		super.onClick(v);
		// Retry goes through the handler, so the choice between page one and a more page is made
		// in onHandleMessage.
		if (v.getId() == R.id.cache_fetch_fail_retry) {
			mHandler.sendEmptyMessage(REFRESH_LIST_DATA);
		} else if (v.getId() == R.id.cache_fetch_fail_setting) {
			Intent intent = new Intent();
			intent.setAction("android.settings.WIRELESS_SETTINGS");
			startActivity(intent);
		}
	}

	/**
	 * There are no header views, so index maps straight onto recommendList. The footer cannot be
	 * clicked.
	 */
	public void onItemClick(AdapterView<?> adapter, View view, int index, long id) {
		Intent intent = new Intent(this, InfoDetailActivity.class);
		// HashMap is Serializable, so the whole row map travels in the intent.
		intent.putExtra("item", recommendList.get(index));
		startActivity(intent);
	}

	private class RemndAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return recommendList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_app_m, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.item_app_icon);
				holder.title = (TextView) convertView.findViewById(R.id.item_app_title);
				holder.author = (TextView) convertView.findViewById(R.id.item_app_author);
				holder.size = (TextView) convertView.findViewById(R.id.item_app_size);
				holder.rating = (RatingBar) convertView.findViewById(R.id.item_app_rating);
				convertView.setTag(holder);
			} else {
				// A recycled row reuses the holder stored in its tag, which avoids repeated
				// findViewById lookups.
				holder = (ViewHolder) convertView.getTag();
			}
			Log.v("dd", recommendList.size() + "||");
			HashMap<String, String> map = recommendList.get(position);
			holder.title.setText(map.get("title"));
			holder.author.setText(map.get("author"));
			// "size" must parse as a long and "rating" as a float. A missing value throws
			// NullPointerException and a non-numeric one throws NumberFormatException. For
			// example, a size of "2048" is passed to getSizeStr as 2048L.
			holder.size.setText(BatteryUtil.getSizeStr(BatteryRecommendActivity.this, Long.parseLong(map.get("size").toString())));
			holder.rating.setRating(Float.parseFloat(map.get("rating").toString()));
			iconManage.setIcon(holder.icon, map.get("icon").toString());
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView title;
			TextView author;
			TextView size;
			RatingBar rating;
		}
	}
}
