/*
 * Response wrapper whose obj is the upload token string.
 */
package com.dralenia.tvclient.beans;

/**
 * 上传凭证的返回：obj 是上传文件用的 token
 */
public class testC {
	private String obj;

	public String getObj() {
		return obj;
	}

	public void setObj(String obj) {
		this.obj = obj;
	}
}
