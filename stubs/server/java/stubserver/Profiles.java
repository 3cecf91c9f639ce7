package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * The signed-in user's own account: the profile edit (action 10072) and the password change by SMS
 * code (10081 sends the code to the account's phone, 10073 sets the new password, for the IM
 * account too).
 */
public final class Profiles implements StubServer.Area {

	Profiles() {
		StubServer.action(Accounts.VIP, "10072", this::saveProfile);
		StubServer.action(Accounts.VIP, "10081", this::passwordCode);
		StubServer.action(Accounts.VIP, "10073", this::changePassword);
	}

	private Object saveProfile(StubServer.Request r) {
		synchronized (StubServer.accounts()) {
			JSONObject u = StubServer.accounts().record(r.arg("id"));
			if (u == null) {
				return StubServer.fail("用户不存在");
			}
			String birthday = r.arg("birthday");
			if (birthday != null && !birthday.isEmpty()) {
				try {
					SimpleDateFormat in = new SimpleDateFormat("y-M-d");
					in.setLenient(false);
					birthday = new SimpleDateFormat("yyyy-MM-dd").format(in.parse(birthday));
				} catch (ParseException e) {
					return StubServer.fail("生日格式不正确");
				}
			}
			int sex;
			try {
				sex = Integer.parseInt(r.arg("sex"));
			} catch (NumberFormatException e) {
				return StubServer.fail("性别不正确");
			}
			put(u, "name", r.arg("name"));
			put(u, "dearname", r.arg("dearname"));
			put(u, "email", r.arg("email"));
			put(u, "createplace", r.arg("address"));
			put(u, "personality", r.arg("note"));
			put(u, "birthday", birthday);
			u.put("sex", sex);
			return StubServer.ok(Accounts.view(u));
		}
	}

	private static void put(JSONObject u, String field, String value) {
		if (value != null) {
			u.put(field, value);
		}
	}

	private Object passwordCode(StubServer.Request r) {
		if (StubServer.accounts().byPhone(r.arg("phone")) == null) {
			return StubServer.fail("该手机号未注册");
		}
		StubServer.sms().send(r.arg("phone"));
		return StubServer.ok(null);
	}

	private Object changePassword(StubServer.Request r) {
		synchronized (StubServer.accounts()) {
			JSONObject u = StubServer.accounts().record(r.arg("id"));
			String password = r.arg("password");
			if (u == null || !u.getString("phone").equals(r.arg("phone"))) {
				return StubServer.fail("用户不存在");
			}
			if (password == null || password.length() < 6) {
				return StubServer.fail("密码长度不能少于6位");
			}
			if (!StubServer.sms().use(u.getString("phone"), r.arg("code"))) {
				return StubServer.fail("验证码错误");
			}
			u.put("password", password);
			StubServer.im().putUser(u.getString("phone"), password);
			return StubServer.ok(null);
		}
	}

	@Override
	public void reset() {
	}
}
