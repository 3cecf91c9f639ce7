/*
 * One app category: its name and a softlist of AppInfo entries, both set through setters.
 */
package com.dralenia.tvclient.beans;

import java.util.List;

/**
 * 一个应用分类：分类名和它的前几个应用
 */
public class classifyObj {
	private String classify;
	private List<AppInfo> softlist;

	public String getClassify() {
		return classify;
	}

	public void setClassify(String classify) {
		this.classify = classify;
	}

	public List<AppInfo> getSoftlist() {
		return softlist;
	}

	public void setSoftlist(List<AppInfo> softlist) {
		this.softlist = softlist;
	}
}
