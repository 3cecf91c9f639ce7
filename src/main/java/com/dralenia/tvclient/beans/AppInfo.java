/*
 * Holds an app's listing data: name, icon, download address, description, language, version, size,
 * update time, screenshots, counters and related apps.
 */
package com.dralenia.tvclient.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用信息
 * 
 */
public class AppInfo {
	// 应用名称
	public String softname;
	// 应用图标
	public String softicon;
	// 应用下载地址
	public String softaddr;

	/**
	 * Starts as an empty list rather than null, so callers can add or iterate at once; the same
	 * holds for softList.
	 */
	public List<String> imgList = new ArrayList<String>();// 图片列表
	public String softinstructions;// 应用介绍
	public String softlanguage;// 语言
	public String softversion;// 版本号
	public String softsize;// 大小
	public String updatetime;// 更新时间
	public String softid;// 应用唯一id
	public String softdevice;// 设备型号
	/**
	 * Boxed Integer, so an unset download count or rating is null, not 0; unboxing it unchecked
	 * would throw.
	 */
	public Integer softdownloadcount;// 下载量
	public Integer softlevel;// 评分
	public List<RelativeAppBean> softList = new ArrayList<RelativeAppBean>();// 相关应用列表

	public AppInfo() {
	}

	/**
	 * Sets only the three core fields; all other strings stay null.
	 */
	public AppInfo(String softname, String softicon, String softaddr) {
		this.softname = softname;
		this.softicon = softicon;
		this.softaddr = softaddr;
	}

	public String getSoftname() {
		return softname;
	}

	public void setSoftname(String softname) {
		this.softname = softname;
	}

	public String getSofticon() {
		return softicon;
	}

	public void setSofticon(String softicon) {
		this.softicon = softicon;
	}

	public String getSoftaddr() {
		return softaddr;
	}

	public void setSoftaddr(String softaddr) {
		this.softaddr = softaddr;
	}

	@Override
	public String toString() {
		// Prints only name, icon and address; the other fields are left out.
		return "AppInfo [softname=" + softname + ", softicon=" + softicon
				+ ", softaddr=" + softaddr + "]";
	}

}
