/*
 * Holds web address strings built by joining a host, the "/m1" version path and endpoint paths, so
 * changing EOE_HOST or EOE_V changes every later constant.
 */
package com.ixmevex.BatteryManager;

public class WebDefine {


	public static final String EOE_V = "/m1";
	public static final String EOE_HOST = "http://v3.api.example";
	public static final String EOE_HOST_V = EOE_HOST + EOE_V;

	public static final String HOSTV_HOME = EOE_HOST_V + "/home";
	public static final String HOSTV_HOME_MAIN = HOSTV_HOME + "/main";
	public static final String HOSTV_HOME_HOTS = HOSTV_HOME + "/hots";
	public static final String HOSTV_CONFIG = EOE_HOST_V + "/tools/send_constant";
	
	public static final String CHECK_UPDATE = EOE_HOST_V + "/tools/check_app_version";
	
	
	/**
	 * The trailing slash lets a segment appended to it form a new path level.
	 */
	public static final String HOSTV_HOME_APPS_DETAIL = EOE_HOST_V + "/apps/info/";


}
