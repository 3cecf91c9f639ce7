package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the IM cloud that the app's com.easemob replacement talks to (host
 * im.tvclient.example:8080, routes "im/..."): IM accounts, private groups, messages queued per user
 * until the client polls them, and voice files.
 */
public final class Im implements StubServer.Area {
	static final int USER_EXISTS = -1015;

	private final Map<String, String> passwords = new LinkedHashMap<>();
	private final Map<String, String> tokens = new LinkedHashMap<>();
	private final Map<String, JSONObject> groups = new LinkedHashMap<>();
	private final Map<String, List<JSONObject>> queues = new LinkedHashMap<>();
	private final Map<String, byte[]> files = new LinkedHashMap<>();
	private final Map<String, List<String>> contacts = new LinkedHashMap<>();
	private long lastId;

	Im() {
		StubServer.route("im/user/create", this::createUser);
		StubServer.route("im/user/login", this::login);
		StubServer.route("im/group/create", this::createGroup);
		StubServer.route("im/group/list", this::listGroups);
		StubServer.route("im/group/get", this::getGroup);
		StubServer.route("im/group/add", this::addMembers);
		StubServer.route("im/msg/send", this::send);
		StubServer.route("im/msg/poll", this::poll);
		StubServer.route("im/file/upload", this::upload);
		StubServer.route("im/file", this::file);
	}

	/** Creates the IM account, or sets its password when it exists. */
	public synchronized void putUser(String user, String password) {
		passwords.put(user, password);
	}

	/** Makes two users each other's IM contacts. */
	public synchronized void addContact(String a, String b) {
		for (String[] p : new String[][] { { a, b }, { b, a } }) {
			List<String> list = contacts.computeIfAbsent(p[0], k -> new ArrayList<>());
			if (!list.contains(p[1])) {
				list.add(p[1]);
			}
		}
	}

	public synchronized boolean hasUser(String user) {
		return passwords.containsKey(user);
	}

	/**
	 * Queues a message from one user to another as the sending client would (a test plays the other
	 * side): type TXT, VOICE or CMD, its body ({"action"} for CMD, {"remoteUrl","length"} for VOICE)
	 * and string attributes. Returns the message.
	 */
	public synchronized JSONObject sendAs(String from, String to, String type, JSONObject body, Map<String, String> attrs) {
		JSONObject msg = new JSONObject(true);
		msg.put("id", UUID.randomUUID().toString());
		msg.put("from", from);
		msg.put("to", to);
		msg.put("type", type);
		msg.put("chatType", "Chat");
		msg.put("time", System.currentTimeMillis());
		msg.put("body", body);
		msg.put("attrs", new JSONObject(new LinkedHashMap<String, Object>(attrs)));
		queues.computeIfAbsent(to, k -> new ArrayList<>()).add(msg);
		return msg;
	}

	/** Stores a file as an upload does; returns the URL it is fetched from. */
	public synchronized String putFile(byte[] data) {
		String id = nextId();
		files.put(id, data);
		return "http://im.tvclient.example:8080/easemob/im/file?id=" + id;
	}

	/** The messages waiting for a user who has not fetched them yet. */
	public synchronized List<JSONObject> pending(String user) {
		return new ArrayList<>(queues.getOrDefault(user, new ArrayList<>()));
	}

	private static JSONObject fail(String msg, int code) {
		JSONObject o = StubServer.fail(msg);
		o.put("code", code);
		return o;
	}

	private String nextId() {
		long now = System.currentTimeMillis();
		lastId = Math.max(lastId + 1, now);
		return String.valueOf(lastId);
	}

	private synchronized Object createUser(StubServer.Request r) {
		String user = r.get("user");
		if (user == null || user.isEmpty() || r.get("password") == null) {
			return fail("用户名或密码为空", -1);
		}
		if (passwords.containsKey(user)) {
			return fail("用户已存在", USER_EXISTS);
		}
		passwords.put(user, r.get("password"));
		return StubServer.ok(null);
	}

	private synchronized Object login(StubServer.Request r) {
		String user = r.get("user");
		String password = passwords.get(user);
		if (password == null || !password.equals(r.get("password"))) {
			return fail("用户名或密码错误", -1);
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, user);
		JSONObject o = new JSONObject();
		o.put("token", token);
		o.put("groups", groupsOf(user));
		o.put("contacts", contacts.getOrDefault(user, new ArrayList<>()));
		return StubServer.ok(o);
	}

	private JSONArray groupsOf(String user) {
		JSONArray list = new JSONArray();
		for (JSONObject g : groups.values()) {
			if (g.getJSONArray("members").contains(user)) {
				list.add(g);
			}
		}
		return list;
	}

	private static List<String> names(String comma) {
		List<String> list = new ArrayList<>();
		if (comma != null) {
			for (String s : comma.split(",")) {
				if (!s.trim().isEmpty()) {
					list.add(s.trim());
				}
			}
		}
		return list;
	}

	private synchronized Object createGroup(StubServer.Request r) {
		String user = tokens.get(r.get("token"));
		if (user == null) {
			return fail("未登录", -1);
		}
		JSONObject g = createGroup(user, r.get("name"), r.get("desc"), Boolean.parseBoolean(r.get("allowInvites")),
				Integer.parseInt(r.get("maxUsers")), names(r.get("members")));
		return g == null ? fail("群成员已满", -1) : StubServer.ok(g);
	}

	/** A private group of the owner and the members, as a client creating it gets; a test seeds one this way. */
	public synchronized JSONObject createGroup(String owner, String name, String... members) {
		return createGroup(owner, name, "", true, 200, Arrays.asList(members));
	}

