/*
 * Robolectric tests of the Service tab and the screens it opens: home addresses, appliance tiles,
 * brand tags, service orders, nearby engineers and member cards. loggedIn stores a user both in
 * the stub server and in the local database and places the app at a fixed point. homeAddress adds
 * an address at that same point and writes it to the "userinfo" preferences that the tab reads.
 * The remaining helpers read and tap the appliance grid and the tag lists. Engineer distances,
 * order rows and card prices are all checked against data seeded through StubServer before the tab
 * opens.
 */
package com.dralenia.tvclient.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.beans.Account;
import com.dralenia.tvclient.ui.act.AddNewDevicesAct;
import com.dralenia.tvclient.ui.act.BuyCardDetailActivity;
import com.dralenia.tvclient.ui.act.CardListAct;
import com.dralenia.tvclient.ui.act.MainAct;
import com.dralenia.tvclient.ui.act.MyCardsAct;
import com.dralenia.tvclient.ui.act.TopUpActivity;
import com.dralenia.tvclient.ui.act.TvDevicesAct;
import com.dralenia.tvclient.ui.act.account.ConfirmOrderForm;
import com.dralenia.tvclient.ui.act.account.MyOrderActivity;
import com.dralenia.tvclient.ui.act.account.NewOrderActivity;
import com.dralenia.tvclient.ui.act.account.OrderDetailActivity;
import com.dralenia.tvclient.ui.dialog.BreedNameDialog;
import com.dralenia.tvclient.ui.dialog.EngineInfosDialog;
import com.dralenia.tvclient.widget.tagview.TagListView;
import com.dralenia.tvsdk.DbUtils;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshGridView;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.IntStream;

