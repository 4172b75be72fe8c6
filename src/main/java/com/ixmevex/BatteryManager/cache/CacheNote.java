/*
 * Records one registration: the handler and notify id to call back, the loading info and locale,
 * and whether the caller's thread had a Looper. The outcome of the download is stored in mResult
 * or mError just before dispatch.
 */
package com.ixmevex.BatteryManager.cache;

import com.ixmevex.BatteryManager.data.XMLError;

import java.util.Locale;

import org.apache.http.util.LangUtils;

/**
 * Cache callBack notification <br/>
 */
final class CacheNote {
	final int mNotifyID;
	final OnCacheHandler mCacheHandler;
	final LoadingInfo mInfo;
	final Locale mLocale;
	final boolean mInUIThread;
	Object mResult;
	XMLError mError;


	CacheNote(LoadingInfo info, Locale locale, int notifyID, OnCacheHandler cacheHandler, boolean inUIThread) {
		mInfo = info;
		mLocale = locale;
		mNotifyID = notifyID;
		mCacheHandler = cacheHandler;
		mInUIThread = inUIThread;
	}

	/**
	 * Equality and hash use the five final fields but not mResult or mError, so storing an outcome
	 * leaves a note's place in a HashSet unchanged, and a repeated identical register collapses
	 * into one note and one callback.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		try {
			CacheNote tmpInfo = (CacheNote) o;
			return LangUtils.equals(mInfo, tmpInfo.mInfo) && LangUtils.equals(mLocale, tmpInfo.mLocale)
					&& tmpInfo.mNotifyID == mNotifyID && tmpInfo.mInUIThread == mInUIThread
					&& LangUtils.equals(mCacheHandler, tmpInfo.mCacheHandler);
		} catch (ClassCastException ex) {
			return false;
		}
	}

	@Override
	public int hashCode() {
		int hash = LangUtils.HASH_SEED;
		hash = LangUtils.hashCode(hash, mInfo);
		hash = LangUtils.hashCode(hash, mLocale);
		hash = LangUtils.hashCode(hash, mNotifyID);
		hash = LangUtils.hashCode(hash, mInUIThread);
		hash = LangUtils.hashCode(hash, mCacheHandler);
		return hash;
	}

}
