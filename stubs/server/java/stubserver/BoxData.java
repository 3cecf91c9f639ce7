package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend's side of the TV box: the pictures and videos pushed to each box (deviceTag), the
 * pushed files by key (kept in the cloud storage, Uploads), the phone bound to a box's customer
 * service (callserve), that phone's engineer card, and the household appliances shown on the box.
 */
public final class BoxData implements StubServer.Area {
	private final Map<String, List<JSONObject>> pushes = new LinkedHashMap<>();
	private final Map<String, String> callserve = new LinkedHashMap<>();
	private final Map<String, List<JSONObject>> elecs = new LinkedHashMap<>();
	private int nextId;

	BoxData() {
		StubServer.route("foundController/getImgsAndVideos.do", this::history);
		StubServer.route("imagepushController/getImgByFileKey.do", this::imageByKey);
		StubServer.route("callserveController/queryCallserve.do", this::queryCallserve);
		StubServer.route("commonEngController/getEngInfoFortvBytvID.do", this::engineer);
		StubServer.route("addressAndElecController/getAllElecsForTv.do", this::elecsForTv);
	}

	/** Stores a pushed file under its key; returns the URL it is fetched from. */
	public String putFile(String key, byte[] data) {
		return StubServer.uploads().putFile(key, data);
	}

	/**
	 * Records a push to a box: resourceType 0 picture (filekey: the file's key) or 1 video (videourl,
	 * videoimg: the cover's key), with the sender's dearname, headimg, groupId, lbs_src, lbs_dst.
	 */
	public synchronized JSONObject addPush(String deviceTag, JSONObject push) {
		JSONObject p = new JSONObject(true);
		p.putAll(push);
		p.put("id", String.valueOf(++nextId));
		if (!p.containsKey("push_time")) {
			p.put("push_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
		pushes.computeIfAbsent(deviceTag, k -> new ArrayList<>()).add(p);
		return p;
	}

	/** A phone takes over the box's customer service, as scanning its "enginerId:" code does. */
	public synchronized void saveCallserve(String deviceTag, String phone) {
		callserve.put(deviceTag, phone);
	}

	/** The phone bound to the box's customer service, or null. */
	public synchronized String callserve(String deviceTag) {
		return callserve.get(deviceTag);
	}

	/** An appliance of the box's household: isAuth, breedurl, brandurl, model, serNum, isProtect. */
	public synchronized void addElec(String tvId, JSONObject elec) {
		JSONObject e = new JSONObject(true);
		e.putAll(elec);
		e.put("id", String.valueOf(++nextId));
		elecs.computeIfAbsent(tvId, k -> new ArrayList<>()).add(e);
	}

	private static String url(String key) {
		return key == null || key.isEmpty() ? key : Uploads.url(key);
	}

	/** The box's pushes, newest first, with the file keys turned into URLs. */
	private synchronized Object history(StubServer.Request r) {
		List<JSONObject> list = pushes.getOrDefault(r.get("deviceTag"), new ArrayList<>());
		JSONArray out = new JSONArray();
		for (int i = list.size() - 1; i >= 0; i--) {
			JSONObject p = list.get(i).clone();
			if (p.getIntValue("resourceType") == 0) {
				p.put("filekey", url(p.getString("filekey")));
			} else {
				p.put("videoimg", url(p.getString("videoimg")));
			}
			out.add(p);
		}
		return StubServer.ok(out);
	}

	private Object imageByKey(StubServer.Request r) {
		String key = r.get("fileKey");
		return key != null && StubServer.uploads().hasFile(key) ? StubServer.ok(url(key)) : StubServer.fail("图片不存在");
	}

	private synchronized Object queryCallserve(StubServer.Request r) {
		String phone = callserve.get(r.get("devicetag"));
		return phone == null ? StubServer.fail("该电视还没有绑定客服") : StubServer.ok(phone);
	}

	/** The card of the phone bound to the box's customer service (tvkf envelope). */
	private synchronized Object engineer(StubServer.Request r) {
		String phone = callserve.get(r.get("tvId"));
		JSONObject u = phone == null ? null : StubServer.accounts().byPhone(phone);
		if (u == null) {
			return StubServer.data(false, null);
		}
		JSONObject card = new JSONObject(true);
		card.put("phone", phone);
		card.put("name", u.getString("name").isEmpty() ? u.getString("dearname") : u.getString("name"));
		card.put("headimg", u.getString("headimg"));
		return StubServer.data(true, card);
	}

	private synchronized Object elecsForTv(StubServer.Request r) {
		return StubServer.ok(elecs.getOrDefault(r.get("registrationID"), new ArrayList<>()));
	}

	@Override
	public synchronized void reset() {
		pushes.clear();
		callserve.clear();
		elecs.clear();
		nextId = 0;
	}
}
