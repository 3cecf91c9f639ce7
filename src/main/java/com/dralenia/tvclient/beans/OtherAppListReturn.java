/*
 * Response wrapper whose obj list holds the returned apps; obj stays null until setObj is called.
 */
package com.dralenia.tvclient.beans;

import java.util.List;

/**
 * 应用列表的返回（action 1010 热门应用、1050 分类下的应用）：obj 里是应用
 */
public class OtherAppListReturn {
	private List<AppInfo> obj;

	public List<AppInfo> getObj() {
		return obj;
	}

	public void setObj(List<AppInfo> obj) {
		this.obj = obj;
	}
}
