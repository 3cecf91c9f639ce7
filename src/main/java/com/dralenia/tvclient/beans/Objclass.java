/*
 * Holds the top carousel list and the middle recommendation list; both stay null until set, so
 * readers must check before iterating.
 */
package com.dralenia.tvclient.beans;

import java.util.List;

public class Objclass {

	private List<VideoCommend> top;// 顶部推荐轮播广告

	public List<VideoCommend> getTop() {
		return top;
	}

	public void setTop(List<VideoCommend> top) {
		this.top = top;
	}

	public List<middleClass> getMid() {
		return mid;
	}

	public void setMid(List<middleClass> mid) {
		this.mid = mid;
	}

	private List<middleClass> mid;// 推荐中部各广告
}
