package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads to the cloud storage: the backend hands out upload tokens (action 80, with what the
 * upload is for), the storage ("kodo/upload") keeps the file under its key and serves it again
 * ("kodo/file?key="), then tells the backend, as the storage's upload callback does: a head
 * picture (type 3) becomes the user's headimg.
 */
public final class Uploads implements StubServer.Area {
	static final String ENG = "appengController.do?enterService";
	static final int TYPE_HEAD = 3;

	private final Map<String, JSONObject> tokens = new LinkedHashMap<>();
	private final Map<String, byte[]> files = new LinkedHashMap<>();

	Uploads() {
		StubServer.action(ENG, "80", this::token);
		StubServer.route("kodo/upload", this::upload);
		StubServer.route("kodo/file", this::file);
	}

	private synchronized Object token(StubServer.Request r) {
		JSONObject policy = r.param();
		if (StubServer.accounts().record(policy.getString("userId")) == null) {
			return StubServer.fail("用户不存在");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, policy);
		return StubServer.ok(token);
	}

	private synchronized Object upload(StubServer.Request r) throws Exception {
		JSONObject policy = tokens.get(r.get("token"));
		if (policy == null) {
			return error(401, "bad token");
		}
		byte[] data = r.files.get("file");
		if (data == null) {
			return error(400, "file not specified");
		}
		String hash = Base64.getUrlEncoder().withoutPadding()
				.encodeToString(MessageDigest.getInstance("SHA-1").digest(data));
		String key = r.get("key") == null ? hash : r.get("key");
		if (files.containsKey(key)) {
			return error(614, "file exists");
		}
		files.put(key, data);
		String url = "http://" + r.host + "/qiniu/kodo/file?key=" + URLEncoder.encode(key, StandardCharsets.UTF_8);
		if (policy.getIntValue("type") == TYPE_HEAD) {
			StubServer.accounts().record(policy.getString("userId")).put("headimg", url);
		}
		JSONObject o = new JSONObject(true);
		o.put("hash", hash);
		o.put("key", key);
		return o;
	}

	private synchronized Object file(StubServer.Request r) {
		byte[] data = files.get(r.get("key"));
		return data == null ? null : new StubServer.Raw(data, "application/octet-stream");
	}

	private static JSONObject error(int code, String error) {
		JSONObject o = new JSONObject(true);
		o.put("code", code);
		o.put("error", error);
		return o;
	}

	@Override
	public synchronized void reset() {
		tokens.clear();
		files.clear();
	}
}
