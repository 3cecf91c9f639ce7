package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The backend's accounts: login, register and password reset by SMS code, users by phone. Every
 * account also gets an IM account, same user name (the phone) and password.
 */
public final class Accounts implements StubServer.Area {
	static final String VIP = "appController.do?enterVipService";
	private static final String[] FIELDS = { "id", "phone", "dearname", "headimg", "name", "sex",
			"birthday", "email", "createplace", "personality" };

	private final Map<String, JSONObject> users = new LinkedHashMap<>();
	private final Map<String, String> tokens = new LinkedHashMap<>();
	private int nextId;

	Accounts() {
		StubServer.action(VIP, "1000", this::login);
		StubServer.action(VIP, "10080", this::registerCode);
		StubServer.action(VIP, "1002", this::register);
		StubServer.action(VIP, "10041", this::resetCode);
		StubServer.action(VIP, "1004", this::resetPassword);
		StubServer.route("personController/getUsersByPhones.do", this::usersByPhones);
	}

	/** Creates a user as registering does, without an SMS code; returns its id. */
	public synchronized String addUser(String phone, String password, String dearname) {
		JSONObject u = new JSONObject(true);
		u.put("id", String.valueOf(++nextId));
		u.put("phone", phone);
		u.put("password", password);
		u.put("dearname", dearname == null ? "" : dearname);
		u.put("headimg", "");
		u.put("name", "");
		u.put("sex", 0);
		u.put("birthday", "");
		u.put("email", "");
		u.put("createplace", "");
		u.put("personality", "");
		users.put(u.getString("id"), u);
		StubServer.im().putUser(phone, password);
		return u.getString("id");
	}

	/** The stored user, password included; null when unknown. */
	synchronized JSONObject record(String id) {
		return id == null ? null : users.get(id);
	}

	synchronized List<JSONObject> all() {
		return new ArrayList<>(users.values());
	}

	synchronized JSONObject byPhone(String phone) {
		for (JSONObject u : users.values()) {
			if (u.getString("phone").equals(phone)) {
				return u;
			}
		}
		return null;
	}

	synchronized String userIdByToken(String token) {
		return token == null ? null : tokens.get(token);
	}

	/** What the app sees of a user: everything but the password. */
	static JSONObject view(JSONObject u) {
		JSONObject o = new JSONObject(true);
		for (String f : FIELDS) {
			o.put(f, u.get(f));
		}
		return o;
	}

	private synchronized Object login(StubServer.Request r) {
		JSONObject u = byPhone(r.arg("phone"));
		if (u == null || !u.getString("password").equals(r.arg("password"))) {
			return StubServer.fail("手机号或密码错误");
		}
		return signedIn(u);
	}

	private JSONObject signedIn(JSONObject u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u.getString("id"));
		JSONObject o = StubServer.ok(view(u));
		o.put("token", token);
		return o;
	}

	private synchronized Object registerCode(StubServer.Request r) {
		String phone = r.arg("phone");
		if (phone == null || phone.isEmpty()) {
			return StubServer.fail("手机号码不能为空");
		}
		if (byPhone(phone) != null) {
			return StubServer.fail("该手机号已注册");
		}
		StubServer.sms().send(phone);
		return StubServer.ok(null);
	}

	private synchronized Object register(StubServer.Request r) {
		String phone = r.arg("phone");
		String password = r.arg("password");
		if (phone == null || phone.isEmpty() || password == null || password.isEmpty()) {
			return StubServer.fail("手机号码和密码不能为空");
		}
		if (byPhone(phone) != null) {
			return StubServer.fail("该手机号已注册");
		}
		if (!StubServer.sms().use(phone, r.arg("code"))) {
			return StubServer.fail("验证码错误");
		}
		JSONObject u = users.get(addUser(phone, password, r.arg("dearname")));
		String email = r.arg("email");
		u.put("email", email == null ? "" : email);
		try {
			u.put("sex", Integer.parseInt(r.arg("sex")));
		} catch (NumberFormatException e) {
			u.put("sex", 0);
		}
		return signedIn(u);
	}

	private synchronized Object resetCode(StubServer.Request r) {
		String phone = r.arg("phone");
		if (byPhone(phone) == null) {
			return StubServer.fail("该手机号未注册");
		}
		StubServer.sms().send(phone);
		return StubServer.ok(null);
	}

	private synchronized Object resetPassword(StubServer.Request r) {
		String phone = r.arg("phone");
		String password = r.arg("newpassword");
		JSONObject u = byPhone(phone);
		if (u == null) {
			return StubServer.fail("该手机号未注册");
		}
		if (password == null || password.isEmpty()) {
			return StubServer.fail("密码不能为空");
		}
		if (!StubServer.sms().use(phone, r.arg("code"))) {
			return StubServer.fail("验证码错误");
		}
		u.put("password", password);
		StubServer.im().putUser(phone, password);
		return StubServer.ok(null);
	}

	private synchronized Object usersByPhones(StubServer.Request r) {
		JSONArray list = new JSONArray();
		String phones = r.arg("phones");
		if (phones != null) {
			for (String phone : phones.split(",")) {
				JSONObject u = byPhone(phone.trim());
				if (u != null && !list.contains(view(u))) {
					list.add(view(u));
				}
			}
		}
		return StubServer.ok(list);
	}

	@Override
	public synchronized void reset() {
		users.clear();
		tokens.clear();
		nextId = 0;
	}
}
