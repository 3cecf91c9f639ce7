/*
 * Starts the box's home screen and checks its customer service page: the bound engineer's card, a
 * QR code of the device id, and a call that sends a command message to the engineer's phone.
 * boxOnline waits until the box is logged into IM as its own device id, since the call goes
 * through IM.
 */
package com.dralenia.tvclient.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvsdk.utils.MDMUtils;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceFragmentTest extends AppHarness {
	static final String ENGINEER = "13900000009";

	private static FragmentActivity boxOnline(String tv) throws Exception {
		FragmentActivity home = (FragmentActivity) launchHome();
		// The box logs into IM with the device id as its user, so the call cannot go out before
		// this.
		waitFor("the box's IM login", () -> tv.equals(EMChatManager.getInstance().getCurrentUser()));
		return home;
	}

	@Test
	public void showsBoundEngineerAndCallSendsType5ToHisPhone() throws Exception {
		String tv = MDMUtils.getDevicesType(TvClientApplication.mInstance);
		StubServer.accounts().addUser(ENGINEER, "secret9", "张工");
		StubServer.boxData().saveCallserve(tv, ENGINEER);
		FragmentActivity home = boxOnline(tv);
		View page = home.getSupportFragmentManager().findFragmentByTag("customerSFragment").getView();
		waitFor("the engineer's card", () -> "张工".equals(((TextView) page.findViewById(R.id.worker_user_name)).getText().toString()));
		assertEquals(ENGINEER, ((TextView) page.findViewById(R.id.worker_user_phone)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.user_name_img).getVisibility());
		// The QR image must encode the prefix enginerId: followed by the device id.
		assertEquals("enginerId:" + tv, QrCodeFragmentTest.decode((ImageView) page.findViewById(R.id.device_id_img)));

		click(home, R.id.confirm_call_btn);
		waitFor("the call to go out", () -> "呼叫成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The stub IM holds messages not yet collected by the engineer; exactly one CMD from the
		// box with attrs type 5 must be there.
		List<JSONObject> sent = StubServer.im().pending(ENGINEER);
		assertEquals(1, sent.size());
		assertEquals(tv, sent.get(0).getString("from"));
		assertEquals("CMD", sent.get(0).getString("type"));
		assertEquals("5", sent.get(0).getJSONObject("attrs").getString("type"));
	}

	@Test
	public void callWithoutBoundPhoneShowsServerMessage() throws Exception {
		String tv = MDMUtils.getDevicesType(TvClientApplication.mInstance);
		// No engineer is bound for this device, so the call is answered by the server's message
		// and the card keeps its placeholder.
		FragmentActivity home = boxOnline(tv);
		click(home, R.id.confirm_call_btn);
		waitFor("the server's message", () -> "该电视还没有绑定客服".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("暂无服务工程师", ((TextView) home.findViewById(R.id.worker_user_name)).getText().toString());
	}
}
