/*
 * Base result of a parsed server reply, holding the expiry value and background flag read from the
 * root element's attributes; XMLHandler builds it through the string constructor.
 */
package com.ixmevex.BatteryManager.data;

import java.io.Serializable;

public class XMLData implements Serializable {

	private static final long serialVersionUID = 8554918283880593982L;

	/** 默认的XML标签 */
	static final String LABEL = "result";

	/** 服务器返回的XML的状态属性的属性名 */
	static final String ATTR_STATUS = "status";
	/** 服务器返回的XML的过期时间属性的属性名 */
	static final String ATTR_EXPIRES = "expires";
	/** 服务器返回的XML的是否是背景请求属性的属性名 */
	static final String ATTR_BACKGROUND = "background";

	/** 服务器返回的xml文档的过期时间 */
	public final long mExpires;
	/** 服务器返回的xml文档是否是背景请求 */
	public final boolean mBackground;

	/**
	 * An expires value that is missing or not a long becomes 0; background is true unless it
	 * equals "false" ignoring case, so a null attribute also gives true.
	 */
	XMLData(String expires, String background) {
		long temp;
		try {
			temp = Long.parseLong(expires);
		} catch (Exception e) {
			temp = 0;
		}
		mExpires = temp;
		mBackground = !"false".equalsIgnoreCase(background);
	}

	public XMLData(final long expires, final boolean background) {
		mExpires = expires;
		mBackground = background;
	}

}