import stubserver.Cards;
import stubserver.HomeService;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceFragmentTest extends AppHarness {
	/**
	 * The same phone is used for the account and for every order the tests place, so the app's
	 * lists match them.
	 */
	public static final String PHONE = "13800000001";

	/** A stored, logged-in user at Beijing's centre; returns the user id. */
	public static String loggedIn() throws Exception {
		// The stub server gives the user its id, and the local Account and the application's user
		// id reuse it. Both must agree for the app's requests to be answered.
		String id = StubServer.accounts().addUser(PHONE, "secret1", "老王");
		Account account = new Account();
		account.setId(id);
		account.setPhone(PHONE);
		DbUtils.create(TvClientApplication.mInstance).save(account);
		TvClientApplication.mInstance.setUserId(id);
		// Engineers in the tests are placed by latitude offsets from this point.
		TvClientApplication.mInstance.latitude = 39.9;
		TvClientApplication.mInstance.longitude = 116.4;
		return id;
	}

	/** A user's chosen home address with appliances of the given brand ids; returns its id. */
	public static String homeAddress(String userId, String address, String... brandIds) {
		// The address sits on the user's own location, so engineer distances are measured from it.
		String addressId = StubServer.homeService().addAddress(userId, address, 39.9, 116.4);
		if (brandIds.length > 0) {
			StubServer.homeService().addDevices(addressId, brandIds);
		}
		// commit writes the preferences before returning, so the tab finds the address as soon as
		// it opens.
		TvClientApplication.mInstance.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
				.putString("addressId", addressId).putString("address", address).commit();
		return addressId;
	}

	/** Starts the app and opens the Service tab. */
	static MainAct serviceTab() throws Exception {
		launch();
		MainAct main = next(MainAct.class);
		click(main, R.id.main_tab_service);
		return main;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static GridView grid(Activity main) {
		return ((PullToRefreshGridView) main.findViewById(R.id.my_home_device_gv)).getRefreshableView();
	}

	/** The tile names after the header row (three cells). */
	static String tiles(Activity main) {
		GridView grid = grid(main);
		StringBuilder sb = new StringBuilder();
		// Positions 0 to 2 are the header cells, so the appliance tiles start at 3.
		for (int i = 3; i < grid.getAdapter().getCount(); i++) {
			sb.append(text(grid.getAdapter().getView(i, null, grid), R.id.device_type_tv)).append(' ');
		}
		return sb.toString().trim();
	}

	/** The middle pixel of the type picture that the grid shows on a tile. */
	static int typePixel(Activity main, int position) {
		// middlePixel reads the tile's picture at its centre. The tile must be laid out, since it
		// is taken from the grid's children.
		return middlePixel((ImageView) grid(main).getChildAt(position).findViewById(R.id.device_type_img));
	}

	static void tapTile(Activity main, int position) {
		GridView grid = grid(main);
		// The clicked view is built through the adapter, so a tile that is not laid out can still
		// be tapped.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
	}

	static ListView pullList(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** Taps the named tag in a row of a tag list. */
	static void tapTag(ListView list, int position, String name) {
		// The row is rebuilt from the adapter, so the tag click must change the adapter's data for
		// a later getView to show the choice.
		TagListView tags = (TagListView) list.getAdapter().getView(position, null, list).findViewById(R.id.tag_list);
		// Every child whose text matches is clicked, not only the first one.
		for (int i = 0; i < tags.getChildCount(); i++) {
			if (name.equals(((TextView) tags.getChildAt(i)).getText().toString())) {
				tags.getChildAt(i).performClick();
			}
		}
	}

	@Test
	public void addHomeAddressChooseItAndTheTabShowsItsAppliances() throws Exception {
		loggedIn();
		MainAct main = serviceTab();
		// The add-address icon shows only while the user has no home address.
		assertEquals(View.VISIBLE, main.findViewById(R.id.servicef_headview_ivAddAddress).getVisibility());
		click(main, R.id.servicef_headview_ivAddAddress);
		NewOrderActivity addresses = next(NewOrderActivity.class);
		type(addresses, R.id.neworder_edtAddress, "和平路2号");
		click(addresses, R.id.neworder_tvAdd);
		ListView list = (ListView) addresses.findViewById(R.id.neworder_listv);
		waitFor("the new address", () -> list.getAdapter().getCount() == 1);
		// Choosing an address closes the screen and stores its id in the preferences, which is
		// where the test reads it next.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(addresses.isFinishing());
		String addressId = main.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("addressId", "");
		assertEquals("和平路2号", StubServer.homeService().address(addressId).getString("address"));
		// Appliances are added on the server before the result comes back, so the tab's reload
		// finds them.
		StubServer.homeService().addDevices(addressId, "100");
		// The result goes to the main screen's started intent, which makes the tab reload: one
		// appliance tile plus the add tile.
		shadowOf(main).receiveResult(addresses.getIntent(), Activity.RESULT_OK, null);
		waitFor("the appliances", () -> "电视 添加".equals(tiles(main)));
		// Once an address exists, the add-address icon gives way to the appliance label.
		assertEquals(View.GONE, main.findViewById(R.id.servicef_headview_ivAddAddress).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.my_home_device_tv).getVisibility());
	}

	@Test
	public void ordersAndCardsNeedAHomeAddressFirst() throws Exception {
		loggedIn();
		MainAct main = serviceTab();
		click(main, R.id.my_order_layout);
		assertEquals("请先添加家庭地址", ShadowToast.getTextOfLatestToast());
		click(main, R.id.my_card_layout);
		// Without an address the card row starts no screen, and the tab shows no tiles.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("", tiles(main));
	}

	@Test
	public void addAppliancesFromBrandTagsAndTheTabShowsThem() throws Exception {
		homeAddress(loggedIn(), "幸福路1号");
		MainAct main = serviceTab();
		// With an address but no appliances, only the add tile follows the header.
		waitFor("the add tile", () -> "添加".equals(tiles(main)));
		tapTile(main, 3);
		AddNewDevicesAct add = next(AddNewDevicesAct.class);
		ListView list = pullList(add, R.id.add_new_devices_list);
		waitFor("the brand tags", () -> list.getAdapter().getCount() == 5);
		// Two brands are ticked in two different rows.
		tapTag(list, 1, "创维");
		tapTag(list, 2, "格力");
		// The selected-tags text is the exact format the test expects, including its two trailing
		// spaces.
		assertEquals("格力  ", text(list.getAdapter().getView(2, null, list), R.id.selected_tags_tv));
		click(add, R.id.tv_right_title);
		waitFor("the save", add::isFinishing);
		// The tab reloads even on a cancelled result.
		shadowOf(main).receiveResult(add.getIntent(), Activity.RESULT_CANCELED, null);
		waitFor("the new appliances", () -> "电视 空调 添加".equals(tiles(main)));
		// The three tiles, the two appliances and the add tile, must show three different
		// pictures. This waits until their centre pixels all differ.
		waitFor("each tile's own picture", () -> IntStream.of(3, 4, 5).map(i -> typePixel(main, i)).distinct().count() == 3);
	}

	/** The tags ticked and the brand typed under 其它 stay in their own appliance's row. */
	@Test
	public void eachApplianceRowKeepsItsOwnTagsAndTypedBrand() throws Exception {
		homeAddress(loggedIn(), "幸福路1号");
		MainAct main = serviceTab();
		waitFor("the add tile", () -> "添加".equals(tiles(main)));
		tapTile(main, 3);
		ListView list = pullList(next(AddNewDevicesAct.class), R.id.add_new_devices_list);
		waitFor("the brand tags", () -> list.getAdapter().getCount() == 5);
		tapTag(list, 1, "创维");
		tapTag(list, 2, "其它");
		// Choosing "其它" opens a dialog for typing a brand.
		BreedNameDialog brand = (BreedNameDialog) ShadowDialog.getLatestDialog();
		brand.breed_name_edit.setText("大金");
		brand.findViewById(R.id.confirm_input).performClick();
		// The typed brand becomes the whole selection of row 2.
		assertEquals("大金", text(list.getAdapter().getView(2, null, list), R.id.selected_tags_tv).trim());
		tapTag(list, 1, "乐视");
		// A second tag in row 1 joins the first one without touching row 2. The later tag is
		// listed first.
		assertEquals("乐视 创维", text(list.getAdapter().getView(1, null, list), R.id.selected_tags_tv).trim());
	}

	@Test
	public void orderServiceItemsThenSeeTheOrderInMyOrdersAndItsDetail() throws Exception {
		String uid = loggedIn();
		homeAddress(uid, "幸福路1号", "100");
		MainAct main = serviceTab();
		waitFor("the appliance", () -> "电视 添加".equals(tiles(main)));
		tapTile(main, 3);
		TvDevicesAct items = next(TvDevicesAct.class);
		ListView list = pullList(items, R.id.add_new_devices_list);
		// The appliance tile opens its service items. The list has four positions, and tags are
		// taken from rows 1 and 2.
		waitFor("the service items", () -> list.getAdapter().getCount() == 4);
		tapTag(list, 1, "挂墙安装");
		tapTag(list, 2, "无图像");
		click(items, R.id.select_problem_tvConfirm);
		ConfirmOrderForm confirm = next(ConfirmOrderForm.class);
		// Each chosen item is listed as the appliance, its kind and the item.
		assertEquals("电视 安装 挂墙安装 电视 维修 无图像", text(confirm, R.id.confirmorder_tvItems).trim());
		click(confirm, R.id.confirmorder_tvConfirm);
		// Confirming the order closes the confirm screen and the item picker behind it.
		waitFor("the order, closing both screens", () -> confirm.isFinishing() && items.isFinishing());
		JSONObject order = StubServer.homeService().orders(uid).get(0);
		assertEquals("幸福路1号", order.getString("homeAddress"));
		// The stored order carries the chosen address and a repair value of 0.
		assertEquals(0, order.getIntValue("repair"));

		click(main, R.id.my_order_layout);
		MyOrderActivity orders = next(MyOrderActivity.class);
		ListView ol = pullList(orders, R.id.myorder_listv);
		// Two list positions for one order: the order is at position 1.
		waitFor("my order", () -> ol.getAdapter().getCount() == 2);
		ol.performItemClick(ol.getAdapter().getView(1, null, ol), 1, 0);
		OrderDetailActivity detail = next(OrderDetailActivity.class);
		assertEquals("订单号：" + order.getString("orderId"), text(detail, R.id.orderdetail_tvOrderId));
		// A new order is unassigned and its visit fee unpaid.
		assertEquals("待分配", text(detail, R.id.orderdetail_tvState));
		assertEquals("未支付上门费", text(detail, R.id.orderdetail_tvPayWay));
	}

	@Test
	public void nearbyEngineersShowFiveHeadsNearestFirstAndOneOpensItsFinishedOrders() throws Exception {
		HomeService hs = StubServer.homeService();
		String first = null;
		// Engineer i sits 0.005 × i degrees north of the user, roughly 0.56 km per step, so
		// engineer 1 is nearest. The loop runs from 6 down to 1, which leaves first holding
		// engineer 1's id, and star level i gives engineer 1 a star level of 1.
		for (int i = 6; i >= 1; i--) {
			first = hs.addEngineer("工程师" + i, "1390000000" + i, "电视", String.valueOf(i), "", 39.9 + i * 0.005, 116.4);
		}
		String uid = loggedIn();
		String addressId = homeAddress(uid, "幸福路1号");
		JSONObject done = (JSONObject) hs.placeOrder(uid, addressId, PHONE, "电视 安装 挂墙安装", 0);
		// Engineer 1 gets one finished install and one repair that is assigned but not finished.
		// Only the finished one counts on the card.
		hs.assign(done.getString("orderId"), first);
		hs.finish(done.getString("orderId"));
		hs.assign(((JSONObject) hs.placeOrder(uid, addressId, PHONE, "电视 维修 无图像", 1)).getString("orderId"), first);

		MainAct main = serviceTab();
		// Six engineers are in range but only five heads show, nearest first, so engineer 6 is
		// left out.
		waitFor("five heads", () -> main.findViewById(R.id.head_layout5).getVisibility() == View.VISIBLE);
		assertEquals("工程师1", text(main, R.id.user_nametv1));
		assertEquals("工程师5", text(main, R.id.user_nametv5));
		click(main, R.id.head_layout1);
		waitFor("the engineer's card", () -> ShadowDialog.getLatestDialog() instanceof EngineInfosDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog card = ShadowDialog.getLatestDialog();
		assertEquals("工程师1", text(card.findViewById(android.R.id.content), R.id.engine_info_tvName));
		assertEquals("星级：1", text(card.findViewById(android.R.id.content), R.id.engine_info_tvStars));
		// The call button is hidden on this card.
		assertEquals(View.GONE, card.findViewById(R.id.engine_info_tvCall).getVisibility());
		ListView finished = (ListView) card.findViewById(R.id.engine_info_listv);
		assertEquals(1, finished.getAdapter().getCount());
		View row = finished.getAdapter().getView(0, null, finished);
		assertEquals("安装", text(row, R.id.classify_tv));
		assertEquals("1单", text(row, R.id.classify_count_tv));
	}

	@Test
	public void engineersFartherThanTenKilometresAreNotShown() throws Exception {
		// 0.1 degrees north is about 11 km, beyond ten kilometres. 0.05 degrees is about 5.6 km.
		StubServer.homeService().addEngineer("远处", "13900000002", "电视", "5", "", 40.0, 116.4);
		StubServer.homeService().addEngineer("近处", "13900000001", "电视", "5", "", 39.95, 116.4);
		homeAddress(loggedIn(), "幸福路1号");
		MainAct main = serviceTab();
		waitFor("the near head", () -> main.findViewById(R.id.head_layout1).getVisibility() == View.VISIBLE);
		assertEquals("近处", text(main, R.id.user_nametv1));
		// The sleep and idle let any later heads arrive before the check that the second head
		// stays hidden.
		Thread.sleep(1200);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.GONE, main.findViewById(R.id.head_layout2).getVisibility());
	}

	@Test
	public void leavingWhileTheHeadsComeInAndReturningToTheTabKeepOneHeader() throws Exception {
		StubServer.homeService().addEngineer("近处", "13900000001", "电视", "5", "", 39.95, 116.4);
		StubServer.homeService().addEngineer("稍远", "13900000002", "电视", "5", "", 39.96, 116.4);
		homeAddress(loggedIn(), "幸福路1号", "100");
		ActivityController<MainAct> c = Robolectric.buildActivity(MainAct.class).setup();
		MainAct main = c.get();
		click(main, R.id.main_tab_service);
		waitFor("the appliance", () -> "电视 添加".equals(tiles(main)));
		android.support.v4.app.Fragment service = main.getSupportFragmentManager().getFragments().get(1);
		// Detaching and attaching rebuilds the fragment's view, and switching tabs shows it again.
		// Neither step may add another header.
		main.getSupportFragmentManager().beginTransaction().detach(service).commitNow();
		main.getSupportFragmentManager().beginTransaction().attach(service).commitNow();
		click(main, R.id.main_tab_search);
		click(main, R.id.main_tab_service);
		// Five positions are the three header cells plus the two tiles, so a second header would
		// raise the count.
		waitFor("the appliance again", () -> grid(main).getAdapter().getCount() == 5);
		assertEquals("电视 添加", tiles(main));

		// The second head's view is kept before the screen is destroyed, so its text can still be
		// read afterwards.
		View second = main.findViewById(R.id.head_layout2);
		waitFor("the first head", () -> main.findViewById(R.id.head_layout1).getVisibility() == View.VISIBLE);
		c.pause().stop().destroy();
		Thread.sleep(700);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The second engineer's head is still filled in after the activity was destroyed.
		assertEquals("稍远", text(second, R.id.user_nametv2));
	}

	@Test
	public void buyingAMemberCardGetsANumberAndEndsAtWeChatPayWhichAnswersUnpaid() throws Exception {
		Cards cards = StubServer.cards();
		String uid = loggedIn();
		// One card of type 0 was sold to another user, so that type shows one earlier buyer.
		cards.sell(cards.addCard(0, null), StubServer.accounts().addUser("13800000002", "secret2", "小李"));
		homeAddress(uid, "幸福路1号");
		MainAct main = serviceTab();
		click(main, R.id.my_card_layout);
		MyCardsAct mine = next(MyCardsAct.class);
		waitFor("no card yet", () -> mine.findViewById(R.id.mycards_tvEmpty).getVisibility() == View.VISIBLE);
		click(mine, R.id.tv_right_title_layout);
		CardListAct list = next(CardListAct.class);
		ListView ordinary = (ListView) list.findViewById(R.id.card_list_ordinary);
		waitFor("the card types", () -> ordinary.getAdapter() != null);
		assertEquals("1人买过", text(ordinary.getAdapter().getView(0, null, ordinary), R.id.item_card_buyCount));
		assertEquals("0人买过", text(ordinary.getAdapter().getView(1, null, ordinary), R.id.item_card_buyCount));
		ordinary.performItemClick(null, 0, 0);

		BuyCardDetailActivity buy = next(BuyCardDetailActivity.class);
		// The type-0 card shows a price of 300.
		assertEquals("￥300  确认支付", text(buy, R.id.buycarddetail_tvConfirm));
		click(buy, R.id.buycarddetail_tvGenerate);
		// The generate button fills in a ten-character card number.
		waitFor("a card number", () -> text(buy, R.id.buycarddetail_edtCardnum).length() == 10);
		String cardSer = text(buy, R.id.buycarddetail_edtCardnum);
		click(buy, R.id.buycarddetail_tvConfirm);
		Dialog prompt = ShadowDialog.getLatestDialog();
		// With no invite code, confirming first raises this prompt. Its right button goes on to
		// pay.
		assertEquals("您没有填写邀请码哦！", text(prompt.findViewById(android.R.id.content), R.id.digdefault_tvTitle));
		prompt.findViewById(R.id.tvRight).performClick();
		// The wait ends when the last request sent through the pay SDK is a PayReq whose prepayId
		// matches the order the server created.
		waitFor("the pay request", () -> !cards.cardOrders().isEmpty() && lastPay() != null
				&& lastPay().prepayId.equals(cards.cardOrders().get(0).getString("prepay_id")));
		JSONObject order = cards.cardOrders().get(0);
		assertEquals(cardSer, order.getString("cardSer"));
		assertEquals(300, order.getIntValue("totalFee"));
		assertFalse(order.getBooleanValue("paid"));
		// The order is not paid, so the card stays unassigned to the buyer.
		assertNull(cards.card(cardSer).getString("userId"));
	}

	static PayReq lastPay() {
		// WXAPIFactory.sentRequests holds the requests sent so far. Only the last one counts, and
		// only if it is a PayReq; anything else gives null.
		List<BaseReq> sent = WXAPIFactory.sentRequests();
		return sent.isEmpty() || !(sent.get(sent.size() - 1) instanceof PayReq) ? null : (PayReq) sent.get(sent.size() - 1);
	}

	@Test
	public void typingASalesmansCardNumberFillsHisPhoneAndTheOrderKeepsHim() throws Exception {
		loggedIn();
		StubServer.accounts().addUser("13900000001", "secret9", "业务员");
		// This type-1 card records a salesman's phone.
		String cardSer = StubServer.cards().addCard(1, "13900000001");
		BuyCardDetailActivity buy = Robolectric.buildActivity(BuyCardDetailActivity.class,
				new android.content.Intent().putExtra("cardtype", "1")).setup().get();
		type(buy, R.id.buycarddetail_edtCardnum, cardSer);
		// Typing the card number looks the card up and fills the invite field with the salesman's
		// phone.
		waitFor("the salesman's phone", () -> "13900000001".equals(text(buy, R.id.buycarddetail_edtInviteNum)));
		click(buy, R.id.buycarddetail_tvConfirm);
		waitFor("the card order", () -> !StubServer.cards().cardOrders().isEmpty());
		JSONObject order = StubServer.cards().cardOrders().get(0);
		assertEquals("13900000001", order.getString("saleManPhone"));
		// The order keeps the salesman, and type 1 costs 600.
		assertEquals(600, order.getIntValue("totalFee"));
	}

	@Test
	public void typingACardWithoutASalesmanLeavesTheInviteCodeToAsk() throws Exception {
		loggedIn();
		String cardSer = StubServer.cards().addCard(0, null);
		BuyCardDetailActivity buy = Robolectric.buildActivity(BuyCardDetailActivity.class,
				new android.content.Intent().putExtra("cardtype", "0")).setup().get();
		type(buy, R.id.buycarddetail_edtCardnum, cardSer);
		// The progress indicator going away marks the end of the lookup. Only then is the empty
		// invite field checked.
		waitFor("the card's lookup", () -> !buy.isProgressShowing());
		assertEquals("", text(buy, R.id.buycarddetail_edtInviteNum));
		click(buy, R.id.buycarddetail_tvConfirm);
		assertEquals("您没有填写邀请码哦！", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.digdefault_tvTitle));
	}

	@Test
	public void myCardsShowTheAddressCardItsVisitsAndOpenTopUp() throws Exception {
		String uid = loggedIn();
		String addressId = homeAddress(uid, "幸福路1号");
		String cardSer = StubServer.cards().addCard(0, null);
		StubServer.cards().sell(cardSer, uid);
		// The card was sold to this user, so the order is paid by card.
		JSONObject order = (JSONObject) StubServer.homeService().placeOrder(uid, addressId, PHONE, "电视 维修 无图像", 1);
		assertEquals(1, order.getIntValue("isUseCardPay"));
		MainAct main = serviceTab();
		click(main, R.id.my_card_layout);
		MyCardsAct mine = next(MyCardsAct.class);
		ListView list = (ListView) mine.findViewById(R.id.mycards_listv);
		// Three positions: the card's header at 0 and the card-paid visit at 2.
		waitFor("the card and its visit", () -> list.getAdapter().getCount() == 3);
		View head = list.getAdapter().getView(0, null, list);
		// The card number is shown in spaced groups after "NO.", ending with a space.
		assertEquals("NO.1000 0000 01 ", text(head, R.id.card_num_tv));
		assertEquals("剩余消费次数：2", text(head, R.id.left_count_tv));
		assertEquals(order.getString("orderId"), text(list.getAdapter().getView(2, null, list), R.id.order_id_tv));
		head.findViewById(R.id.charge_btn).performClick();
		TopUpActivity topUp = next(TopUpActivity.class);
		// The top-up screen offers four choices.
		assertEquals(4, ((ListView) topUp.findViewById(R.id.topup_listv)).getAdapter().getCount());
	}
}
