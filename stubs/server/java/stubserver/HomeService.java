package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The home-service backend: users' home addresses (with coordinates), the appliances at each
 * address picked from a brand catalogue, the service items per appliance, service orders, and
 * engineers with their positions (nearby engineers within 10 km by great-circle distance) and
 * the orders they took. Each appliance type and brand has a picture (a plain square of its own
 * colour) that the saved appliances keep as breedurl and brandurl. Orders at an address whose
 * owner holds a valid member card are paid with one of the card's visits (see Cards).
 */
public final class HomeService implements StubServer.Area {
	static final int PAGE_SIZE = 10;
	static final double NEARBY_KM = 10;
	static final String PICTURE = "http://tvserver.example:8080/zhiKey/electricalController/picture.do?id=";

	/** Appliance types: id, name, brands, then service types each with its items. */
	private static final Object[][] CATALOGUE = {
			{ 1, "电视", new String[] { "康佳", "乐视", "创维", "小米", "海信", "TCL", "其它" },
					new String[][] { { "安装", "挂墙安装", "座装", "移机" }, { "维修", "无图像", "无声音", "遥控失灵" },
							{ "调试", "网络设置", "应用安装" } } },
			{ 2, "空调", new String[] { "格力", "美的", "海尔", "其它" },
					new String[][] { { "安装", "新机安装", "移机" }, { "维修", "不制冷", "漏水" }, { "清洗", "深度清洗" } } },
			{ 3, "冰箱", new String[] { "海尔", "美的", "西门子", "其它" },
					new String[][] { { "维修", "不制冷", "噪音大" } } },
			{ 4, "洗衣机", new String[] { "海尔", "小天鹅", "其它" },
					new String[][] { { "安装", "新机安装" }, { "维修", "不脱水", "漏水" }, { "清洗", "内筒清洗" } } } };

	private final Map<String, JSONObject> addresses = new LinkedHashMap<>();
	private final Map<String, List<JSONObject>> devices = new LinkedHashMap<>();
	private final List<JSONObject> orders = new ArrayList<>();
	private final Map<String, JSONObject> engineers = new LinkedHashMap<>();
	private int nextId;

	HomeService() {
		StubServer.route("addressAndElecController/getAddressListOfMine.do", this::addressList);
		StubServer.route("addressAndElecController/saveAddress.do", this::saveAddress);
		StubServer.route("addressAndElecController/getElecListOfMyHouse.do", this::elecList);
		StubServer.route("electricalController/allBreed.do", r -> StubServer.ok(allBreed()));
		StubServer.route("electricalController/saveBreed.do", this::saveBreed);
		StubServer.route("electricalController/serviceType.do", this::serviceType);
		StubServer.route("electricalController/picture.do", HomeService::picture);
		StubServer.route("orderController/saveOrder.do", this::saveOrder);
		StubServer.route("personController/getOrdersOfMine.do", this::ordersOfMine);
		StubServer.route("personController/getRelationEngineers.do", this::relationEngineers);
		StubServer.route("commonEngController/getTenKmEngineersFormYourHouse.do", this::nearby);
		StubServer.route("commonEngController/getEngInfoAndOrdersById.do", this::finishedOrders);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ---- seeding and reading, for tests

	/** Adds a home address of a user, as the address screen does; returns its id. */
	public synchronized String addAddress(String userId, String address, double latitude, double longitude) {
		JSONObject a = new JSONObject(true);
		a.put("id", String.valueOf(++nextId));
		a.put("userid", userId);
		a.put("address", address);
		a.put("latitude", String.valueOf(latitude));
		a.put("longitude", String.valueOf(longitude));
		a.put("createdate", now());
		addresses.put(a.getString("id"), a);
		devices.put(a.getString("id"), new ArrayList<>());
		return a.getString("id");
	}

	/** Adds an engineer with stars and a head picture at a position; returns the engineer's id. */
	public synchronized String addEngineer(String name, String phone, String skill, String stars, String headImg,
			double latitude, double longitude) {
		JSONObject e = new JSONObject(true);
		e.put("engId", "e" + (++nextId));
		e.put("name", name);
		e.put("phone", phone);
		e.put("skill", skill);
		e.put("headImg", headImg);
		e.put("stars", stars);
		e.put("latitude", latitude);
		e.put("longitude", longitude);
		engineers.put(e.getString("engId"), e);
		return e.getString("engId");
	}

	/** An engineer takes an order. */
	public synchronized void assign(String orderId, String engId) {
		JSONObject o = order(orderId);
		o.put("engId", engId);
		o.put("orderState", 1);
	}

	/** The engineer finished the order. */
	public synchronized void finish(String orderId) {
		order(orderId).put("orderState", 3);
	}

	/** A user's orders, newest first. */
	public synchronized List<JSONObject> orders(String userId) {
		List<JSONObject> list = new ArrayList<>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			if (orders.get(i).getString("userId").equals(userId)) {
				list.add(orders.get(i));
			}
		}
		return list;
	}

