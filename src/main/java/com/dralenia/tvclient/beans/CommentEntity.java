/*
 * One comment on a picture, with the commenter's id, nickname and avatar; the date is kept as text
 * in whatever form the server sends.
 */
package com.dralenia.tvclient.beans;

/**
 * 图片的一条评论
 */
public class CommentEntity {
	private String id;
	/**
	 * The text carries emoji in the [e]…[/e] form, which EmojiParser.parseEmoji turns back into
	 * characters for display.
	 */
	private String context;// 评论内容（表情已编码）
	private String headimg;// 评论人头像
	private String dearname;
	private String userid;
	private String date;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getDearname() {
		return dearname;
	}

	public void setDearname(String dearname) {
		this.dearname = dearname;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
