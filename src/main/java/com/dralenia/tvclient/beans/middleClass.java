/*
 * One section of the recommendation page: a name plus the VideoCommend items shown under it.
 */
package com.dralenia.tvclient.beans;

import java.util.List;

/**
 * 推荐中部的一个分类：分类名和它的视频
 */
public class middleClass {
	private String name;
	private List<VideoCommend> list;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<VideoCommend> getList() {
		return list;
	}

	public void setList(List<VideoCommend> list) {
		this.list = list;
	}
}
