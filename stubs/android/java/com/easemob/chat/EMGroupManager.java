package com.easemob.chat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the IM SDK's group manager: private groups on the IM server, and the local copies
 * of the logged-in user's groups (filled at login, kept in memory).
 */
public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();
	/**
	 * Groups are held only in memory, refilled at each login and emptied on logout. So
	 * loadAllGroups does nothing here, while the real SDK's reads the groups saved in its local
	 * database.
	 */
	private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();

	private EMGroupManager() {
	}

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** The local groups are already in memory, filled at login; nothing is read here. */
	public void loadAllGroups() {
	}

	public synchronized List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>(groups.values());
	}

	/** The local copy, or null. */
	public synchronized EMGroup getGroup(String groupId) {
		return groups.get(groupId);
	}

	/** The user's groups from the server; the local copies are brought up to date too. */
	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		JSONArray list = (JSONArray) ImHttp.post("group/list", "token", EMChatManager.getInstance().token());
		List<EMGroup> result = new ArrayList<EMGroup>();
		for (int i = 0; i < list.size(); i++) {
			EMGroup g = new EMGroup(list.getJSONObject(i));
			createOrUpdateLocalGroup(g);
			result.add(getGroup(g.getGroupId()));
		}
		return result;
	}

	public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		return new EMGroup((JSONObject) ImHttp.post("group/get", "id", groupId));
	}

	/** Adds the group locally, or copies it into the local group of the same id. */
	public synchronized void createOrUpdateLocalGroup(EMGroup group) {
		EMGroup local = groups.get(group.getGroupId());
		if (local == null) {
			groups.put(group.getGroupId(), group);
		} else if (local != group) {
			local.update(group.getGroupName(), group.getDescription(), group.getOwner(), group.getMembers());
		}
	}

	/** Creates a group owned by the logged-in user, with the given members, and keeps it locally. */
	public EMGroup createPrivateGroup(String groupName, String desc, String[] members, boolean allowInvites,
			int maxUsers) throws EaseMobException {
		EMGroup g = new EMGroup((JSONObject) ImHttp.post("group/create", "token", EMChatManager.getInstance().token(),
				"name", groupName, "desc", desc, "members", join(members), "allowInvites", String.valueOf(allowInvites),
				"maxUsers", String.valueOf(maxUsers)));
		createOrUpdateLocalGroup(g);
		return getGroup(g.getGroupId());
	}

	public void addUsersToGroup(String groupId, String[] newmembers) throws EaseMobException {
		createOrUpdateLocalGroup(new EMGroup((JSONObject) ImHttp.post("group/add", "token",
				EMChatManager.getInstance().token(), "id", groupId, "members", join(newmembers))));
	}

	private static String join(String[] names) {
		StringBuilder b = new StringBuilder();
		for (String n : Arrays.asList(names)) {
			if (b.length() > 0) {
				b.append(',');
			}
			b.append(n);
		}
		return b.toString();
	}

	synchronized void loaded(JSONArray list) {
		groups.clear();
		for (int i = 0; i < list.size(); i++) {
			EMGroup g = new EMGroup(list.getJSONObject(i));
			groups.put(g.getGroupId(), g);
		}
	}
}
