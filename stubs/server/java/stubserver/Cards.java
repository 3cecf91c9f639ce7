package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Member (service) cards: a stock of card numbers per type, some handed to a salesman; a card
 * order gets a WeChat prepay id and stays unpaid (the pay service is not rebuilt); a sold card
 * belongs to its buyer for a year with a number of free visits, and each order the buyer places
 * uses one (HomeService).
 */
public final class Cards implements StubServer.Area {
	static final int[] PRICES = { 300, 600, 960, 1680 };
	static final int[] VISITS = { 3, 12, 10, 20 };

	private final Map<String, JSONObject> cards = new LinkedHashMap<>();
	private final List<JSONObject> cardOrders = new ArrayList<>();
	private final Random random = new Random();
	private int nextSer;

	Cards() {
		StubServer.route("cardController/getAllTypeOfCardsBuyTimes.do", this::buyTimes);
		StubServer.route("cardController/getNoSalesManOfRandomCard.do", this::randomCard);
		StubServer.route("cardController/getSaleManPhoneByCardSer.do", this::saleManPhone);
		StubServer.route("cardController/checkPhoneIsExist.do", this::phoneExists);
		StubServer.route("cardController/unifiedTvKeyCardOrder.do", this::order);
		StubServer.route("cardController/getCardOfAddress.do", this::cardOfAddress);
	}

	// ---- seeding and reading, for tests

	/** Puts a card of a type into stock, handed to a salesman (null for none); returns its number. */
	public synchronized String addCard(int cardType, String saleManPhone) {
		JSONObject c = new JSONObject(true);
		c.put("id", String.valueOf(nextSer + 1));
		c.put("cardSer", String.format("%d%09d", cardType + 1, ++nextSer));
		c.put("cardPwd", String.format("%06d", random.nextInt(1000000)));
		c.put("cardType", cardType);
		c.put("cardCash", String.valueOf(PRICES[cardType]));
		c.put("periodOfValidity", "1年");
		c.put("totalNum", String.valueOf(VISITS[cardType]));
		c.put("surplusNum", String.valueOf(VISITS[cardType]));
		c.put("warrantyExtensionNum", cardType < 2 ? 1 : 0);
		c.put("saleManPhone", saleManPhone);
		c.put("userId", null);
		c.put("isActive", "0");
		c.put("activeTime", null);
		c.put("deadlineTime", null);
		cards.put(c.getString("cardSer"), c);
		return c.getString("cardSer");
	}

