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
 * puts them in a new chat group. Also friend requests and who follows whom, with the message
 * notices they leave (type 1 friend request, 2 follow, 4 a shared box offered), strangers found
 * by name or phone, and which phone-book numbers are users.
 */
public final class Friends implements StubServer.Area {
	private final Map<String, Set<String>> friends = new LinkedHashMap<>();
	private final Map<String, List<JSONObject>> notices = new LinkedHashMap<>();
	/** user → the users they follow */
	private final Map<String, Set<String>> follows = new LinkedHashMap<>();
	/** user → their message notices, oldest first */
	private final Map<String, List<JSONObject>> notifys = new LinkedHashMap<>();
	private long lastDate;
	private int nextId;

	Friends() {
		StubServer.route("personController/getFriends.do", this::friendsOfUser);
		StubServer.route("personController/handGroupNotifys.do", this::groupNotices);
		StubServer.route("personController/addFriendReq.do", this::friendRequest);
		StubServer.route("personController/handFriendReq.do", this::answerFriendRequest);
		StubServer.route("personController/delFriend.do", this::deleteFriend);
		StubServer.route("personController/searchStrengers.do", this::strangers);
		StubServer.route("personController/getBookAddressFriends.do", this::phoneBook);
		StubServer.route("personController/getMsgNotifys.do", this::msgNotifys);
		StubServer.route("personController/addAttention.do", this::follow);
	}

	public synchronized boolean areFriends(String a, String b) {
		return friends.getOrDefault(a, new LinkedHashSet<>()).contains(b);
	}

	/** The user (by id) follows another. */
	public synchronized void follow(String follower, String followed) {
		follows.computeIfAbsent(follower, k -> new LinkedHashSet<>()).add(followed);
	}

	synchronized boolean follows(String follower, String followed) {
		return follows.getOrDefault(follower, new LinkedHashSet<>()).contains(followed);
	}

	synchronized int followingCount(String userId) {
		return follows.getOrDefault(userId, new LinkedHashSet<>()).size();
	}

	synchronized int fansCount(String userId) {
		int n = 0;
		for (Set<String> s : follows.values()) {
			n += s.contains(userId) ? 1 : 0;
		}
		return n;
	}

	/** A friend request from one user to another, as addFriendReq.do sends it. */
	public synchronized void requestFriend(String from, String to) {
		addNotify(to, from, 1, "请求添加你为好友");
	}

	/** The message notices a user (by id) got, oldest first. */
	public synchronized List<JSONObject> msgNotifys(String userId) {
		return new ArrayList<>(notifys.getOrDefault(userId, new ArrayList<>()));
	}

	/** Whether a friend request from one user to another waits for an answer. */
	synchronized boolean requestPending(String from, String to) {
		for (JSONObject n : notifys.getOrDefault(to, new ArrayList<>())) {
			if (n.getIntValue("type") == 1 && n.getIntValue("friend_state") == 1 && from.equals(n.getString("send_req_userid"))) {
				return true;
			}
		}
		return false;
	}

	/** Leaves a notice of the type for a user, sent by another; returns it. */
	synchronized JSONObject addNotify(String to, String from, int type, String msg) {
		JSONObject u = StubServer.accounts().record(from);
		JSONObject n = new JSONObject(true);
		n.put("id", "n" + ++nextId);
		n.put("type", type);
		n.put("userid", from);
		n.put("send_req_userid", from);
		n.put("dearname", u.getString("dearname"));
		n.put("headimg", u.getString("headimg"));
		n.put("msg", msg);
		lastDate = Math.max(System.currentTimeMillis(), lastDate + 1);
		n.put("date", String.valueOf(lastDate));
		n.put("friend_state", type == 1 ? 1 : 0);
		n.put("share_state", type == 4 ? 1 : 0);
		n.put("attention_state", type != 2 ? 0 : follows(to, from) ? 2 : 1);
		n.put("canNotShareAgain", false);
		n.put("is_read", "0");
		notifys.computeIfAbsent(to, k -> new ArrayList<>()).add(n);
		return n;
	}

	/** A notice by id, with the id of the user it was left for under "to". */
	synchronized JSONObject notify(String id) {
		for (Map.Entry<String, List<JSONObject>> e : notifys.entrySet()) {
			for (JSONObject n : e.getValue()) {
				if (n.getString("id").equals(id)) {
					n.put("to", e.getKey());
					return n;
				}
			}
		}
		return null;
	}

	private synchronized Object friendRequest(StubServer.Request r) {
		String from = r.get("userId");
		String to = r.get("friendUserId");
		if (StubServer.accounts().record(from) == null || StubServer.accounts().record(to) == null) {
			return StubServer.fail("用户不存在");
		}
		if (from.equals(to)) {
			return StubServer.fail("不能添加自己为好友");
		}
		if (areFriends(from, to)) {
			return StubServer.fail("你们已经是好友了");
		}
		if (!requestPending(from, to)) {
			requestFriend(from, to);
		}
		return StubServer.envelope(true, "添加好友请求已发送", null, null);
	}

