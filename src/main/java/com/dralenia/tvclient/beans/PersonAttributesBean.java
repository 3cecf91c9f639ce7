package com.dralenia.tvclient.beans;

public class PersonAttributesBean {

	public boolean isPraise; // 我是否点赞了
	public int commentCount; // 评论数
	public int clickPraiseCount; // 点赞数
	public int notifyCount;// 通知数量
	public int isFriend;// 是好友 0：非好友 1：好友
	public boolean isAttention; // 我是否关注了他
	/**
	 * Unlike the other counts, this one is a string.
	 */
	public String count; // 圈子未读消息数
}
