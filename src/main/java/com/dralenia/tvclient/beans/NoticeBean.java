package com.dralenia.tvclient.beans;

public class NoticeBean {

	/**
	 * The enums are not stored; state lives in the int fields below.
	 */
	public enum STATE{
		UNOPERS,AGREED,REFUSED,ATTENTIONED
	}
	public enum TYPE {
		FRIENDRQUEST, ATTENTION
	}
	
	public String id;
	public String headimg;// 头像
	public String dearname;// 名字

	/** 1 0 添加 1 1 分享 2 0 关注 2 1 参与  */
	public int type;// 1 好友添加，分享  2关注，参与
	public int attention_state;// 0：未操作 1：已通过
	public int noticeType; // 0 代表添加好友信息数据和关注人数据,1代表ATTENTION,2代表分享，3代表参与
	public boolean canNotShareAgain;// 表示该分享请求是否可以再被回复，当接受和拒绝只能操作一次
	public int friend_state;// 0：未操作 1：已通过/已拒绝
    public int share_state;// 分享状态 0：未操作 1：已参与/已拒绝
	/**
	 * Milliseconds kept as a string; parse to long before use.
	 */
	public String date;// Data格式毫秒数
	public String userid;
	public String msg;// 内容
	public String send_req_userid;// 申请apply审核id
	public String is_read;//  0:未读取   1：已读取
	public int noticeState;// 消息记录状态 0：未操作 1：已通过/已完成

}
