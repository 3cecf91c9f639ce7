/*
 * Plain holder for one installed app's icon, display name and package name, all filled through
 * setters; the icon is a live Drawable, and the class does not implement Serializable.
 */
package com.dralenia.tvclient.apks;

import android.graphics.drawable.Drawable;

/**
 * 本机安装的一个应用：图标、名称、包名
 */
public class AppInfo {
	private Drawable appIcon;
	private String appName;
	private String appackageName;

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppackageName() {
		return appackageName;
	}

	public void setAppackageName(String appackageName) {
		this.appackageName = appackageName;
	}
}
