/*
 * Shared constants: the two ports that AudioVedioPicList puts into device and local URLs, plus
 * string keys and identifiers for list items, message attributes, intent extras and a broadcast
 * action.
 */
package com.dralenia.tvclient.push;

public class Constant {
    /**
     * PORT goes into URLs for the remote device; LOCALPORT goes into URLs that point back at this
     * phone.
     */
    public static final int PORT = 7766;
    public static final int LOCALPORT = 7765;

	/**
	 * New Friend
	 */
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	/**
	 * group Group
	 */
	public static final String GROUP_USERNAME = "item_groups";
	/**
	 * Robot
	 */
	public static final String CHAT_ROBOT = "item_robots";
	/**
	 * ChatRoom
	 */
	public static final String CHAT_ROOM = "item_chatroom";
	public static final String ACCOUNT_REMOVED = "account_removed";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	
	
	public static final String MESSAGE_ATTR_ROBOT_MSGTYPE="msgtype";
	public static final String MESSAGE_ATTR_IS_VOICE_CALL="is_voice_call";
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL="is_video_call";
	
	// 接收新的消息的广播
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	
}
