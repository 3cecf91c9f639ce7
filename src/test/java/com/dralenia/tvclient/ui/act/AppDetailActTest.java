/*
 * Opens AppDetailAct with an app id, as the app lists do, and checks the detail fields, the
 * screenshot pager and the related apps loaded from the stub app store. Since details arrive
 * asynchronously, every check first waits for the app's name through loaded. The download button
 * needs a chosen TV: without one it opens the device dialog, with one it sends an install that the
 * stub TV box records. An id the store lacks leaves download doing nothing.
 */
package com.dralenia.tvclient.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.ui.dialog.SearchDeviceDialog;
import com.dralenia.tvclient.ui.widget.horizontalListview.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppDetailActTest extends AppHarness {

	/** Opened as the app lists open it, with the app's id. */
	private static AppDetailAct open(String appId) {
		// setup drives the activity through create, start and resume, so its load request is
		// already under way when it returns.
		return Robolectric.buildActivity(AppDetailAct.class, new Intent().putExtra("appId", appId)).setup().get();
	}

	private static String text(AppDetailAct act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static void loaded(AppDetailAct act, String name) {
		// The name appears only once the server's detail has arrived, so it serves as the signal
		// that all fields are filled.
		waitFor("the detail of " + name, () -> text(act, R.id.app_name).equals(name));
	}

	@Test
	public void detailShowsTheFieldsScreenshotsAndRelatedAppsOpeningTheirOwnDetail() throws Exception {
		// The fields are written into the store's JSON after addApp, and the screen is expected to
		// show softlanguage "1" as 英文.
		JSONObject chess = StubServer.appStore().addApp("游戏", "象棋", "com.example.chess");
		chess.put("softversion", "2.1");
		chess.put("softlanguage", "1");
		chess.put("softsize", "12.5M");
		chess.put("updatetime", "2016-03-01");
		chess.put("softinstructions", "大屏上的中国象棋");
		for (int i = 1; i <= 3; i++) {
			chess.getJSONArray("imgList").add("http://img.example/chess" + i + ".jpg");
		}
		// Two more games and one education app: the related list should hold only the two other
		// games, with 斗地主 second.
		StubServer.appStore().addApp("游戏", "围棋", "com.example.go");
		String cards = StubServer.appStore().addApp("游戏", "斗地主", "com.example.cards").getString("softid");
		StubServer.appStore().addApp("教育", "识字", "com.example.edu");

		AppDetailAct act = open(chess.getString("softid"));
		loaded(act, "象棋");
		assertEquals("软件语言：英文", text(act, R.id.languge_tv));
		assertEquals("软件版本：2.1", text(act, R.id.version_tv));
		assertEquals("遥控设备：遥控器", text(act, R.id.function_tv));
		assertEquals("软件大小：12.5M", text(act, R.id.soft_size_tv));
		assertEquals("更新时间：2016-03-01", text(act, R.id.soft_update_date_tv));
		assertEquals("大屏上的中国象棋", text(act, R.id.soft_disc));
		ViewPager pager = (ViewPager) act.findViewById(R.id.pics_pager);
		assertEquals(3, pager.getAdapter().getCount());
		// Three screenshots show three indicator points; the fourth stays hidden.
		assertEquals(View.VISIBLE, act.findViewById(R.id.welcome_point3).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.welcome_point4).getVisibility());

		HorizontalListView related = (HorizontalListView) act.findViewById(R.id.relative_app_list);
		waitFor("the related apps", () -> related.getChildCount() == 2);
		assertEquals("斗地主", ((TextView) related.getChildAt(1).findViewById(R.id.relative_app_name)).getText().toString());
		// Tapping a related app opens a new detail screen for its id and finishes the current one.
		related.performItemClick(related.getChildAt(1), 1, 1);
		AppDetailAct next = next(AppDetailAct.class);
		assertEquals(cards, next.getIntent().getStringExtra("appId"));
		loaded(next, "斗地主");
		assertTrue(act.isFinishing());
	}

	@Test
	public void downloadInstallsOnTheChosenTvAndWithoutATvOpensTheDeviceDialog() throws Exception {
		String chess = StubServer.appStore().addApp("游戏", "象棋", "com.example.chess").getString("softid");
		AppDetailAct act = open(chess);
		loaded(act, "象棋");
		// No TV has been chosen yet, so download opens the device search dialog instead of
		// sending.
		click(act, R.id.download_btn);
		assertTrue(ShadowDialog.getLatestDialog() instanceof SearchDeviceDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		tvChosen();
		// With a TV chosen, download sends the command, and the stub TV box records the package as
		// installed.
		click(act, R.id.download_btn);
		waitFor("the TV's answer", () -> "命令发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		waitFor("the install", () -> StubServer.tvBox().installed().contains("com.example.chess"));
	}

	@Test
	public void downloadWithoutTheAppsDetailSendsNothing() throws Exception {
		tvChosen();
		// Id "7" is not in the store, so no detail ever loads, and download must send nothing and
		// show no toast.
		AppDetailAct act = open("7");
		click(act, R.id.download_btn);
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
