/*
 * Response wrapper whose obj lists the categories, each a classifyObj with its apps.
 */
package com.dralenia.tvclient.beans;

import java.util.List;

/**
 * 应用分类的返回（softController.do?getSoftService）：obj 里是各个分类
 */
public class classifyAppinfoReturn {
	private List<classifyObj> obj;

	public List<classifyObj> getObj() {
		return obj;
	}

	public void setObj(List<classifyObj> obj) {
		this.obj = obj;
	}
}
