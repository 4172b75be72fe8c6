package com.ixmevex.BatteryManager.cache;

import android.content.Context;

import java.util.Locale;

/**
 * Translates the URL of a request before it is sent.
 */
public interface IUrlTranslator{
	/**
	 * Returns the URL to actually request for the given url.
	 */
	public String decodeUrl(Context context,String url,int authorizationLevel, Locale locale, String packageName);
}
