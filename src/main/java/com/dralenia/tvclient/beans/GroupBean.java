/*
 * Serializable group record pairing an EMGroup with member info, a create or dismiss time, device
 * details, a tag and a type code. The constructor starts the member list empty and the type at 0,
 * so a new group counts as one-way until changed.
 */
package com.dralenia.tvclient.beans;

import com.easemob.chat.EMGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：用户创建的群组类
 * 
 */

@SuppressWarnings("serial")
public class GroupBean implements Serializable {
	public EMGroup emGroup;
	public List<FriendInfoBean> friendInfoBeans;
	public String push_time;// 创建/解散时间
	public String devicename;// 界面显示的设备名称
	public int type;// 群组标识 0：单向 1：双向 2:屏显
	public String deviceid;
	public String tag;
	public String userId;// 对应单聊好友id

	public GroupBean() {
		friendInfoBeans = new ArrayList<FriendInfoBean>();
		this.type = 0;
	}

}
