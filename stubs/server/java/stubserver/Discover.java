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
 * The Discover tab's backend: the pictures pushed to boxes (kept by Circles) as posts, newest
 * first and paged by push time; praise on them; a user's profile and pictures; the praise and
 * comments others left on a user's pictures.
 */
public final class Discover implements StubServer.Area {
	static final int PAGE_SIZE = 10;

	/** picture id → praises by user id: userid, date, read */
	private final Map<String, Map<String, JSONObject>> praises = new LinkedHashMap<>();

	Discover() {
		StubServer.route("foundController/getNextPostImagePages.do", this::posts);
		StubServer.route("foundController/clickPostPraisePushImg.do", this::praise);
		StubServer.route("clickpraiseController/deleteClick.do", this::unpraise);
		StubServer.route("commentController/getNewPraisePersons.do", this::praisers);
		StubServer.route("clickpraiseController/getPostNextPraisesPage.do", this::praisesOfMine);
		StubServer.route("clickpraiseController/setPostIsReadState.do", this::praisesRead);
		StubServer.route("personController/getMsgComments.do", this::commentsOfMine);
		StubServer.route("personController/getPersonInfo.do", this::person);
		StubServer.route("personController/getImgsPage.do", this::picturesOfUser);
		StubServer.route("callserveController/saveCallserve.do", this::engineerLink);
		StubServer.route("foundController/getPostImageListByDeviceId.do", this::postsOfBox);
		StubServer.route("foundController/getCanSharedDevices.do", this::shareable);
		StubServer.route("foundController/shareDeviceReq.do", this::offerBoxes);
		StubServer.route("personController/handShareDeviceReq.do", this::answerBoxOffer);
	}

	/** The user (by id) praises the picture. */
	public synchronized void praise(String imgId, String userId) {
		JSONObject p = new JSONObject(true);
		p.put("userid", userId);
		p.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		p.put("read", false);
		praises.computeIfAbsent(imgId, k -> new LinkedHashMap<>()).put(userId, p);
	}

	/** Who praised the picture, in the order they did. */
	public synchronized List<String> praisers(String imgId) {
		return new ArrayList<>(praises.getOrDefault(imgId, new LinkedHashMap<>()).keySet());
	}

	/** How many praises on the user's pictures the user has not yet marked read. */
	public synchronized int unreadPraises(String userId) {
		int n = 0;
		for (JSONObject p : praisesOf(userId)) {
			n += p.getBooleanValue("read") ? 0 : 1;
		}
		return n;
	}

	private static boolean before(String date, String time) {
		return time == null || time.isEmpty() || date.compareTo(time) < 0;
	}

