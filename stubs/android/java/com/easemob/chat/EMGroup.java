package com.easemob.chat;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IM SDK's group: a private group kept on the IM server, members by user name.
 */
public class EMGroup extends EMContact {
	private String groupName;
	private String description;
	private String owner;
	private List<String> members = new ArrayList<String>();

	EMGroup(JSONObject o) {
		username = o.getString("id");
		update(o.getString("name"), o.getString("description"), o.getString("owner"),
				o.getJSONArray("members").toJavaList(String.class));
	}

	synchronized void update(String groupName, String description, String owner, List<String> members) {
		this.groupName = groupName;
		this.description = description;
		this.owner = owner;
		this.members = new ArrayList<String>(members);
	}

	public String getGroupId() {
		return username;
	}

	public synchronized String getGroupName() {
		return groupName;
	}

	public synchronized String getDescription() {
		return description;
	}

	public synchronized String getOwner() {
		return owner;
	}

	public synchronized List<String> getMembers() {
		return new ArrayList<String>(members);
	}
}
