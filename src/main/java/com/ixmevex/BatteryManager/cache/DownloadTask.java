/*
 * Fetches one resource for a LoadingInfo and reports the outcome to its CacheManager. The task
 * wraps itself in a CacheFutureTask, which start hands to ThreadManager and which cancel
 * interrupts. run translates the URL and opens the stream through Downloader, then parses it as
 * XML into XMLData or copies it into a cache file; each path ends in onDownloadSuccess or
 * onDownloadFailed.
 */
package com.ixmevex.BatteryManager.cache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.ixmevex.BatteryManager.data.XMLData;
import com.ixmevex.BatteryManager.data.XMLError;
import com.ixmevex.BatteryManager.data.xml.EnhancedXMLHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * DownLoad Task. <br/>
 */
final class DownloadTask implements Runnable {
	private final Context mContext;
	private final CacheFutureTask<?> mTask;
	final LoadingInfo mTaskInfo;
	private final CacheManager mCacheManager;
	private final Locale mLocale;

	/**
	 * All four arguments are required. The future is created here, so start and cancel both act on
	 * the same object.
	 */
	protected DownloadTask(Context context, CacheManager cacheManager, LoadingInfo taskInfo, Locale locale) {
		if (context == null || cacheManager == null || taskInfo == null || locale == null) {
			throw new IllegalArgumentException();
		}
		mContext = context;
		mCacheManager = cacheManager;
		mTaskInfo = taskInfo;
		mLocale = locale;
		mTask = new CacheFutureTask<Object>(this, null);
	}

	protected LoadingInfo getTaskInfo() {
		return this.mTaskInfo;
	}

	protected void start() {
		ThreadManager.exec(mTask);
	}

	public void run() {
		final LoadingInfo taskInfos = mTaskInfo;
		Context context = mContext;
		IUrlTranslator urlTranslator = mCacheManager.getUrlTranslator();
		String url = taskInfos.mUri;
		ResType type = taskInfos.mType;
		int authLevel = taskInfos.mAuthLevel;
		Locale locale = mLocale;
		List<NameValuePair> postValues = taskInfos.mPostValues;
		String packageName = taskInfos.getMpackageName();
		// The translator is fetched from the manager at run time and receives the info's auth
		// level, locale and package name.
		url = urlTranslator.decodeUrl(context, url, authLevel, locale, packageName);
		Log.v("dd", url);
		// This is thrown inside FutureTask.run, so the exception is kept in the future and
		// CacheManager is not notified.
		if (url == null) {
			throw new NullPointerException();
		}
		InputStream in = null;
		try {
			in = Downloader.request(context, url, type, postValues);
			if (in == null) {
				mCacheManager.onDownloadFailed(mTaskInfo, null);
			} else if (mTaskInfo.mType == ResType.xml) {
				parseResult(in);
			} else {
				parseFile(in);
			}
		} catch (Exception e) {
			e.printStackTrace();
			XMLError error = new XMLError(0, false);
			error.setMessage("request failed due to exception : " + e.getMessage());
			mCacheManager.onDownloadFailed(mTaskInfo, error);
		} finally{
			// The stream is closed here for every outcome, after the parse or copy has finished.
			if(in!=null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * mayInterruptIfRunning is true, so a running parse or copy is interrupted, and a future that
	 * has not yet run never calls run.
	 */
	void cancel() {
		mTask.cancel(true);
	}

	/**
	 * Reports and returns the handler's XMLData, or its XMLError when no data was built; run
	 * ignores the return value.
	 */
	XMLData parseResult(InputStream inputStream) {
		XMLData result = null;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			try {
				// External entities are turned off where the parser supports it; a parser without
				// these features parses with its defaults.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// The parser does not support these features.
			}
			EnhancedXMLHandler configHandler = new EnhancedXMLHandler();
			xr.setContentHandler(configHandler);
			InputSource input = new InputSource(inputStream);
			xr.parse(input);
			result = configHandler.getXMLData();
			XMLError error = configHandler.getXMLError();
			// No data and no error is a failure with a null result; an XMLError, whether taken
			// from the handler's error or returned as data, is a failure, and any other data is a
			// success.
			if (result == null && error == null) {
				mCacheManager.onDownloadFailed(mTaskInfo, result);
			} else {
				if (result == null) {
					result = error;
				}
				if (result instanceof XMLError) {
					mCacheManager.onDownloadFailed(mTaskInfo, (XMLError) result);
				} else {
					mCacheManager.onDownloadSuccess(mTaskInfo, result, mLocale);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			XMLError error = new XMLError(0, false);
			mCacheManager.onDownloadFailed(mTaskInfo, error);
		}
		return result;
	}

	/**
	 * Returns the cache file, or null when creating or copying it failed.
	 */
	File parseFile(InputStream in) {
		// Copy the stream into a cache file.
		OutputStream out = null;
		File file = null;
		if (in != null) {
			try {
				// FileUtil chooses the cache file from the info's type and URI.
				file = FileUtil.createCacheFile(mContext, mTaskInfo.mType, mTaskInfo.mUri);
				out = new FileOutputStream(file);
				// Copies in 1024-byte chunks until read returns -1.
				byte buff[] = new byte[1024];
				int len;
				while ((len = in.read(buff)) > 0) {
					out.write(buff, 0, len);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// a copy cut short is a failure, not a cached file
				file = null;
			} finally {
                try {
                    if (out != null)
                        out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
		}
		// Success needs the file created and the whole stream copied into it.
		if (file == null) {
			mCacheManager.onDownloadFailed(mTaskInfo, null);
		} else {
			mCacheManager.onDownloadSuccess(mTaskInfo, Uri.fromFile(file), mLocale);
		}
		return file;
	}

}
