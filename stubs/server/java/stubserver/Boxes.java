package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * TV boxes bound to accounts: 1030 binds the box of a scanned code (its registration id) to the user
 * of a phone, 1060 lists a user's boxes, 1040 renames one of them.
 */
public final class Boxes implements StubServer.Area {
	private final List<JSONObject> boxes = new ArrayList<>();
	private int nextId;

	Boxes() {
		StubServer.action(Accounts.VIP, "1030", this::bindByPhone);
		StubServer.action(Accounts.VIP, "1060", this::list);
		StubServer.action(Accounts.VIP, "1040", this::rename);
	}

	/** Binds a box to a user as scanning its code does; returns the binding's id. */
	public synchronized String bind(String userId, String registrationID, String devicename) {
		JSONObject b = new JSONObject(true);
		b.put("id", String.valueOf(++nextId));
		b.put("devicename", devicename == null ? "" : devicename);
		b.put("tag", registrationID);
		b.put("userId", userId);
		boxes.add(b);
		return b.getString("id");
	}

	/** A user's boxes: id, devicename, tag. */
	public synchronized List<JSONObject> boxesOf(String userId) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject b : boxes) {
			if (b.getString("userId").equals(userId)) {
				JSONObject o = new JSONObject(true);
				o.put("id", b.get("id"));
				o.put("devicename", b.get("devicename"));
				o.put("tag", b.get("tag"));
				out.add(o);
			}
		}
		return out;
	}

	private JSONObject find(String userId, String registrationID) {
		for (JSONObject b : boxes) {
			if (b.getString("userId").equals(userId) && b.getString("tag").equals(registrationID)) {
				return b;
			}
		}
		return null;
	}

	private synchronized Object bindByPhone(StubServer.Request r) {
		String reg = r.arg("registrationID");
		if (reg == null || reg.isEmpty()) {
			return StubServer.fail("设备号不能为空");
		}
		JSONObject user = StubServer.accounts().byPhone(r.arg("phone"));
		if (user == null) {
			return StubServer.fail("用户不存在");
		}
		if (find(user.getString("id"), reg) != null) {
			return StubServer.fail("该设备已关联");
		}
		bind(user.getString("id"), reg, "");
		return StubServer.envelope(true, "关联成功", null, null);
	}

	private synchronized Object list(StubServer.Request r) {
		String id = r.arg("id");
		if (StubServer.accounts().record(id) == null) {
			return StubServer.fail("用户不存在");
		}
		return StubServer.ok(boxesOf(id));
	}

	private synchronized Object rename(StubServer.Request r) {
		JSONObject b = find(String.valueOf(r.arg("id")), String.valueOf(r.arg("registrationID")));
		if (b == null) {
			return StubServer.fail("设备不存在");
		}
		b.put("devicename", r.arg("devicename"));
		return StubServer.envelope(true, "修改成功", null, null);
	}

	@Override
	public synchronized void reset() {
		boxes.clear();
		nextId = 0;
	}
}
