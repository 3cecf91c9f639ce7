/*
 * Title and body text for a WeChat share, set through setters and read back unchanged.
 */
package com.dralenia.tvclient.beans;

/**
 * 微信分享的标题和内容
 */
public class WeixinMsgEntity {
	private String wxtitle;
	private String wxcontent;

	public String getWxtitle() {
		return wxtitle;
	}

	public void setWxtitle(String wxtitle) {
		this.wxtitle = wxtitle;
	}

	public String getWxcontent() {
		return wxcontent;
	}

	public void setWxcontent(String wxcontent) {
		this.wxcontent = wxcontent;
	}
}
