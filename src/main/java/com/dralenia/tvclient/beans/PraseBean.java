package com.dralenia.tvclient.beans;

public class PraseBean {
	public String headimg;// 头像
	public String dearname;// 用户名
	public String id;// 唯一ID
	public String date;// 点赞时间
	/**
	 * A 0/1 int flag, not a boolean; defaults to 0.
	 */
	public int hasAttention;// 是否为我的好友   0：否  1：是
}
