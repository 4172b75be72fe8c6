/*
 * Result for a reply whose root status is not true; XMLHandler fills in the code and the text of
 * the msg child element.
 */
package com.ixmevex.BatteryManager.data;

public class XMLError extends XMLData {

	private static final long serialVersionUID = -4589665501765994963L;

	/** 服务器返回的XML的出错时的标签 */
	public static final String LABEL = "msg";

	/** 服务器返回的XML的状态属性-CODE的属性名 */
	public static final String ATTR_CODE = "code";

	private String mMessage = "";
	/**
	 * Stays -1 when no msg element arrives or its code attribute is not an integer.
	 */
	private int mCode = -1;

	XMLError(String expires, String background) {
		super(expires, background);
	}

	public XMLError(final long expires, final boolean background) {
		super(expires, background);
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String mMessage) {
		this.mMessage = mMessage;
	}

	void setCode(int code) {
		this.mCode = code;
	}

	public int getCode() {
		return mCode;
	}
}
