/*
 * Public fields hold a friend's id, avatar, phone, name, pending value and checked flag.
 */
package com.dralenia.tvclient.beans;

/**
 * 功能描述：好友信息
 * 
 */

public class FriendBean {
	public String id;
	public String headimg;
	public String phone;
	public String dearname;
	public String waitforhanding;
	public boolean isChecked;
}
