/*
 * A shared picture or video: url is public while the type and cover use accessors, and an unset
 * resourceType reads 0, meaning a picture.
 */
package com.dralenia.tvclient.beans;

/**
 * 群里分享的图片或视频：resourceType 0 图片（url），其它为视频（videoimg 为封面）
 */
public class ShareImgEntity {
	public String url;
	private int resourceType;
	private String videoimg;

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public String getVideoimg() {
		return videoimg;
	}

	public void setVideoimg(String videoimg) {
		this.videoimg = videoimg;
	}
}
