/*
 * Holds the display and runtime data for one app or process as a mutable bean: icon, names,
 * package, process id, CPU, memory and battery readings, total size, and running and selected
 * flags. Each field is reached only through a plain getter and setter pair, with no validation and
 * no derived values. The readings are already-formatted strings, which default to "0.0%", "0k" and
 * an empty size until a caller sets them.
 */
package com.ixmevex.BatteryManager.item;

import android.graphics.drawable.Drawable;

public class AppInfoItem {

	//app icon
	private Drawable app_icon;
	//app name
	private String app_name;
	//process Name
	private String process_name;
	
	
	//package name
	private String packageName;
	
	/**
	 * The setter stores the caller's array reference and the getter hands back that same array, so
	 * changes made through either are shared.
	 */
	private String[] 	mPackageString ;
	//process cpu info
	private String cpuInfo="0.0%";
	
	//process mem info.
	private String memInfo="0k";
	
	//process id 
	private long processId;
	
	/**
	 * No constants here limit this value, and it stays 0 until it is set.
	 */
	private int runstatus ;
	
	//app total size 
	private String app_totalSize="";
	
	
	/**
	 * Starts false and is changed only through setRunning, apart from isSelected.
	 */
	private boolean isRunning=false ;	
	
	private String batteryInfo="0.0%";
	
	/**
	 * Selection state is kept apart from run state and also starts false.
	 */
	private boolean isSelected = false ;
	
	public int getRunstatus() {
		return runstatus;
	}
	public void setRunstatus(int runstatus) {
		this.runstatus = runstatus;
	}
	public String[] getmPackageString() {
		return mPackageString;
	}
	public void setmPackageString(String[] mPackageString) {
		this.mPackageString = mPackageString;
	}
	public String getApp_name() {
		return app_name;
	}
	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}
	public String getProcess_name() {
		return process_name;
	}
	public void setProcess_name(String process_name) {
		this.process_name = process_name;
	}
	public Drawable getApp_icon() {
		return app_icon;
	}
	public void setApp_icon(Drawable app_icon) {
		this.app_icon = app_icon;
	}
	public String getCpuInfo() {
		return cpuInfo;
	}
	public void setCpuInfo(String cpuInfo) {
		this.cpuInfo = cpuInfo;
	}
	public String getMemInfo() {
		return memInfo;
	}
	public void setMemInfo(String memInfo) {
		this.memInfo = memInfo;
	}

	public void setApp_totalSize(String app_totalSize) {
		this.app_totalSize = app_totalSize;
	}
	
	public String getApp_totalSize() {
		return app_totalSize;
	}
	
	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}
	
	public boolean isRunning() {
		return isRunning;
	}
	
	public void setBatteryInfo(String batteryInfo) {
		this.batteryInfo = batteryInfo;
	}
	
	public String getBatteryInfo() {
		return batteryInfo;
	}
	
	public void setProcessId(long processId) {
		this.processId = processId;
	}
	
	public long getProcessId() {
		return processId;
	}
	
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public boolean isSelected() {
		return isSelected;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
}
