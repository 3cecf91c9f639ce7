/*
 * Covers the install hub screen and the three screens it links to, all fed by the stub home
 * service. Orders are placed and assigned directly on the stub, then the screens are opened and
 * their lists are read through adapter views. The tests check the engineer list with its call
 * dialog, paging of the order list, and the booking form's checks and stored order text. The
 * helpers loggedIn and homeAddress come from ServiceFragmentTest.
 */
package com.dralenia.tvclient.ui.act.account;

import static com.dralenia.tvclient.fragment.ServiceFragmentTest.PHONE;
import static com.dralenia.tvclient.fragment.ServiceFragmentTest.homeAddress;
import static com.dralenia.tvclient.fragment.ServiceFragmentTest.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.HomeService;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyinstallActivityTest extends AppHarness {

	/**
	 * Throws ClassCastException if the view with this id is not a TextView, and
	 * NullPointerException if there is none.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void myEngineersWithTheCallDialogAndTheOtherLinksOpenTheirScreens() throws Exception {
		String uid = loggedIn();
		HomeService hs = StubServer.homeService();
		String engId = hs.addEngineer("张师傅", "13900000001", "电视安装", "5", "", 39.9, 116.4);
		// This engineer never gets an order, so the list of my engineers must leave him out.
		hs.addEngineer("李师傅", "13900000002", "空调维修", "4", "", 39.9, 116.4);
		String addressId = homeAddress(uid, "幸福路1号");
		// Both orders go to the same engineer, and the list later expects a count of one, so
		// repeated assignments must collapse into a single row.
		for (int i = 0; i < 2; i++) {
			hs.assign(((JSONObject) hs.placeOrder(uid, addressId, PHONE, "电视 安装 座装", 0)).getString("orderId"), engId);
		}
		// Built directly instead of navigated to; it works from the session and address that were
		// set up above.
		MyinstallActivity install = Robolectric.buildActivity(MyinstallActivity.class).setup().get();
		click(install, R.id.myinstall_rlEngineer);
		MyEngineAct engineers = next(MyEngineAct.class);
		ListView list = (ListView) engineers.findViewById(R.id.list_engineInfo);
		waitFor("my engineer", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// getView with a null convertView inflates a fresh row from the adapter's data, whatever
		// the ListView has laid out.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("张师傅", text(row, R.id.engine_name));
		assertEquals("擅长：  电视安装", text(row, R.id.engine_interest));
		row.findViewById(R.id.engine_call_bt).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("13900000001", text(call.findViewById(android.R.id.content), R.id.tv_engine_number));
		call.findViewById(R.id.tv_engine_call).performClick();
		// The call button must start an ACTION_CALL intent with a tel: URI of the engineer's
		// number; Robolectric records it instead of dialling.
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());

		click(install, R.id.myinstall_rlAppoinstall);
		assertNotNull(next(AppoInstallActivity.class));
		click(install, R.id.myinstall_rlMyorder);
		assertNotNull(next(MyOrderActivity.class));
	}

	@Test
	public void myOrdersComeNewestFirstInPagesOfTenAndPullingUpLoadsTheNext() throws Exception {
		String uid = loggedIn();
		String addressId = homeAddress(uid, "幸福路1号");
		String newest = null;
		// Twelve orders against pages of ten. The first page gives an adapter count of 11: ten
		// orders plus a row at position 0, which is why the newest order is read at position 1.
		// The second page adds the other two, giving 13.
		for (int i = 0; i < 12; i++) {
			newest = ((JSONObject) StubServer.homeService().placeOrder(uid, addressId, PHONE, "电视 维修 无声音", 1))
					.getString("orderId");
		}
		MyinstallActivity install = Robolectric.buildActivity(MyinstallActivity.class).setup().get();
		click(install, R.id.myinstall_rlMyorder);
		MyOrderActivity orders = next(MyOrderActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) orders.findViewById(R.id.myorder_listv);
		ListView list = pull.getRefreshableView();
		waitFor("the first page", () -> list.getAdapter().getCount() == 11);
		assertEquals(newest, text(list.getAdapter().getView(1, null, list), R.id.item_order_tvOrderid));
		// Calls onRefresh directly instead of performing the gesture; on this screen it loads the
		// next page.
		orders.onRefresh(pull);
		waitFor("the second page", () -> list.getAdapter().getCount() == 13);
	}

	@Test
	public void bookAnInstallPicksATimeAndPlacesAnInstallOrder() throws Exception {
		String uid = loggedIn();
		homeAddress(uid, "幸福路1号");
		AppoInstallActivity book = Robolectric.buildActivity(AppoInstallActivity.class).setup().get();
		assertEquals("幸福路1号", text(book.findViewById(android.R.id.content), R.id.appoinstall_tvAddress));
		// Confirming with the content field empty must place no order.
		click(book, R.id.appoinstall_tvConfirm);
		assertEquals(0, StubServer.homeService().orders(uid).size());
		type(book, R.id.appoinstall_edtContent, "空调");
		click(book, R.id.appoinstall_tvConfirm);
		waitFor("the install order", () -> StubServer.homeService().orders(uid).size() == 1);
		JSONObject order = StubServer.homeService().orders(uid).get(0);
		assertEquals(0, order.getIntValue("repair"));
		// The stored order text is matched word for word, spaces included, with the typed content
		// in the middle.
		assertEquals("预约安装 空调 请选择时间", order.getString("orderInfo"));
	}
}
