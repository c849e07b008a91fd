/*
 * Serializable holder of six strings, filled through one constructor and read or changed through
 * getter and setter pairs. No value is checked, so any field may be null. The accessors spell URL
 * in capitals while the fields use Url.
 */
package com.lordelin.wifiadsdk;

import java.io.Serializable;

public class UpdateInfo implements Serializable{
	String apkUrl;
	String completedUrl;
	String icon;
	String installedUrl;
	String packageName;
	String title;
	/**
	 * All six parameters are Strings in field order, so passing them out of order compiles but
	 * swaps values.
	 */
	public UpdateInfo(String apkUrl, String completedUrl, String icon,
			String installedUrl, String packageName,
			String title) {
		super();
		this.apkUrl = apkUrl;
		this.completedUrl = completedUrl;
		this.icon = icon;
		this.installedUrl = installedUrl;
		this.packageName = packageName;
		this.title = title;
	}
	public String getApkURL() {
		return apkUrl;
	}
	public String getCompletedURL() {
		return completedUrl;
	}
	public String getIcon() {
		return icon;
	}
	public String getInstalledURL() {
		return installedUrl;
	}
	public String getPackageName() {
		return packageName;
	}
	public String getTitle() {
		return title;
	}
	public void setApkURL(String apkUrl) {
		this.apkUrl = apkUrl;
	}
	public void setCompletedURL(String completedUrl) {
		this.completedUrl = completedUrl;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setInstalledURL(String installedUrl) {
		this.installedUrl = installedUrl;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	
}