	/** Places an order as the order screens do; returns the order, or a failure message. */
	public synchronized Object placeOrder(String userId, String addressId, String phone, String orderInfo, int repair) {
		JSONObject a = addresses.get(addressId);
		if (a == null || !a.getString("userid").equals(userId)) {
			return "请先添加家庭地址";
		}
		if (orderInfo == null || orderInfo.trim().isEmpty()) {
			return "请选择服务项目";
		}
		if (phone == null || phone.trim().isEmpty()) {
			return "请填写联系电话";
		}
		JSONObject o = new JSONObject(true);
		o.put("orderId", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%03d", ++nextId % 1000));
		o.put("userId", userId);
		o.put("addressId", addressId);
		o.put("homeAddress", a.getString("address"));
		o.put("phone", phone);
		o.put("orderInfo", orderInfo.trim());
		o.put("orderTime", now());
		o.put("orderState", 0);
		o.put("repair", repair);
		String cardSer = StubServer.cards().useVisit(userId);
		o.put("isUseCardPay", cardSer != null ? 1 : 0);
		o.put("cardServiceFeeIsPay", 0);
		o.put("cardSer", cardSer);
		orders.add(o);
		return o;
	}

	public synchronized JSONObject address(String id) {
		return id == null ? null : addresses.get(id);
	}

	/** Orders paid with a card's visits, newest first. */
	synchronized List<JSONObject> ordersPaidBy(String cardSer) {
		List<JSONObject> list = new ArrayList<>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			if (cardSer.equals(orders.get(i).getString("cardSer"))) {
				list.add(orders.get(i));
			}
		}
		return list;
	}

	private JSONObject order(String orderId) {
		for (JSONObject o : orders) {
			if (o.getString("orderId").equals(orderId)) {
				return o;
			}
		}
		throw new IllegalArgumentException("no order " + orderId);
	}

	// ---- addresses and appliances

	private synchronized Object addressList(StubServer.Request r) {
		JSONArray list = new JSONArray();
		for (JSONObject a : addresses.values()) {
			if (a.getString("userid").equals(r.arg("userId"))) {
				list.add(a);
			}
		}
		return StubServer.ok(list);
	}

	private synchronized Object saveAddress(StubServer.Request r) {
		String userId = r.arg("userId");
		if (StubServer.accounts().record(userId) == null) {
			return StubServer.fail("请先登录");
		}
		String address = r.arg("address");
		if (address == null || address.trim().isEmpty()) {
			return StubServer.fail("请输入详细地址");
		}
		double lat, lng;
		try {
			lat = Double.parseDouble(r.arg("latitude"));
			lng = Double.parseDouble(r.arg("longitude"));
		} catch (RuntimeException e) {
			return StubServer.fail("位置不正确");
		}
		return StubServer.ok(addresses.get(addAddress(userId, address.trim(), lat, lng)));
	}

	private synchronized Object elecList(StubServer.Request r) {
		List<JSONObject> list = devices.get(r.arg("addressId"));
		return list == null ? StubServer.fail("请先添加家庭地址") : StubServer.ok(list);
	}

