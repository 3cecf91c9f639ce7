/*
 * Eagerly created singleton subclass, which HXSDKHelper.getInstance also returns.
 */
package com.dralenia.tvclient.chathelper;

import com.dralenia.tvclient.beans.User;
import com.easemob.chat.EMContactManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 本应用的环信帮助类
 */
public class DemoHXSDKHelper extends HXSDKHelper {
	private static final DemoHXSDKHelper instance = new DemoHXSDKHelper();

	public static DemoHXSDKHelper getInstance() {
		return instance;
	}

	/** 环信好友，按用户名 */
	public Map<String, User> getContactList() {
		// Rebuilt on every call from the SDK's contact names; the LinkedHashMap keeps their order,
		// and a repeated name keeps a single entry.
		Map<String, User> contacts = new LinkedHashMap<String, User>();
		for (String name : EMContactManager.getInstance().getContactUserNames()) {
			contacts.put(name, new User(name));
		}
		return contacts;
	}
}
