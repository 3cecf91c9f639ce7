package com.easemob.chat;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IM SDK's contact manager: the logged-in user's IM contacts, as the IM server
 * lists them at login (kept in memory).
 */
public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();
	private final List<String> contacts = new ArrayList<String>();

	private EMContactManager() {
	}

	public static EMContactManager getInstance() {
		return instance;
	}

	public synchronized List<String> getContactUserNames() {
		return new ArrayList<String>(contacts);
	}

	synchronized void loaded(JSONArray names) {
		contacts.clear();
		if (names != null) {
			contacts.addAll(names.toJavaList(String.class));
		}
	}
}
