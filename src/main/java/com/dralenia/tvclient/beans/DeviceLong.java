/*
 * A remote TV box bound to the account: its server id, name and push tag, plus isChecked, a
 * UI-only selection flag that starts false.
 */
package com.dralenia.tvclient.beans;

/**
 * 绑定到账号的远程电视盒子
 */
public class DeviceLong {
	private String id;
	private String devicename;
	/** 盒子的推送标识 */
	private String tag;
	/** 列表里是否选中，不来自服务器 */
	public boolean isChecked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDevicename() {
		return devicename;
	}

	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
