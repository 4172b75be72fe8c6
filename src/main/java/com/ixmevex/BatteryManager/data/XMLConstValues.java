/*
 * Shared names for the root tag, the error tag and the attributes of the server's XML replies;
 * XMLHandler matches the root tag through LABEL_RESULT.
 */
package com.ixmevex.BatteryManager.data;

public interface XMLConstValues {

	/** 默认的XML标签 */
	String LABEL_RESULT = "result";
	/** 服务器返回的XML的出错时的标签 */
	String LABEL_MSG = "msg";

	/** 服务器返回的XML的状态属性-CODE的属性名 */
	public static final String ATTR_CODE = "code";
	/** 服务器返回的XML的状态属性的属性名 */
	String ATTR_STATUS = "status";
	/** 服务器返回的XML的过期时间属性的属性名 */
	String ATTR_EXPIRES = "expires";
	/** 服务器返回的XML的是否是背景请求属性的属性名 */
	String ATTR_BACKGROUND = "background";
}
