/*
 * One picture post on the discover page, which is also handed to the picture detail screen; as a
 * Serializable it can pass whole through an Intent. Sender data, push source and destination,
 * distance, and the praise and comment counters all arrive as separate fields set through setters.
 * The one field without accessors, filekeyUrl, is public and written directly.
 */
package com.dralenia.tvclient.beans;

import java.io.Serializable;

/**
 * 发现页的一条图片动态，也用来打开图片详情
 */
public class SearchEntity implements Serializable {
	/**
	 * Kept fixed so that a serialized instance still reads back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String id;// 图片唯一ID
	private String userid;// 发布人ID
	private String userName;// 发布人昵称
	private String headimg;// 发布人头像
	private String filekey;// 图片地址
	private String pushTime;// 推送时间 yyyy-MM-dd HH:mm:ss
	private String lbsSrc;// 推送地
	private String lbsDst;// 接收地
	/**
	 * Text such as "1.5" rather than a number, so it has to be parsed before any arithmetic.
	 */
	private String distance;// 距离 km
	/**
	 * Defaults to 0 (not praised) until the server value is set; clickpraiseNum is a separate
	 * count and is not derived from this flag.
	 */
	private int isClickPraise;// 我是否点赞 0：否 1：是
	private int clickpraiseNum;// 点赞数
	/**
	 * The TV-side and phone-side comment counts are kept apart, and nothing here adds them
	 * together.
	 */
	private int tvcommentNum;// 电视端评论数
	private int usercommentNum;// 手机端评论数
	private int isopen;// 是否公开
	private String device;// 接收的设备
	private boolean showimg;// 是否显示可推送提示
	/** 网络图片的路径 */
	public String filekeyUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getFilekey() {
		return filekey;
	}

	public void setFilekey(String filekey) {
		this.filekey = filekey;
	}

	public String getPushTime() {
		return pushTime;
	}

	public void setPushTime(String pushTime) {
		this.pushTime = pushTime;
	}

	public String getLbsSrc() {
		return lbsSrc;
	}

	public void setLbsSrc(String lbsSrc) {
		this.lbsSrc = lbsSrc;
	}

	public String getLbsDst() {
		return lbsDst;
	}

	public void setLbsDst(String lbsDst) {
		this.lbsDst = lbsDst;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getIsClickPraise() {
		return isClickPraise;
	}

	public void setIsClickPraise(int isClickPraise) {
		this.isClickPraise = isClickPraise;
	}

	public int getClickpraiseNum() {
		return clickpraiseNum;
	}

	public void setClickpraiseNum(int clickpraiseNum) {
		this.clickpraiseNum = clickpraiseNum;
	}

	public int getTvcommentNum() {
		return tvcommentNum;
	}

	public void setTvcommentNum(int tvcommentNum) {
		this.tvcommentNum = tvcommentNum;
	}

	public int getUsercommentNum() {
		return usercommentNum;
	}

	public void setUsercommentNum(int usercommentNum) {
		this.usercommentNum = usercommentNum;
	}

	public int getIsopen() {
		return isopen;
	}

	public void setIsopen(int isopen) {
		this.isopen = isopen;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public boolean isShowimg() {
		return showimg;
	}

	public void setShowimg(boolean showimg) {
		this.showimg = showimg;
	}
}