	private static List<JSONObject> page(List<JSONObject> newestFirst, String key, String time) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : newestFirst) {
			if (out.size() < PAGE_SIZE && before(o.getString(key), time)) {
				out.add(o);
			}
		}
		return out;
	}

	/** The pictures, newest first; only one user's when userId is given. */
	private List<JSONObject> pictures(String userId) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject p : StubServer.circles().pictures()) {
			if (userId == null || userId.equals(p.getString("userid"))) {
				list.add(p);
			}
		}
		list.sort((a, b) -> b.getString("push_time").compareTo(a.getString("push_time")));
		return list;
	}

	private int[] commentCounts(String imgId) {
		int[] n = new int[2];
		for (JSONObject c : StubServer.circles().comments(imgId)) {
			n["1".equals(c.getString("type")) ? 0 : 1]++;
		}
		return n;
	}

	/** A picture as a post the viewer sees (SearchEntity). */
	private JSONObject post(JSONObject p, String viewer) {
		String id = p.getString("id");
		Map<String, JSONObject> praised = praises.getOrDefault(id, new LinkedHashMap<>());
		int[] comments = commentCounts(id);
		JSONObject o = new JSONObject(true);
		o.put("id", id);
		o.put("userid", p.getString("userid"));
		o.put("userName", p.getString("dearname"));
		o.put("headimg", p.getString("headimg"));
		o.put("filekey", p.getString("filekey"));
		o.put("pushTime", p.getString("push_time"));
		o.put("lbsSrc", p.getString("lbs_src") == null ? "" : p.getString("lbs_src"));
		o.put("lbsDst", p.getString("lbs_dst") == null ? "" : p.getString("lbs_dst"));
		o.put("distance", "");
		o.put("device", p.getString("device"));
		o.put("isopen", 1);
		o.put("clickpraiseNum", praised.size());
		o.put("isClickPraise", praised.containsKey(viewer) ? 1 : 0);
		o.put("usercommentNum", comments[0]);
		o.put("tvcommentNum", comments[1]);
		return o;
	}

	/** A picture as the profile lists it (MyPicsbean). */
	private JSONObject myPicture(JSONObject p, String viewer) {
		JSONObject post = post(p, viewer);
		JSONObject o = new JSONObject(true);
		for (String k : new String[] { "id", "userid", "headimg", "dearname", "device", "filekey", "push_time", "lbs_src", "lbs_dst" }) {
			o.put(k, p.get(k));
		}
		o.put("filekeyUrl", p.getString("filekey"));
		o.put("isopen", 1);
		o.put("clickpraise_num", post.get("clickpraiseNum"));
		o.put("isClickPraise", post.get("isClickPraise"));
		o.put("usercomment_num", post.get("usercommentNum"));
		o.put("tvcomment_num", post.get("tvcommentNum"));
		return o;
	}

	private synchronized Object posts(StubServer.Request r) {
		JSONArray list = new JSONArray();
		for (JSONObject p : page(pictures(null), "push_time", r.get("time"))) {
			list.add(post(p, r.get("userId")));
		}
		return StubServer.ok(list);
	}

	private synchronized Object praise(StubServer.Request r) {
		String img = r.get("imgpushid");
		String user = r.get("userid");
		if (StubServer.accounts().record(user) == null || StubServer.circles().picture(img) == null) {
			return StubServer.fail("图片或用户不存在");
		}
		if (praisers(img).contains(user)) {
			return StubServer.fail("已经赞过了");
		}
		praise(img, user);
		return StubServer.envelope(true, "点赞成功", null, null);
	}

	private synchronized Object unpraise(StubServer.Request r) {
		Map<String, JSONObject> praised = praises.get(r.get("imgpushid"));
		if (praised == null || praised.remove(r.get("userid")) == null) {
			return StubServer.fail("还没有点赞");
		}
		return StubServer.envelope(true, "取消点赞成功", null, null);
	}

	/** Who praised a picture, newest first (PraseBean); isMore pages on from the time cursor. */
	private synchronized Object praisers(StubServer.Request r) {
		String viewer = r.get("userId");
		List<JSONObject> all = new ArrayList<>(praises.getOrDefault(r.get("imgId"), new LinkedHashMap<>()).values());
		java.util.Collections.reverse(all);
		JSONArray list = new JSONArray();
		for (JSONObject p : page(all, "date", "true".equals(r.get("isMore")) ? r.get("time") : null)) {
			JSONObject u = StubServer.accounts().record(p.getString("userid"));
			JSONObject o = new JSONObject(true);
			o.put("id", u.getString("id"));
			o.put("dearname", u.getString("dearname"));
			o.put("headimg", u.getString("headimg"));
			o.put("date", p.getString("date"));
			o.put("hasAttention", viewer != null && StubServer.friends().follows(viewer, u.getString("id")) ? 1 : 0);
			list.add(o);
		}
		return StubServer.ok(list);
	}

	/** Praise others left on the user's pictures, newest first, with the picture. */
	private List<JSONObject> praisesOf(String userId) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject p : pictures(userId)) {
			for (JSONObject z : praises.getOrDefault(p.getString("id"), new LinkedHashMap<>()).values()) {
				if (!z.getString("userid").equals(userId)) {
					JSONObject o = z.clone();
					o.put("picture", p);
					o.put("source", z);
					out.add(o);
				}
			}
		}
		out.sort((a, b) -> b.getString("date").compareTo(a.getString("date")));
		return out;
	}

	/** A praise or comment on a picture of mine as the message lists read it (ZanBean, PingLunBean). */
	private static JSONObject message(JSONObject user, JSONObject picture, String date) {
		JSONObject o = new JSONObject(true);
		o.put("userid", user.getString("id"));
		o.put("username", user.getString("dearname"));
		o.put("dearname", user.getString("dearname"));
		o.put("userheadimg", user.getString("headimg"));
		o.put("headimg", user.getString("headimg"));
		o.put("imgpushId", picture.getString("id"));
		o.put("imgpushid", picture.getString("id"));
		o.put("imgfilekey", picture.getString("filekey"));
		o.put("filekey", picture.getString("filekey"));
		o.put("push_time", picture.getString("push_time"));
		o.put("date", date);
		return o;
	}

	private synchronized Object praisesOfMine(StubServer.Request r) {
		if (StubServer.accounts().record(r.get("userId")) == null) {
			return StubServer.fail("用户不存在");
		}
		JSONArray list = new JSONArray();
		for (JSONObject z : page(praisesOf(r.get("userId")), "date", r.get("time"))) {
			list.add(message(StubServer.accounts().record(z.getString("userid")), z.getJSONObject("picture"), z.getString("date")));
		}
		return StubServer.ok(list);
	}

	private synchronized Object praisesRead(StubServer.Request r) {
		for (JSONObject z : praisesOf(r.get("userId"))) {
			z.getJSONObject("source").put("read", true);
		}
		return StubServer.ok(null);
	}

	private synchronized Object commentsOfMine(StubServer.Request r) {
		String me = r.get("userId");
		if (StubServer.accounts().record(me) == null) {
			return StubServer.fail("用户不存在");
		}
		return StubServer.ok(page(commentsOn(me), "date", r.get("time")));
	}

	/** Comments others left on the user's pictures, newest first, as the message list reads them. */
	private List<JSONObject> commentsOn(String me) {
		List<JSONObject> all = new ArrayList<>();
		for (JSONObject p : pictures(me)) {
			for (JSONObject c : StubServer.circles().comments(p.getString("id"))) {
				if (!me.equals(c.getString("userid"))) {
					all.add(message(StubServer.accounts().record(c.getString("userid")), p, c.getString("date")));
				}
			}
		}
		all.sort((a, b) -> b.getString("date").compareTo(a.getString("date")));
		return all;
	}

	/** A profile: the user and counts; attributes say how the visitor stands to them. */
	private synchronized Object person(StubServer.Request r) {
		String id = r.get("userId");
		String visitor = r.get("visitorId");
		JSONObject u = StubServer.accounts().record(id);
		if (u == null) {
			return StubServer.fail("用户不存在");
		}
		Friends f = StubServer.friends();
		JSONObject o = Accounts.view(u);
		o.put("attentionNum", f.followingCount(id));
		o.put("fansNum", f.fansCount(id));
		JSONObject a = new JSONObject(true);
		a.put("isFriend", f.areFriends(id, visitor) ? 1 : visitor != null && f.requestPending(visitor, id) ? 2 : 3);
		a.put("isAttention", visitor != null && f.follows(visitor, id));
		int notices = 0;
		for (JSONObject n : f.msgNotifys(id)) {
			notices += "0".equals(n.getString("is_read")) ? 1 : 0;
		}
		a.put("notifyCount", notices);
		a.put("clickPraiseCount", unreadPraises(id));
		a.put("commentCount", commentsOn(id).size());
		return StubServer.ok(o, a);
	}

	/**
	 * A user's pictures, newest first, paged by push time; with hasRelationWithMe, the others'
	 * pictures the user praised or commented on instead.
	 */
	private synchronized Object picturesOfUser(StubServer.Request r) {
		String id = r.get("userId");
		if (StubServer.accounts().record(id) == null) {
			return StubServer.fail("用户不存在");
		}
		List<JSONObject> source = new ArrayList<>();
		if ("true".equals(r.get("hasRelationWithMe"))) {
			for (JSONObject p : pictures(null)) {
				boolean commented = false;
				for (JSONObject c : StubServer.circles().comments(p.getString("id"))) {
					commented |= id.equals(c.getString("userid"));
				}
				if (!id.equals(p.getString("userid")) && (commented || praisers(p.getString("id")).contains(id))) {
					source.add(p);
				}
			}
		} else {
			source = pictures(id);
		}
		JSONArray list = new JSONArray();
		for (JSONObject p : page(source, "push_time", r.get("time"))) {
			list.add(myPicture(p, r.get("visitorId")));
		}
		return StubServer.ok(list);
	}

	/** The posts pushed to one of the user's boxes (by the binding's id), newest first. */
	private synchronized Object postsOfBox(StubServer.Request r) {
		String tag = null;
		for (JSONObject b : StubServer.boxes().boxesOf(String.valueOf(r.get("userid")))) {
			if (b.getString("id").equals(r.get("deviceid"))) {
				tag = b.getString("tag");
			}
		}
		if (tag == null) {
			return StubServer.fail("设备不存在");
		}
		List<JSONObject> ofBox = new ArrayList<>();
		for (JSONObject p : pictures(null)) {
			if (tag.equals(p.getString("deviceid"))) {
				ofBox.add(p);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject p : page(ofBox, "push_time", r.get("time"))) {
			list.add(post(p, r.get("userid")));
		}
		return StubServer.ok(list);
	}

	/** Box ids the user already offered to the other user, answered or not. */
	private List<String> offered(String from, String to) {
		List<String> ids = new ArrayList<>();
		for (JSONObject n : StubServer.friends().msgNotifys(to)) {
			if (n.getIntValue("type") == 4 && from.equals(n.getString("send_req_userid")) && n.getIntValue("share_state") != 3) {
				for (String id : n.getString("deviceIds").split(",")) {
					ids.add(id);
				}
			}
		}
		return ids;
	}

	/** The user's boxes not yet offered to the other user; attributes.shareOwnDevice 1 when there are some. */
	private synchronized Object shareable(StubServer.Request r) {
		String me = r.get("userId");
		if (StubServer.accounts().record(me) == null) {
			return StubServer.fail("用户不存在");
		}
		List<String> offered = offered(me, String.valueOf(r.get("toUserId")));
		JSONArray list = new JSONArray();
		for (JSONObject b : StubServer.boxes().boxesOf(me)) {
			if (!offered.contains(b.getString("id"))) {
				list.add(b);
			}
		}
		JSONObject a = new JSONObject(true);
		a.put("shareOwnDevice", list.isEmpty() ? 0 : 1);
		return StubServer.ok(list, a);
	}

	private synchronized Object offerBoxes(StubServer.Request r) {
		String me = r.get("userId");
		String to = r.get("toUserId");
		if (StubServer.accounts().record(me) == null || StubServer.accounts().record(to) == null) {
			return StubServer.fail("用户不存在");
		}
		if (me.equals(to)) {
			return StubServer.fail("不能分享设备给自己");
		}
		return offerBoxes(me, to, String.valueOf(r.get("deviceIds"))) ? StubServer.envelope(true, "分享请求已发送", null, null)
				: StubServer.fail("设备不存在");
	}

	/** A user offers boxes (binding ids, comma separated) to another; false when one is not theirs. */
	public synchronized boolean offerBoxes(String from, String to, String deviceIds) {
		StringBuilder names = new StringBuilder();
		for (String id : deviceIds.split(",")) {
			JSONObject box = null;
			for (JSONObject b : StubServer.boxes().boxesOf(from)) {
				box = b.getString("id").equals(id) ? b : box;
			}
			if (box == null) {
				return false;
			}
			names.append(names.length() > 0 ? "、" : "").append(box.getString("devicename"));
		}
		JSONObject n = StubServer.friends().addNotify(to, from, 4, "想和你共享设备：" + names);
		n.put("deviceIds", deviceIds);
		return true;
	}

	/** The offered boxes are bound to the user who agrees, under the same names. */
	private synchronized Object answerBoxOffer(StubServer.Request r) {
		JSONObject n = StubServer.friends().notify(r.get("notifyId"));
		if (n == null || n.getIntValue("type") != 4) {
			return StubServer.fail("通知不存在");
		}
		if (n.getIntValue("share_state") != 1) {
			return StubServer.fail("该请求已处理");
		}
		boolean agree = "true".equals(r.get("isAgree"));
		n.put("share_state", agree ? 2 : 3);
		if (agree) {
			String to = n.getString("to");
			List<JSONObject> mine = StubServer.boxes().boxesOf(to);
			for (JSONObject b : StubServer.boxes().boxesOf(n.getString("send_req_userid"))) {
				boolean had = false;
				for (JSONObject m : mine) {
					had |= m.getString("tag").equals(b.getString("tag"));
				}
				if (!had && ("," + n.getString("deviceIds") + ",").contains("," + b.getString("id") + ",")) {
					StubServer.boxes().bind(to, b.getString("tag"), b.getString("devicename"));
				}
			}
		}
		return StubServer.envelope(true, agree ? "已同意" : "已拒绝", null, null);
	}

	/** A phone scanned a box's "enginerId:" code: it takes over that box's customer service. */
	private Object engineerLink(StubServer.Request r) {
		String tag = r.get("devicetag");
		if (tag == null || tag.isEmpty() || StubServer.accounts().byPhone(r.get("phone")) == null) {
			return StubServer.fail("绑定失败，请先登录");
		}
		StubServer.boxData().saveCallserve(tag, r.get("phone"));
		return StubServer.envelope(true, "绑定客服成功", null, null);
	}

	@Override
	public synchronized void reset() {
		praises.clear();
	}
}
