/*
 * Groups picture sets under one time label, one PicsBean per user.
 */
package com.dralenia.tvclient.beans;

import java.util.List;

public class CirclePicsBean {
	public String time;// 时间标识
	public List<PicsBean> groups;// 某时间段同一用户的图片集合
}
