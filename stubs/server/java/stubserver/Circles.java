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
 * The friends circle's backend: the TV circles a user is in (a box and the pictures pushed to it),
 * each box's picture timeline paged by time slot and user, and the comments on a picture.
 */
public final class Circles implements StubServer.Area {
	static final int PAGE_SIZE = 6;

	private final Map<String, List<JSONObject>> circles = new LinkedHashMap<>();
	private final List<JSONObject> pictures = new ArrayList<>();
	private final Map<String, List<JSONObject>> comments = new LinkedHashMap<>();
	private int nextId;

	Circles() {
		StubServer.route("foundController/getNewChangingOfDevices.do", this::circlesOfUser);
		StubServer.route("foundController/getTvClubImgs.do", this::timeline);
		StubServer.route("commentController/getAllCommentsById.do", this::commentsOfPicture);
		StubServer.route("commentController/addComment.do", this::addComment);
	}

	/** Puts the user in the circle of the box (its IM tag). */
	public synchronized void addTvCircle(String userId, String tag, String devicename) {
		JSONObject c = new JSONObject(true);
		c.put("deviceid", tag);
		c.put("tag", tag);
		c.put("devicename", devicename);
		c.put("type", 0);
		c.put("userId", userId);
		circles.computeIfAbsent(userId, k -> new ArrayList<>()).add(c);
	}

	/** A picture the user pushed to the box at the time ("yyyy-MM-dd HH:mm:ss"); returns its id. */
	public synchronized String addPicture(String deviceTag, String userId, String filekey, String pushTime) {
		JSONObject u = StubServer.accounts().record(userId);
		JSONObject p = new JSONObject(true);
		p.put("id", "img" + ++nextId);
		p.put("userid", userId);
		p.put("phone", u.getString("phone"));
		p.put("dearname", u.getString("dearname"));
		p.put("headimg", u.getString("headimg"));
		p.put("deviceid", deviceTag);
		p.put("device", deviceTag);
		p.put("filekey", filekey);
		p.put("push_time", pushTime);
		p.put("time", pushTime);
		pictures.add(p);
		return p.getString("id");
	}

	/** The picture's comments, oldest first. */
	public synchronized List<JSONObject> comments(String imgId) {
		return new ArrayList<>(comments.getOrDefault(imgId, new ArrayList<>()));
	}

	/** Every picture pushed to a box, in the order they were added. */
	synchronized List<JSONObject> pictures() {
		return new ArrayList<>(pictures);
	}

	synchronized JSONObject picture(String id) {
		for (JSONObject p : pictures) {
			if (p.getString("id").equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** The box's pictures, newest first. */
	private List<JSONObject> picturesOf(String tag) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject p : pictures) {
			if (p.getString("deviceid").equals(tag)) {
				list.add(p);
			}
		}
		list.sort((a, b) -> b.getString("push_time").compareTo(a.getString("push_time")));
		return list;
	}

	private synchronized Object circlesOfUser(StubServer.Request r) {
		JSONArray list = new JSONArray();
		for (JSONObject c : circles.getOrDefault(r.get("userId"), new ArrayList<>())) {
			JSONObject o = new JSONObject(true);
			o.putAll(c);
			List<JSONObject> pics = picturesOf(c.getString("tag"));
			o.put("push_time", pics.isEmpty() ? "" : pics.get(0).getString("push_time"));
			list.add(o);
		}
		return StubServer.ok(list);
	}

	/** One page of pictures, grouped by day, then by user within the day. */
	private synchronized Object timeline(StubServer.Request r) {
		int page;
		try {
			page = Math.max(1, Integer.parseInt(r.get("pageNum")));
		} catch (NumberFormatException e) {
			page = 1;
		}
		List<JSONObject> all = picturesOf(String.valueOf(r.get("deviceTag")));
		JSONArray slots = new JSONArray();
		for (JSONObject p : all.subList(Math.min(all.size(), (page - 1) * PAGE_SIZE), Math.min(all.size(), page * PAGE_SIZE))) {
			String day = p.getString("push_time").substring(0, 10);
			JSONObject slot = slots.isEmpty() ? null : slots.getJSONObject(slots.size() - 1);
			if (slot == null || !slot.getString("time").equals(day)) {
				slot = new JSONObject(true);
				slot.put("time", day);
				slot.put("groups", new JSONArray());
				slots.add(slot);
			}
			JSONObject group = null;
			for (Object g : slot.getJSONArray("groups")) {
				if (((JSONObject) g).getString("userId").equals(p.getString("userid"))) {
					group = (JSONObject) g;
				}
			}
			if (group == null) {
				group = new JSONObject(true);
				group.put("userId", p.getString("userid"));
				group.put("imgs", new JSONArray());
				slot.getJSONArray("groups").add(group);
			}
			group.getJSONArray("imgs").add(p);
		}
		return StubServer.ok(slots);
	}

	private synchronized Object commentsOfPicture(StubServer.Request r) {
		return StubServer.ok(comments(r.get("imgId")));
	}

	private synchronized Object addComment(StubServer.Request r) {
		String refused = addComment(r.get("imgpushid"), r.get("userid"), r.get("context"), r.get("relationUserId"), r.get("type"));
		return refused == null ? StubServer.ok(null) : StubServer.fail(refused);
	}

	/** Stores a user's comment on a picture, as the app sends it; returns why it is refused, or null. */
	public synchronized String addComment(String imgId, String userId, String context, String relationUserId, String type) {
		JSONObject u = StubServer.accounts().record(userId);
		if (u == null) {
			return "用户不存在";
		}
		if (picture(imgId) == null) {
			return "图片不存在";
		}
		if (context == null || context.trim().isEmpty()) {
			return "评论内容不能为空";
		}
		JSONObject c = new JSONObject(true);
		c.put("id", "c" + ++nextId);
		c.put("context", context);
		c.put("userid", u.getString("id"));
		c.put("dearname", u.getString("dearname"));
		c.put("headimg", u.getString("headimg"));
		c.put("relationUserId", relationUserId);
		c.put("type", type);
		c.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		comments.computeIfAbsent(imgId, k -> new ArrayList<>()).add(c);
		return null;
	}

	@Override
	public synchronized void reset() {
		circles.clear();
		pictures.clear();
		comments.clear();
		nextId = 0;
	}
}
