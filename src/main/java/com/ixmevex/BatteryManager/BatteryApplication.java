/*
 * Runs one-time, process-wide setup when the app starts, giving the shared CacheManager its URL
 * translator, and holds an in-memory flag for showing an exit confirmation dialog.
 */
package com.ixmevex.BatteryManager;

import android.app.Application;
import android.preference.PreferenceManager;

import com.ixmevex.BatteryManager.cache.CacheManager;
import com.ixmevex.BatteryManager.cache.UrlTranslator;

public class BatteryApplication extends Application{

	private boolean mExitFrameDlgTip = true; //退出时显示确认Dlg

	@Override
	public void onCreate() {
		super.onCreate();
		//cache api init !!!
		CacheManager cacheManager = CacheManager.getInstance(this);
		cacheManager.setUrlTranslator(new UrlTranslator());
		
		// The returned preferences are not used; the call only creates the default instance when
		// the app starts.
		PreferenceManager.getDefaultSharedPreferences(this);
	}
	
	public boolean getExitFrameDialogTip(){
		return mExitFrameDlgTip;
	}
	
	/**
	 * Only kept in memory, so the flag goes back to true each time the process starts.
	 */
	public void setExitFrameDialogTip(boolean newValue){
		mExitFrameDlgTip = newValue;
	}
	
}
