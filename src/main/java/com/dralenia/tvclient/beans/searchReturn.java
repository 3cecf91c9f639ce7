/*
 * Discover-page response: success arrives as a String rather than a boolean, msg carries the
 * server text and obj holds the SearchEntity list.
 */
package com.dralenia.tvclient.beans;

import java.util.List;

/**
 * 发现页图片列表的返回
 */
public class searchReturn {
	private String success;
	private String msg;
	private List<SearchEntity> obj;

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<SearchEntity> getObj() {
		return obj;
	}

	public void setObj(List<SearchEntity> obj) {
		this.obj = obj;
	}
}
