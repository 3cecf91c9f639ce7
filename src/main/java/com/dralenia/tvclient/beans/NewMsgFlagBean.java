package com.dralenia.tvclient.beans;

/**
 * 得到是否有新的系统消息的实体类
 */
public class NewMsgFlagBean {

	/**
	 * A nonzero count means new messages of that kind.
	 */
	public int notifyCount;// 通知消息数量
	public int commentCount;// 评论消息数量
	public int clickPraiseCount;// 赞消息数量
}
