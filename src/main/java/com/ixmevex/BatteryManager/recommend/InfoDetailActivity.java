/*
 * Shows the details of one app passed in the launching intent's "item" map, fills the header
 * fields straight from that map, then fetches the longer description through the cache manager.
 * The fetch is registered under notify ID 74531. onCacheFetched pulls the "description" child out
 * of each "applicationDetail" element and posts message 12, whose handling fills the text and
 * leaves the loading state. A failed fetch shows the failure view, whose retry button posts
 * message 11 to register the fetch again. The download buttons start or cancel a download keyed by
 * the item's title in DownloadUtil.apkMap and then close the screen.
 */
package com.ixmevex.BatteryManager.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmevex.BatteryManager.R;
import com.ixmevex.BatteryManager.WebDefine;
import com.ixmevex.BatteryManager.cache.LoadingInfo;
import com.ixmevex.BatteryManager.cache.ResType;
import com.ixmevex.BatteryManager.data.XMLError;
import com.ixmevex.BatteryManager.data.xml.EnhancedXMLData;
import com.ixmevex.BatteryManager.data.xml.XMLElement;
import com.ixmevex.BatteryManager.download.ApkDownloadTask;
import com.ixmevex.BatteryManager.util.BatteryUtil;
import com.ixmevex.BatteryManager.util.DownloadUtil;
import com.ixmevex.BatteryManager.util.IconManage;
import com.ixmevex.BatteryManager.util.Utility;
import com.eoemobile.api.EnhancedAgent;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class InfoDetailActivity extends AbsCacheManagerActivity implements
		View.OnClickListener {
	ApkDownloadTask task;
	ImageView app_icon;
	TextView app_title, app_author, app_size, app_price, app_versionName,
			app_downloadCount, app_describe;
	RatingBar app_rating;
	Button btn_download, btn_cancelDownload, btn_back;
	HashMap<String, String> item;
	String describe;
	Button btnRefresh, btnSetNet;
	IconManage iconManage;
	/**
	 * Created during activity construction, so it is bound to the main thread's looper. It moves
	 * cache callbacks back onto the UI thread by routing every message to onHandleMessage, and it
	 * is also handed to IconManage in onCreate.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			onHandleMessage(msg);
		}

	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_detail);
		// Must be created before initView, which uses it to set the icon.
		iconManage = new IconManage(this, mHandler);
		// The screen starts in the loading state. Message 12 ends that state, and onCacheFailed
		// replaces it with the failure view.
		setLoadingState(true, R.id.cache_fetch_fail_root,
				R.id.screen_loading_root, R.id.battery_rem_list,
				R.id.listview_withload_nodata);
		// initView and refreshDescribe read keys icon, title, author, size, price, version,
		// downloadCount, rating and uri from this map, and onClick reads download_uri.
		item = (HashMap<String, String>) getIntent().getSerializableExtra(
				"item");
		initView();
		refreshDescribe();
	}

	private void initView() {
		app_icon = (ImageView) findViewById(R.id.app_detail_icon);
		app_title = (TextView) findViewById(R.id.app_detail_title);
		app_author = (TextView) findViewById(R.id.app_detail_author);
		app_size = (TextView) findViewById(R.id.app_detail_size);
		app_price = (TextView) findViewById(R.id.app_detail_price);
		app_versionName = (TextView) findViewById(R.id.app_detail_versionName);
		app_downloadCount = (TextView) findViewById(R.id.app_detail_download_count);
		app_rating = (RatingBar) findViewById(R.id.app_detail_rating);
		app_describe = (TextView) findViewById(R.id.app_detail_describe);
		btn_back = (Button) findViewById(R.id.back);
		btn_download = (Button) findViewById(R.id.download);
		btn_cancelDownload = (Button) findViewById(R.id.cancelDownload);
		btnRefresh = (Button) this.findViewById(R.id.cache_fetch_fail_retry);
		btnSetNet = (Button) this.findViewById(R.id.cache_fetch_fail_setting);
		
		iconManage.setIcon(app_icon, item.get("icon"));
		app_title.setText(item.get("title"));
		app_author.setText(item.get("author"));
		// "size" must be present and parse as a long. A missing key throws NullPointerException,
		// and a non-numeric value throws NumberFormatException.
		app_size.setText(BatteryUtil.getSizeStr(this,
				Long.parseLong(item.get("size").toString())));
		// An empty or missing price is shown as the "free" string after the price label.
		if (TextUtils.isEmpty(item.get("price"))) {
			app_price.setText(getText(R.string.app_price).toString()
					+ getText(R.string.free));
		} else {
			app_price.setText(getText(R.string.app_price).toString()
					+ item.get("price"));
		}
		app_versionName.setText(getText(R.string.versionName).toString()
				+ item.get("version"));
		app_downloadCount.setText(getText(R.string.downloadCount).toString()
				+ item.get("downloadCount"));
		app_rating.setRating(Float.parseFloat(item.get("rating").toString()));
		btnRefresh.setOnClickListener(this);
		btnSetNet.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_download.setOnClickListener(this);
		btn_cancelDownload.setOnClickListener(this);

		// If a download for this title is already in apkMap, which uses the same key as doRequest,
		// the cancel button replaces the download button.
		task = DownloadUtil.apkMap.get(item.get("title"));
		if (task != null) {
			btn_download.setVisibility(View.GONE);
			btn_cancelDownload.setVisibility(View.VISIBLE);
		}
	}

	private void refreshDescribe() {
		final String uri = item.get("uri").toString();

		// The detail id is everything after the last slash, so ".../apps/123" gives "123". With no
		// slash, lastIndexOf returns -1 and the whole uri is used.
		String id = uri.substring(uri.lastIndexOf("/") + 1);
		LoadingInfo loadingInfo = new LoadingInfo(ResType.xml,
				WebDefine.HOSTV_HOME_APPS_DETAIL + id,
				1, null, null, null);
		// onCacheFetched checks this same ID, so the two numbers must change together.
		manager.register(74531, loadingInfo, this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed and finishes the activity on key down. Every other key goes to the
		// default dispatch.
		boolean isFinished = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			isFinished = true;
		}
		return isFinished || super.dispatchKeyEvent(event);
	}

	protected void onHandleMessage(Message message) {
		if (message.what == 11) {// 重新请求数据
			refreshDescribe();
		} else if (message.what == 12) {
			app_describe.setText(describe);
			app_icon.postInvalidate();
			setLoadingState(false, R.id.cache_fetch_fail_root,
					R.id.screen_loading_root, R.id.battery_rem_list,
					R.id.listview_withload_nodata);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCacheFetched(int notifyID, LoadingInfo taskInfo, Object result) {
		super.onCacheFetched(notifyID, taskInfo, result);
		if (notifyID == 74531) {
			// The cast relies on the request having been registered as ResType.xml.
			EnhancedXMLData newData = (EnhancedXMLData) result;

			ArrayList<XMLElement> elements = newData
					.getElementByName("applicationDetail");

			String name;
			// Each element that has a description sets the field and posts message 12, and the
			// inner break stops scanning that element's children. If no description exists, no
			// message is sent and the loading state stays.
			for (int i = 0; i < elements.size(); i++) {
				XMLElement appInfo = elements.get(i);
				ArrayList<XMLElement> childs = appInfo.mChilds;
				for (int j = 0; j < childs.size(); j++) {
					name = childs.get(j).mName;
					if (name.equals("description")) {
						describe = childs.get(j).mContent;
						mHandler.sendEmptyMessage(12);
						break;
					}
				}
			}
		}
	}

	@Override
	public void onCacheFailed(int notifyID, LoadingInfo taskInfo, XMLError error) {
		super.onCacheFailed(notifyID, taskInfo, error);
		// The failure root holds the retry and settings buttons wired up in initView.
		setFetchFailState(R.id.cache_fetch_fail_root,
				R.id.screen_loading_root, R.id.battery_rem_list,
				R.id.listview_withload_nodata);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cache_fetch_fail_retry) {
			mHandler.sendEmptyMessage(11);
		} else if (v.getId() == R.id.cache_fetch_fail_setting) {
			// Opens the system wireless settings so the user can turn on a network and then retry.
			Intent mIntent = new Intent("android.settings.WIRELESS_SETTINGS");
			startActivity(mIntent);
		} else if (v.getId() == R.id.back) {
			finish();
		} else if (v.getId() == R.id.download) {
			// The download starts only when checkSD reports storage. Otherwise the user only sees
			// a toast.
			if (Utility.checkSD()) {

				EnhancedAgent.onClickEvent(InfoDetailActivity.this,
						item.get("title"), "e");
				MobclickAgent.onEvent(InfoDetailActivity.this,
						"downloadbutton", item.get("title"));
				Log.v("dd", item.get("title"));
				// Registered under the title, which is the key that initView and cancel read back
				// from apkMap.
				DownloadUtil.doRequest(InfoDetailActivity.this,
						item.get("title"), item.get("download_uri"),
						1);
				btn_download.setVisibility(View.GONE);
				btn_cancelDownload.setVisibility(View.VISIBLE);
				finish();
			} else {
				Toast.makeText(InfoDetailActivity.this, R.string.no_sdCard,
						Toast.LENGTH_SHORT).show();
			}

		} else if (v.getId() == R.id.cancelDownload) {
			btn_download.setVisibility(View.VISIBLE);
			btn_cancelDownload.setVisibility(View.GONE);
			// The task is looked up again rather than taken from the field set in initView. It is
			// null when no download exists, and then nothing is cancelled.
			task = DownloadUtil.apkMap.get(item.get("title"));
			if (task != null) {
				task.cancel();
			}
			finish();

		}
	}
}
