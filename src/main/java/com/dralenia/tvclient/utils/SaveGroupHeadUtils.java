/*
 * Turns a list of EMGroup into GroupBean objects marked as group chats, either for every group or
 * only for groups whose conversation already holds messages.
 */
package com.dralenia.tvclient.utils;

import android.app.Activity;
import android.content.Context;

import com.dralenia.tvclient.beans.GroupBean;
import com.dralenia.tvsdk.DbUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 把环信群组包装成 GroupBean（type 1：群聊），成员头像由调用方从本地好友资料里补上
 */
public class SaveGroupHeadUtils {

	/** 所有群 */
	public static List<GroupBean> getAllGroups(List<EMGroup> emGroups, DbUtils dbUtils, Context ctx) {
		List<GroupBean> beans = new ArrayList<GroupBean>();
		for (EMGroup group : emGroups) {
			beans.add(toBean(group));
		}
		return beans;
	}

	/** 有聊天记录的群（朋友圈按最后一条消息排序，所以只要有消息的） */
	public static List<GroupBean> getAllConverSationGroups(List<EMGroup> emGroups, DbUtils dbUtils, Activity act) {
		List<GroupBean> beans = new ArrayList<GroupBean>();
		for (EMGroup group : emGroups) {
			// Keeps a group only if the chat manager's conversation for its id has at least one
			// message.
			if (EMChatManager.getInstance().getConversation(group.getGroupId()).getMsgCount() > 0) {
				beans.add(toBean(group));
			}
		}
		return beans;
	}

	private static GroupBean toBean(EMGroup group) {
		GroupBean bean = new GroupBean();
		bean.emGroup = group;
		// Type 1 marks the bean as a group chat.
		bean.type = 1;
		return bean;
	}
}
