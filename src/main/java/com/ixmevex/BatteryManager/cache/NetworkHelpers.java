/*
 * Two static queries: one reads the active connection's type from ConnectivityManager, and the
 * other wraps the default proxy host and port in an APN.
 */
package com.ixmevex.BatteryManager.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

/**
 * The active network and the proxy of the current access point.
 */
public class NetworkHelpers {

	// ConnectivityManager.TYPE_* of the active network, -1 without one
	public static int queryPreferedNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? -1 : info.getType();
	}

	public static APN queryPreferedApn(Context context) {
		String host = Proxy.getDefaultHost();
		int port = Proxy.getDefaultPort();
		// Proxy.getDefaultPort returns a negative port when no proxy is set; that case becomes a
		// null port string, not "-1".
		return new APN(host, port < 0 ? null : String.valueOf(port));
	}
}
