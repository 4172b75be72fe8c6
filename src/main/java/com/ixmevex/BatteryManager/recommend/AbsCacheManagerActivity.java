/*
 * Base activity that gets the shared CacheManager in onCreate and acts as its OnCacheHandler.
 * Subclasses register loads through manager and override the two callbacks; the base versions only
 * call super and log a warning. Two helpers switch four views, chosen by id, between a failure
 * layout and a loading or list layout. Each view is handled in its own try block, so a missing
 * view or an exception is logged and the remaining views are still updated.
 */
package com.ixmevex.BatteryManager.recommend;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ixmevex.BatteryManager.BatteryManagerBaseActivity;
import com.ixmevex.BatteryManager.cache.CacheManager;
import com.ixmevex.BatteryManager.cache.LoadingInfo;
import com.ixmevex.BatteryManager.cache.OnCacheHandler;
import com.ixmevex.BatteryManager.data.XMLError;

public class AbsCacheManagerActivity extends BatteryManagerBaseActivity implements OnCacheHandler {

	/**
	 * Set in onCreate, so subclasses may use it only after super.onCreate and before onDestroy.
	 */
	CacheManager manager;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = CacheManager.getInstance(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops this activity as a handler from the manager it got in onCreate.
		manager.unregister(this);
	}

	@Override
	public void onCacheFetched(int notifyID, LoadingInfo taskInfo, Object in) {
		// Passes the result on to BatteryManagerBaseActivity's own handling before logging that
		// this class ignored it.
		super.onCacheFetched(notifyID, taskInfo, in);
		Log.w("battery", "AbsCacheManagerActivity : onCacheFetched : NOT Process !");
	}

	@Override
	public void onCacheFailed(int notifyID, LoadingInfo taskInfo, XMLError error) {
		super.onCacheFailed(notifyID, taskInfo, error);
		Log.w("battery", "AbsCacheManagerActivity : onCacheFailed : NOT Process !");
	}

	/**
	 * Shows the failure view and hides the loading, list and no-data views. For example, after a
	 * failed list load only the retry panel stays visible.
	 */
	protected final void setFetchFailState(int failId, int loadingId, int listId, int nodataId) {

		try {
			// findViewById returns null for an id that is not in the current layout, so this only
			// works after setContentView.
			View vFailView = findViewById(failId);
			if (vFailView != null) {
				vFailView.setVisibility(View.VISIBLE);
			} else {
				Log.e("battery", "setCacheFetchFailState : vFailView : NULL");
			}
		} catch (Exception e) {
			Log.e("battery", "setCacheFetchFailState : " + e.getMessage());
		}
		try {
			View vLoadingView = findViewById(loadingId);
			if (vLoadingView != null) {
				vLoadingView.setVisibility(View.GONE);
			} else {
				Log.e("battery", "setCacheFetchFailState : vLoadingView : NULL");
			}
		} catch (Exception e) {
			Log.e("battery", "setCacheFetchFailState : " + e.getMessage());
		}
		try {
			View vListView = findViewById(listId);
			if (vListView != null) {
				vListView.setVisibility(View.GONE);
			} else {
				Log.e("battery", "setCacheFetchFailState : vListView : NULL");
			}
		} catch (Exception e) {
			Log.e("battery", "setCacheFetchFailState : " + e.getMessage());
		}
		try {
			View vNodataView = findViewById(nodataId);
			if (vNodataView != null) {
				vNodataView.setVisibility(View.GONE);
			} else {
				Log.e("battery", "setCacheFetchFailState : vNodataView : NULL");
			}
		} catch (Exception e) {
			Log.e("battery", "setCacheFetchFailState : " + e.getMessage());
		}
	}

	/**
	 * The failure and no-data views are always hidden. With loading true, the loading view is
	 * shown and the list hidden; with false, the reverse. For example, setLoadingState(false, ...)
	 * after data arrives leaves only the list visible.
	 */
	protected final void setLoadingState(boolean loading, int failId, int loadingId, int listId, int nodataId) {

		try {
			View vFailView = findViewById(failId);
			if (vFailView != null) {
				vFailView.setVisibility(View.GONE);
			} else {
				Log.e("recommend", "setLoadingState : vFailView : NULL");
			}
		} catch (Exception e) {
			Log.e("recommend", "setLoadingState : " + e.getMessage());
		}

		try {
			View vLoadingView = findViewById(loadingId);
			if (vLoadingView != null) {
				if (loading) {
					vLoadingView.setVisibility(View.VISIBLE);
				} else {
					vLoadingView.setVisibility(View.GONE);
				}
			} else {
				Log.e("recommend", "setLoadingState : vLoadingView : NULL");
			}
		} catch (Exception e) {
			Log.e("recommend", "setLoadingState : " + e.getMessage());
		}

		try {
			View vListView = findViewById(listId);
			if (vListView != null) {
				if (loading) {
					vListView.setVisibility(View.GONE);
				} else {
					vListView.setVisibility(View.VISIBLE);
				}
			} else {
				Log.e("recommend", "setLoadingState : vListView : NULL");
			}
		} catch (Exception e) {
			Log.e("recommend", "setLoadingState : " + e.getMessage());
		}

		try {
			View vNodataView = findViewById(nodataId);
			if (vNodataView != null) {
				vNodataView.setVisibility(View.GONE);
			} else {
				Log.e("recommend", "setLoadingState : vNodataView : NULL");
			}
		} catch (Exception e) {
			Log.e("recommend", "setLoadingState : " + e.getMessage());
		}
	}
}