	private synchronized Object answerFriendRequest(StubServer.Request r) {
		JSONObject n = notify(r.get("notifyId"));
		if (n == null || n.getIntValue("type") != 1) {
			return StubServer.fail("通知不存在");
		}
		if (n.getIntValue("friend_state") != 1) {
			return StubServer.fail("该请求已处理");
		}
		boolean agree = "true".equals(r.get("isAgree"));
		n.put("friend_state", agree ? 2 : 3);
		if (agree) {
			addFriends(n.getString("to"), n.getString("send_req_userid"));
		}
		return StubServer.envelope(true, agree ? "已同意" : "已拒绝", null, null);
	}

	private synchronized Object deleteFriend(StubServer.Request r) {
		String a = r.get("userId");
		String b = r.get("friendId");
		if (a == null || b == null || !areFriends(a, b)) {
			return StubServer.fail("不是好友");
		}
		friends.get(a).remove(b);
		friends.get(b).remove(a);
		return StubServer.envelope(true, "删除成功", null, null);
	}

	/** A user as a friend row: id, headimg, phone, dearname, and "1" when a request to them waits. */
	private JSONObject row(JSONObject u, String viewer) {
		JSONObject f = new JSONObject(true);
		for (String k : new String[] { "id", "headimg", "phone", "dearname" }) {
			f.put(k, u.get(k));
		}
		f.put("waitforhanding", viewer != null && requestPending(viewer, u.getString("id")) ? "1" : "0");
		return f;
	}

	private synchronized Object strangers(StubServer.Request r) {
		String me = r.get("userId");
		String key = r.get("key") == null ? "" : r.get("key").trim();
		JSONArray list = new JSONArray();
		if (key.isEmpty()) {
			return StubServer.ok(list);
		}
		for (JSONObject u : StubServer.accounts().all()) {
			String id = u.getString("id");
			if (!id.equals(me) && !areFriends(me, id)
					&& (u.getString("dearname").contains(key) || u.getString("phone").contains(key))) {
				list.add(row(u, me));
			}
		}
		return StubServer.ok(list);
	}

	private synchronized Object phoneBook(StubServer.Request r) {
		String me = r.get("userId");
		JSONArray list = new JSONArray();
		for (String phone : r.get("phones") == null ? new String[0] : r.get("phones").split(",")) {
			JSONObject u = StubServer.accounts().byPhone(phone.trim());
			JSONObject b = new JSONObject(true);
			b.put("phone", phone.trim());
			b.put("isexists", u == null ? 0 : 1);
			if (u != null) {
				String id = u.getString("id");
				b.put("userid", id);
				b.put("dearname", u.getString("dearname"));
				b.put("headimg", u.getString("headimg"));
				b.put("friend_id", areFriends(me, id) ? id : "");
				b.put("waitforhanding", requestPending(me, id) ? 1 : 0);
			}
			list.add(b);
		}
		return StubServer.ok(list);
	}

	/** The user's notices, newest first, older than the time cursor (a notice's date) when given. */
	private synchronized Object msgNotifys(StubServer.Request r) {
		if (StubServer.accounts().record(r.get("userId")) == null) {
			return StubServer.fail("用户不存在");
		}
		String time = r.get("time");
		List<JSONObject> all = notifys.getOrDefault(r.get("userId"), new ArrayList<>());
		JSONArray list = new JSONArray();
		for (int i = all.size() - 1; i >= 0 && list.size() < 10; i--) {
			JSONObject n = all.get(i);
			if (time == null || time.isEmpty() || Long.parseLong(n.getString("date")) < Long.parseLong(time)) {
				JSONObject o = n.clone();
				o.remove("to");
				list.add(o);
			}
		}
		return StubServer.ok(list);
	}

	private synchronized Object follow(StubServer.Request r) {
		String me = r.get("userId");
		String other = r.get("attentionedId");
		if (StubServer.accounts().record(me) == null || StubServer.accounts().record(other) == null) {
			return StubServer.fail("用户不存在");
		}
		if (me.equals(other)) {
			return StubServer.fail("不能关注自己");
		}
		if (!follows(me, other)) {
			follow(me, other);
			addNotify(other, me, 2, "关注了你");
		}
		JSONObject n = r.get("notifyId") == null ? null : notify(r.get("notifyId"));
		if (n != null) {
			n.put("attention_state", 2);
		}
		return StubServer.envelope(true, "关注成功", null, null);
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
		follows.clear();
		notifys.clear();
		lastDate = 0;
		nextId = 0;
	}
}
