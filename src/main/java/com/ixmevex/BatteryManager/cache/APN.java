/*
 * Immutable holder for a proxy host and port, both kept as strings; it is built within its
 * package, as NetworkHelpers does.
 */
package com.ixmevex.BatteryManager.cache;

/**
 * The proxy of the current access point; empty when it has none.
 */
public class APN {
	private final String proxy;
	/**
	 * Null when the platform reports no port.
	 */
	private final String port;

	APN(String proxy, String port) {
		this.proxy = proxy;
		this.port = port;
	}

	public String getProxy() {
		return proxy;
	}

	public String getPort() {
		return port;
	}
}
