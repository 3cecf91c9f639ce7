package com.dralenia.tvclient.beans;

/**
 * 相关应用信息
 */
public class RelativeAppBean {

	/**
	 * Same first three fields as AppInfo, plus softid.
	 */
	public String softname;// 应用名称
	public String softicon;// 应用图标
	public String softaddr;// 应用下载地址
	public String softid;// 应用唯一id
}
