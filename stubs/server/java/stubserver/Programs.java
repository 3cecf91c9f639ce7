package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What there is to watch: live channels with their programmes (10092) and recommended videos
 * (1003: the top banner and the videos by category).
 */
public final class Programs implements StubServer.Area {
	private final List<JSONObject> channels = new ArrayList<>();
	private final List<JSONObject> top = new ArrayList<>();
	private final Map<String, JSONArray> categories = new LinkedHashMap<>();

	Programs() {
		StubServer.action(Accounts.VIP, "10092", r -> StubServer.ok(channels()));
		StubServer.action(Accounts.VIP, "1003", this::recommended);
	}

	/** A channel: its name and stream, the programme on now and the next one with their start times. */
	public synchronized void addChannel(String name, String resourceurl, String nowmenuname, String nowmenustartdate,
			String soonmenuname, String soonmenustartdate) {
		JSONObject c = new JSONObject(true);
		c.put("name", name);
		c.put("resourceurl", resourceurl);
		c.put("nowmenuname", nowmenuname);
		c.put("nowmenustartdate", nowmenustartdate);
		c.put("soonmenuname", soonmenuname);
		c.put("soonmenustartdate", soonmenustartdate);
		c.put("logourl", "");
		channels.add(c);
	}

	/** A video in the top banner. */
	public synchronized void addTop(String title, String video) {
		top.add(video(title, video));
	}

	/** A recommended video under a category. */
	public synchronized void addVideo(String category, String title, String video) {
		categories.computeIfAbsent(category, k -> new JSONArray()).add(video(title, video));
	}

	private static JSONObject video(String title, String video) {
		JSONObject v = new JSONObject(true);
		v.put("title", title);
		v.put("img", "");
		v.put("video", video);
		return v;
	}

	private synchronized List<JSONObject> channels() {
		return new ArrayList<>(channels);
	}

	private synchronized Object recommended(StubServer.Request r) {
		JSONArray mid = new JSONArray();
		for (Map.Entry<String, JSONArray> e : categories.entrySet()) {
			JSONObject m = new JSONObject(true);
			m.put("name", e.getKey());
			m.put("list", e.getValue());
			mid.add(m);
		}
		JSONObject obj = new JSONObject(true);
		obj.put("top", new ArrayList<>(top));
		obj.put("mid", mid);
		return StubServer.ok(obj);
	}

	@Override
	public synchronized void reset() {
		channels.clear();
		top.clear();
		categories.clear();
	}
}