	/** The card is paid for: it belongs to the user for a year from now. */
	public synchronized void sell(String cardSer, String userId) {
		JSONObject c = cards.get(cardSer);
		Calendar deadline = Calendar.getInstance();
		deadline.add(Calendar.YEAR, 1);
		c.put("userId", userId);
		c.put("isActive", "1");
		c.put("activeTime", HomeService.now());
		c.put("deadlineTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(deadline.getTime()));
	}

	public synchronized JSONObject card(String cardSer) {
		return cards.get(cardSer);
	}

	/** The card orders placed so far, oldest first. */
	public synchronized List<JSONObject> cardOrders() {
		return new ArrayList<>(cardOrders);
	}

	/** Uses one visit of the user's newest valid card; returns its number, or null without one. */
	synchronized String useVisit(String userId) {
		JSONObject c = validCard(userId);
		if (c == null) {
			return null;
		}
		c.put("surplusNum", String.valueOf(c.getIntValue("surplusNum") - 1));
		return c.getString("cardSer");
	}

	private JSONObject validCard(String userId) {
		JSONObject found = null;
		String now = HomeService.now();
		for (JSONObject c : cards.values()) {
			if (userId != null && userId.equals(c.getString("userId")) && c.getIntValue("surplusNum") > 0
					&& c.getString("deadlineTime").compareTo(now) > 0) {
				found = c;
			}
		}
		return found;
	}

	private static int type(String cardType) {
		try {
			int t = Integer.parseInt(cardType);
			return t >= 0 && t < PRICES.length ? t : -1;
		} catch (RuntimeException e) {
			return -1;
		}
	}

	// ---- routes

	private synchronized Object buyTimes(StubServer.Request r) {
		JSONObject counts = new JSONObject(true);
		for (int t = 0; t < PRICES.length; t++) {
			counts.put(String.valueOf(t), 0);
		}
		for (JSONObject c : cards.values()) {
			if (c.getString("userId") != null) {
				String t = c.getString("cardType");
				counts.put(t, counts.getIntValue(t) + 1);
			}
		}
		return StubServer.ok(counts);
	}

	private synchronized Object randomCard(StubServer.Request r) {
		int t = type(r.arg("cardType"));
		if (t < 0) {
			return StubServer.fail("没有这种卡");
		}
		List<JSONObject> free = new ArrayList<>();
		for (JSONObject c : cards.values()) {
			if (c.getIntValue("cardType") == t && c.getString("saleManPhone") == null && c.getString("userId") == null) {
				free.add(c);
			}
		}
		JSONObject c = free.isEmpty() ? cards.get(addCard(t, null)) : free.get(random.nextInt(free.size()));
		return StubServer.ok(c);
	}

	/** The phone of the salesman a card of the type was handed to, null for a card handed to none. */
	private synchronized Object saleManPhone(StubServer.Request r) {
		JSONObject c = r.arg("cardSer") == null ? null : cards.get(r.arg("cardSer"));
		if (c == null || c.getIntValue("cardType") != type(r.arg("cardType"))) {
			return StubServer.fail("卡号不存在");
		}
		return StubServer.ok(c.getString("saleManPhone"));
	}

	private Object phoneExists(StubServer.Request r) {
		return StubServer.accounts().byPhone(r.arg("phone")) != null ? StubServer.ok(null) : StubServer.fail("邀请人不存在");
	}

	private synchronized Object order(StubServer.Request r) {
		JSONObject buyer = StubServer.accounts().byPhone(r.arg("phone"));
		int t = type(r.arg("cardType"));
		JSONObject c = r.arg("cardSer") == null ? null : cards.get(r.arg("cardSer"));
		if (buyer == null) {
			return StubServer.fail("请先登录");
		}
		if (t < 0 || !String.valueOf(PRICES[t]).equals(r.arg("totalFee"))) {
			return StubServer.fail("金额不正确");
		}
		if (c == null || c.getIntValue("cardType") != t) {
			return StubServer.fail("卡号不存在");
		}
		if (c.getString("userId") != null) {
			return StubServer.fail("该卡已售出");
		}
		String saleMan = c.getString("saleManPhone") != null ? c.getString("saleManPhone") : r.arg("saleManPhone");
		JSONObject o = new JSONObject(true);
		// The prepay id is made up here from a random UUID with a "wx" prefix rather than issued
		// by WeChat Pay's unified order API, so WeChat Pay does not know it and no payment made
		// with it can complete.
		o.put("prepay_id", "wx" + UUID.randomUUID().toString().replace("-", ""));
		o.put("cardSer", c.getString("cardSer"));
		o.put("userId", buyer.getString("id"));
		o.put("totalFee", PRICES[t]);
		o.put("saleManPhone", saleMan == null || saleMan.isEmpty() ? null : saleMan);
		o.put("paid", false);
		cardOrders.add(o);
		JSONObject pay = new JSONObject(true);
		pay.put("prepay_id", o.getString("prepay_id"));
		return StubServer.ok(pay);
	}

	/** The newest valid card of the address's owner first, then the orders it paid, newest first. */
	private Object cardOfAddress(StubServer.Request r) {
		JSONObject address = StubServer.homeService().address(r.arg("addressId"));
		if (address == null) {
			return StubServer.fail("请先添加家庭地址");
		}
		JSONObject c;
		synchronized (this) {
			c = validCard(address.getString("userid"));
			c = c == null ? null : (JSONObject) c.clone();
		}
		JSONArray list = new JSONArray();
		if (c != null) {
			JSONObject head = new JSONObject(true);
			head.put("card", c);
			list.add(head);
			for (JSONObject o : StubServer.homeService().ordersPaidBy(c.getString("cardSer"))) {
				JSONObject his = new JSONObject(true);
				his.put("card", c);
				his.put("orderId", o.getString("orderId"));
				his.put("consumptionDate", o.getString("orderTime"));
				list.add(his);
			}
		}
		return StubServer.ok(list);
	}

	@Override
	public synchronized void reset() {
		cards.clear();
		cardOrders.clear();
		nextSer = 0;
	}
}
