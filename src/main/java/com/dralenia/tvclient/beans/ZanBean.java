/*
 * One praise on my picture: who gave it, on which picture, and when.
 */
package com.dralenia.tvclient.beans;

/**
 * 别人给我的图片点的赞
 */
public class ZanBean {
	public String userid;// 点赞人ID
	public String username;// 点赞人昵称
	public String userheadimg;// 点赞人头像
	public String imgpushId;// 图片唯一ID
	public String imgfilekey;// 图片地址
	public String date;// 点赞时间
}
