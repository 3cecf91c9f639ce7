package com.dralenia.tvclient.beans;

public class PingLunBean {
	public String headimg;// 头像
	public String dearname;// 用户名
	public String userid;// 用户ID
	public String imgpushid;// 图片唯一ID
	/**
	 * Both date and push_time are strings; no format is enforced here.
	 */
	public String date;// 评论时间
	public String push_time;
	public String filekey;// 图片地址
}