	private static JSONArray allBreed() {
		JSONArray list = new JSONArray();
		for (Object[] type : CATALOGUE) {
			JSONObject t = new JSONObject(true);
			t.put("breed", String.valueOf(type[0]));
			t.put("elecname", type[1]);
			JSONArray classify = new JSONArray();
			String[] brands = (String[]) type[2];
			for (int i = 0; i < brands.length; i++) {
				JSONObject tag = new JSONObject(true);
				tag.put("id", String.valueOf((Integer) type[0] * 100 + i));
				tag.put("breedname", brands[i]);
				classify.add(tag);
			}
			t.put("classify", classify);
			list.add(t);
		}
		return list;
	}

	/** The catalogue type of a brand tag id ("101" is the 电视 type's second brand), or null. */
	private static Object[] typeOf(String tagId) {
		try {
			int id = Integer.parseInt(tagId.trim());
			for (Object[] type : CATALOGUE) {
				if ((Integer) type[0] == id / 100 && id % 100 < ((String[]) type[2]).length) {
					return type;
				}
			}
		} catch (RuntimeException e) {
			// not a brand id
		}
		return null;
	}

	private synchronized Object saveBreed(StubServer.Request r) {
		Object saved = addDevices(r.arg("addressid"), (r.arg("eleids") == null ? "" : r.arg("eleids")).split(","));
		return saved instanceof String ? StubServer.fail((String) saved) : StubServer.ok(saved);
	}

	/** Adds appliances of the given brand ids to an address; returns its appliances, or a failure message. */
	public synchronized Object addDevices(String addressId, String... brandIds) {
		List<JSONObject> list = addressId == null ? null : devices.get(addressId);
		if (list == null) {
			return "请先添加家庭地址";
		}
		List<String> ids = new ArrayList<>();
		for (String id : brandIds) {
			if (!id.trim().isEmpty()) {
				if (typeOf(id) == null) {
					return "没有这个品牌：" + id;
				}
				ids.add(id.trim());
			}
		}
		if (ids.isEmpty()) {
			return "请选择电器品牌";
		}
		for (String id : ids) {
			Object[] type = typeOf(id);
			String brand = ((String[]) type[2])[Integer.parseInt(id) % 100];
			JSONObject d = new JSONObject(true);
			d.put("id", String.valueOf(++nextId));
			d.put("breed", id);
			d.put("brand", brand);
			d.put("breedname", brand);
			d.put("elecname", type[1]);
			d.put("elcDeviceId", String.valueOf(type[0]));
			d.put("model", "");
			d.put("brandurl", PICTURE + id);
			d.put("breedurl", PICTURE + type[0]);
			d.put("isAuth", 0);
			d.put("isProtect", 0);
			list.add(d);
		}
		return list;
	}

	/** The picture of a type ("1") or brand ("101") id: a plain square of a colour of its own. */
	private static Object picture(StubServer.Request r) throws IOException {
		String id = r.get("id");
		boolean isType = false;
		for (Object[] type : CATALOGUE) {
			isType |= String.valueOf(type[0]).equals(id);
		}
		if (!isType && (id == null || typeOf(id) == null)) {
			return null;
		}
		BufferedImage square = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB(Integer.parseInt(id) * 0.618f % 1, 0.6f, 0.85f);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				square.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(square, "png", png);
		return new StubServer.Raw(png.toByteArray(), "image/png");
	}

	private Object serviceType(StubServer.Request r) {
		Object[] type = r.arg("breed") == null ? null : typeOf(r.arg("breed"));
		if (type == null) {
			return StubServer.fail("没有这个电器");
		}
		JSONArray list = new JSONArray();
		String[][] services = (String[][]) type[3];
		for (int s = 0; s < services.length; s++) {
			JSONObject t = new JSONObject(true);
			t.put("installtype", services[s][0]);
			JSONArray classify = new JSONArray();
			for (int i = 1; i < services[s].length; i++) {
				JSONObject tag = new JSONObject(true);
				tag.put("id", String.valueOf(((Integer) type[0] * 10 + s) * 10 + i));
				tag.put("repair", services[s][i]);
				classify.add(tag);
			}
			t.put("classify", classify);
			list.add(t);
		}
		return StubServer.ok(list);
	}

