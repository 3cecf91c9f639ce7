/*
 * Response wrapper whose obj is an Objclass holding the recommendation sections.
 */
package com.dralenia.tvclient.beans;

/**
 * 推荐视频（action 1003）的返回：obj 里是顶部轮播和中部分类
 */
public class VideoCommendListReturn {
	private Objclass obj;

	public Objclass getObj() {
		return obj;
	}

	public void setObj(Objclass obj) {
		this.obj = obj;
	}
}
