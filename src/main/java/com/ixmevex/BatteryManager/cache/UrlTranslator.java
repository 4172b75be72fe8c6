/*
 * Passes context, url, authorization level and package name to Utility.decodeUrl; the locale is
 * not passed on.
 */
package com.ixmevex.BatteryManager.cache;

import android.content.Context;

import com.ixmevex.BatteryManager.util.Utility;

import java.util.Locale;

public class UrlTranslator implements IUrlTranslator {
	@Override
	public String decodeUrl(Context context, String url, int authorizationLevel, Locale locale, String packageName){
		return Utility.decodeUrl(context, url, authorizationLevel, packageName);
	}
}
