/*
 * One watch-history entry saved in the local database; it is Serializable so it can be passed
 * between screens.
 */
package com.dralenia.tvclient.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * 观看历史：看过的视频页，存在本地数据库里（主键 id 由数据库分配）
 */
public class VideoRecent implements Serializable {
	private int id;
	private String img;
	private String title;
	/** 视频页地址（群聊分享时是推送地址） */
	private String video;
	/**
	 * Written through setDate only, while lastPalyDate has both accessors and is updated
	 * separately.
	 */
	private Date date;
	private Date lastPalyDate;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getLastPalyDate() {
		return lastPalyDate;
	}

	public void setLastPalyDate(Date lastPalyDate) {
		this.lastPalyDate = lastPalyDate;
	}
}
