package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Friends between users, paged friend lists, and the notices a user's friends get when the user
 * puts them in a new chat group.
 */
public final class Friends implements StubServer.Area {
	private final Map<String, Set<String>> friends = new LinkedHashMap<>();
	private final Map<String, List<JSONObject>> notices = new LinkedHashMap<>();

	Friends() {
		StubServer.route("personController/getFriends.do", this::friendsOfUser);
		StubServer.route("personController/handGroupNotifys.do", this::groupNotices);
	}

	/** Makes two users (by id) friends of each other. */
	public synchronized void addFriends(String a, String b) {
		friends.computeIfAbsent(a, k -> new LinkedHashSet<>()).add(b);
		friends.computeIfAbsent(b, k -> new LinkedHashSet<>()).add(a);
	}

	/** The group notices a user (by id) got: fromUserId. */
	public synchronized List<JSONObject> notices(String userId) {
		return new ArrayList<>(notices.getOrDefault(userId, new ArrayList<>()));
	}

	private static int number(String s, int otherwise) {
		try {
			return Math.max(1, Integer.parseInt(s));
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private synchronized Object friendsOfUser(StubServer.Request r) {
		if (StubServer.accounts().record(r.get("userId")) == null) {
			return StubServer.fail("用户不存在");
		}
		List<String> ids = new ArrayList<>(friends.getOrDefault(r.get("userId"), new LinkedHashSet<>()));
		int size = number(r.get("pageSize"), 10);
		int page = number(r.get("pageNum"), 1);
		JSONArray list = new JSONArray();
		for (String id : ids.subList(Math.min(ids.size(), (page - 1) * size), Math.min(ids.size(), page * size))) {
			JSONObject u = Accounts.view(StubServer.accounts().record(id));
			JSONObject f = new JSONObject(true);
			for (String k : new String[] { "id", "headimg", "phone", "dearname" }) {
				f.put(k, u.get(k));
			}
			list.add(f);
		}
		return StubServer.ok(list);
	}

	private synchronized Object groupNotices(StubServer.Request r) {
		String userId = r.get("userId");
		if (StubServer.accounts().record(userId) == null) {
			return StubServer.fail("用户不存在");
		}
		String[] ids = r.get("friendIds") == null ? new String[0] : r.get("friendIds").split(",");
		for (String id : ids) {
			if (!friends.getOrDefault(userId, new LinkedHashSet<>()).contains(id.trim())) {
				return StubServer.fail("不是好友：" + id);
			}
		}
		for (String id : ids) {
			JSONObject n = new JSONObject(true);
			n.put("fromUserId", userId);
			notices.computeIfAbsent(id.trim(), k -> new ArrayList<>()).add(n);
		}
		return StubServer.ok(null);
	}

	@Override
	public synchronized void reset() {
		friends.clear();
		notices.clear();
	}
}
