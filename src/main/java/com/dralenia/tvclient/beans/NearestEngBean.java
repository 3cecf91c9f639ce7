package com.dralenia.tvclient.beans;

/**
 * @description 最近工程师实体类
 */
public class NearestEngBean {
	public String engId;
	public String name;// 姓名
	public String phone;
	/**
	 * Distance and stars are text; parse them before comparing or sorting.
	 */
	public String distance;// 距离
	public String stars;// 星级
	public String headImg;// 头像
}
