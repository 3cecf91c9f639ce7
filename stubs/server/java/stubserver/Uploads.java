package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads to the cloud storage: the backend hands out upload tokens (action 80, with what the
 * upload is for), the storage ("kodo/upload") keeps the file under its key and serves it again
 * ("kodo/file?key="), then tells the backend, as the storage's upload callback does: a head
 * picture (type 3) becomes the user's headimg; a pushed picture (type 2, with the ids of the user's
 * boxes it goes to, deviceidlist) joins each box's push history (BoxData).
 */
public final class Uploads implements StubServer.Area {
	static final String ENG = "appengController.do?enterService";
	static final int TYPE_HEAD = 3;
	static final int TYPE_PUSH = 2;
	static final String FILE_URL = "http://upload.qiniu.example:8080/qiniu/kodo/file?key=";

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
		if (policy.getIntValue("type") == TYPE_PUSH && boxTags(policy) == null) {
			return StubServer.fail("设备不存在");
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
		// The hash here is the URL-safe Base64 of the bare SHA-1 of the data, unlike Qiniu, whose
		// etag puts a leading byte before the SHA-1 digest and hashes large files block by block.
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
		} else if (policy.getIntValue("type") == TYPE_PUSH) {
			JSONObject user = StubServer.accounts().record(policy.getString("userId"));
			for (String tag : boxTags(policy)) {
				JSONObject push = new JSONObject(true);
				push.put("resourceType", 0);
				push.put("filekey", key);
				push.put("isOpen", policy.getIntValue("isOpen"));
				push.put("dearname", user.getString("dearname"));
				push.put("headimg", user.getString("headimg"));
				push.put("lbs_src", policy.getString("phonelbs"));
				StubServer.boxData().addPush(tag, push);
			}
		}
		JSONObject o = new JSONObject(true);
		o.put("hash", hash);
		o.put("key", key);
		return o;
	}

	/** The tags of the boxes a push goes to (ids in deviceidlist), or null if one is not the user's. */
	private static List<String> boxTags(JSONObject policy) {
		List<String> tags = new ArrayList<>();
		List<JSONObject> mine = StubServer.boxes().boxesOf(policy.getString("userId"));
		for (String id : String.valueOf(policy.getString("deviceidlist")).split(",")) {
			JSONObject box = mine.stream().filter(b -> b.getString("id").equals(id)).findFirst().orElse(null);
			if (box == null) {
				return null;
			}
			tags.add(box.getString("tag"));
		}
		return tags;
	}

	/** Stores a file under its key, as an upload does; returns the URL it is fetched from. */
	public synchronized String putFile(String key, byte[] data) {
		files.put(key, data);
		return url(key);
	}

	public synchronized boolean hasFile(String key) {
		return files.containsKey(key);
	}

	static String url(String key) {
		return FILE_URL + URLEncoder.encode(key, StandardCharsets.UTF_8);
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