	// ---- orders

	private synchronized Object saveOrder(StubServer.Request r) {
		int repair = "0".equals(r.arg("repair")) ? 0 : 1;
		Object o = placeOrder(r.arg("userId"), r.arg("addressId"), r.arg("phone"), r.arg("orderInfo"), repair);
		return o instanceof String ? StubServer.fail((String) o) : StubServer.ok(o);
	}

	private synchronized Object ordersOfMine(StubServer.Request r) {
		int page;
		try {
			page = Math.max(1, Integer.parseInt(r.arg("pageNum")));
		} catch (RuntimeException e) {
			page = 1;
		}
		List<JSONObject> mine = orders(r.arg("userId") == null ? "" : r.arg("userId"));
		int from = Math.min(mine.size(), (page - 1) * PAGE_SIZE);
		return StubServer.ok(new JSONArray(new ArrayList<Object>(mine.subList(from, Math.min(mine.size(), from + PAGE_SIZE)))));
	}

	private synchronized Object relationEngineers(StubServer.Request r) {
		JSONArray list = new JSONArray();
		List<String> seen = new ArrayList<>();
		for (JSONObject o : orders(r.arg("userId") == null ? "" : r.arg("userId"))) {
			String engId = o.getString("engId");
			if (engId != null && !seen.contains(engId)) {
				seen.add(engId);
				JSONObject e = engineers.get(engId);
				JSONObject v = new JSONObject(true);
				v.put("name", e.getString("name"));
				v.put("phone", e.getString("phone"));
				v.put("skill", e.getString("skill"));
				v.put("headimg", e.getString("headImg"));
				list.add(v);
			}
		}
		return StubServer.ok(list);
	}

	// ---- engineers (tvkf envelope)

	/** Great-circle distance in km. */
	static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371.0 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	private synchronized Object nearby(StubServer.Request r) {
		double lat, lng;
		try {
			lat = Double.parseDouble(r.arg("latitude"));
			lng = Double.parseDouble(r.arg("longitude"));
		} catch (RuntimeException e) {
			return StubServer.data(false, null);
		}
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject e : engineers.values()) {
			double km = distanceKm(lat, lng, e.getDoubleValue("latitude"), e.getDoubleValue("longitude"));
			if (km <= NEARBY_KM) {
				JSONObject v = new JSONObject(true);
				v.put("engId", e.getString("engId"));
				v.put("name", e.getString("name"));
				v.put("phone", e.getString("phone"));
				v.put("distance", String.format("%.1f", km));
				v.put("stars", e.getString("stars"));
				v.put("headImg", e.getString("headImg"));
				v.put("km", km);
				found.add(v);
			}
		}
		found.sort((a, b) -> Double.compare(a.getDoubleValue("km"), b.getDoubleValue("km")));
		for (JSONObject v : found) {
			v.remove("km");
		}
		return StubServer.data(true, found);
	}

	private synchronized Object finishedOrders(StubServer.Request r) {
		String engId = r.arg("engId");
		if (engId == null || !engineers.containsKey(engId)) {
			return StubServer.data(false, null);
		}
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (JSONObject o : orders) {
			if (engId.equals(o.getString("engId")) && o.getIntValue("orderState") == 3) {
				String classify = o.getIntValue("repair") == 0 ? "安装" : "维修";
				counts.merge(classify, 1, Integer::sum);
			}
		}
		JSONArray list = new JSONArray();
		for (Map.Entry<String, Integer> c : counts.entrySet()) {
			JSONObject v = new JSONObject(true);
			v.put("classify", c.getKey());
			v.put("count", c.getValue());
			list.add(v);
		}
		return StubServer.data(true, list);
	}

	@Override
	public synchronized void reset() {
		addresses.clear();
		devices.clear();
		orders.clear();
		engineers.clear();
		nextId = 0;
	}
}
