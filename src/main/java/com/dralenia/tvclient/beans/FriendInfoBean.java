/*
 * Plain Serializable record of a group member's id, phone, nickname and avatar.
 */
package com.dralenia.tvclient.beans;

import java.io.Serializable;

/**
 * 群成员的资料，按手机号存在本地数据库里
 */
public class FriendInfoBean implements Serializable {
	public String id;
	public String phone;
	public String dearname;
	public String headimg;
}