	private JSONObject createGroup(String owner, String name, String desc, boolean allowInvites, int max,
			Iterable<String> names) {
		JSONArray members = new JSONArray();
		members.add(owner);
		for (String m : names) {
			if (!members.contains(m)) {
				members.add(m);
			}
		}
		if (members.size() > max) {
			return null;
		}
		JSONObject g = new JSONObject(true);
		g.put("id", nextId());
		g.put("name", name);
		g.put("description", desc);
		g.put("owner", owner);
		g.put("allowInvites", allowInvites);
		g.put("maxUsers", max);
		g.put("members", members);
		groups.put(g.getString("id"), g);
		return g;
	}

	private synchronized Object listGroups(StubServer.Request r) {
		String user = tokens.get(r.get("token"));
		return user == null ? fail("未登录", -1) : StubServer.ok(groupsOf(user));
	}

	private synchronized Object getGroup(StubServer.Request r) {
		JSONObject g = groups.get(r.get("id"));
		return g == null ? fail("群不存在", -1) : StubServer.ok(g);
	}

	private synchronized Object addMembers(StubServer.Request r) {
		String user = tokens.get(r.get("token"));
		JSONObject g = groups.get(r.get("id"));
		if (user == null || g == null) {
			return fail("群不存在或未登录", -1);
		}
		JSONArray members = g.getJSONArray("members");
		if (!user.equals(g.getString("owner")) && !(g.getBooleanValue("allowInvites") && members.contains(user))) {
			return fail("没有权限", -1);
		}
		List<String> add = new ArrayList<>();
		for (String m : names(r.get("members"))) {
			if (!members.contains(m) && !add.contains(m)) {
				add.add(m);
			}
		}
		if (members.size() + add.size() > g.getIntValue("maxUsers")) {
			return fail("群成员已满", -1);
		}
		members.addAll(add);
		return StubServer.ok(g);
	}

	private synchronized Object send(StubServer.Request r) {
		String user = tokens.get(r.get("token"));
		if (user == null) {
			return fail("未登录", -1);
		}
		JSONObject msg = deliver(user, JSON.parseObject(r.get("msg")));
		return msg == null ? fail("接收人不存在或不是群成员", -1) : StubServer.ok(msg.get("time"));
	}

	/** Queues the message from the user for its receipt (a user, or the group's other members); null when refused. */
	private JSONObject deliver(String user, JSONObject msg) {
		msg.put("from", user);
		msg.put("time", System.currentTimeMillis());
		String to = msg.getString("to");
		List<String> receivers;
		if ("GroupChat".equals(msg.getString("chatType"))) {
			JSONObject g = groups.get(to);
			if (g == null || !g.getJSONArray("members").contains(user)) {
				return null;
			}
			receivers = new ArrayList<>(g.getJSONArray("members").toJavaList(String.class));
			receivers.remove(user);
		} else {
			if (!passwords.containsKey(to)) {
				return null;
			}
			receivers = Arrays.asList(to);
		}
		for (String u : receivers) {
			queues.computeIfAbsent(u, k -> new ArrayList<>()).add(msg);
		}
		return msg;
	}

	/** A group text message sent by a member as its client sends it (attributes name, value, ...); a test acts as that member this way. */
	public synchronized JSONObject sendGroupText(String from, String groupId, String text, String... attrs) {
		JSONObject msg = new JSONObject(true);
		msg.put("id", UUID.randomUUID().toString());
		msg.put("to", groupId);
		msg.put("type", "TXT");
		msg.put("chatType", "GroupChat");
		JSONObject body = new JSONObject();
		body.put("message", text);
		msg.put("body", body);
		JSONObject a = new JSONObject(true);
		for (int i = 0; i + 1 < attrs.length; i += 2) {
			a.put(attrs[i], attrs[i + 1]);
		}
		msg.put("attrs", a);
		return deliver(from, msg);
	}

	/** The messages queued for a user and not yet polled, taken off the queue; a test reads as that user this way. */
	public synchronized List<JSONObject> take(String user) {
		List<JSONObject> q = queues.remove(user);
		return q == null ? new ArrayList<>() : q;
	}

	/** The group as the server keeps it, or null. */
	public synchronized JSONObject group(String id) {
		return groups.get(id);
	}

	/** The groups a user is a member of. */
	public synchronized JSONArray groupsOfUser(String user) {
		return groupsOf(user);
	}

	/** An uploaded file's bytes, by the URL the client got for it; null when unknown. */
	public synchronized byte[] file(String url) {
		return files.get(url.substring(url.indexOf("id=") + 3));
	}

	private synchronized Object poll(StubServer.Request r) {
		String user = tokens.get(r.get("token"));
		if (user == null) {
			return fail("未登录", -1);
		}
		List<JSONObject> q = queues.remove(user);
		return StubServer.ok(q == null ? new JSONArray() : q);
	}

	private synchronized Object upload(StubServer.Request r) {
		if (tokens.get(r.get("token")) == null) {
			return fail("未登录", -1);
		}
		String id = nextId();
		files.put(id, r.body);
		return StubServer.ok(id);
	}

	private synchronized Object file(StubServer.Request r) {
		byte[] data = files.get(r.get("id"));
		return data == null ? null : new StubServer.Raw(data, "application/octet-stream");
	}

	@Override
	public synchronized void reset() {
		passwords.clear();
		tokens.clear();
		groups.clear();
		queues.clear();
		files.clear();
		contacts.clear();
	}
}
