/*
 * One recommended video; the title, cover image and video page address are plain text set through
 * setters, with no checks.
 */
package com.dralenia.tvclient.beans;

/**
 * 推荐的一个视频：标题、封面和视频页地址
 */
public class VideoCommend {
	private String title;
	private String img;
	private String video;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}
}
