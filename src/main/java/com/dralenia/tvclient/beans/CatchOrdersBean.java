/*
 * Public fields hold one grabber's details, all strings except the integer id.
 */
package com.dralenia.tvclient.beans;

/**
 * 抢单人信息
 */
public class CatchOrdersBean {
	public String engId;
	public String name;
	public String phone;
	public String distance;
	public String stars;
	public String headImg;
	public String type;
	public int id;// 订单唯一ID

}
