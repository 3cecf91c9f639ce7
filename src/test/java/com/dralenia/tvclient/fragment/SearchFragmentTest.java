/*
 * Robolectric tests of the Discover tab's function menu and of what a scan result does. A result
 * starting "TVID:" asks for confirmation and binds that box to the user. One starting "enginerId:"
 * links the box to the user's phone. Anything else is reported as unrecognized. The other tests
 * cover a logged-out user, a malformed code, a bind confirmed just before the screen is destroyed,
 * and a result delivered to a recreated screen.
 */
package com.dralenia.tvclient.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.ui.act.FriendstAct;
import com.dralenia.tvclient.ui.act.MainAct;
import com.dralenia.tvclient.ui.act.MipcaActivityCaptureAct;
import com.dralenia.tvclient.ui.act.chat.ChatGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest extends AppHarness {

	/** The Discover tab's function menu, opened with its icon; returns the row's next screen. */
	public static ShadowActivity.IntentForResult menu(MainAct main, int row) {
		click(main, R.id.iv_function);
		ShadowDialog.getLatestDialog().findViewById(row).performClick();
		return shadowOf(main).getNextStartedActivityForResult();
	}

	private static void scanned(MainAct main, Intent scan, String code) {
		// The result is matched to the scanner intent that was started, and the scanned text goes
		// under the extra "result".
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", code));
	}

	@Test
	public void scanBindsABoxOrLinksTheEngineerAndOtherRowsOpenTheirScreens() throws Exception {
		String me = signedIn("13800000001", "老王");
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		// The chat and friends rows open their screens directly, not for a scan.
		assertEquals(ChatGroup.class.getName(), menu(main, R.id.ll_chart).intent.getComponent().getClassName());
		assertEquals(FriendstAct.class.getName(), menu(main, R.id.ll_myFriends).intent.getComponent().getClassName());

		Intent scan = menu(main, R.id.ll_saoyisao).intent;
		assertEquals(MipcaActivityCaptureAct.class.getName(), scan.getComponent().getClassName());
		// A "TVID:" code only raises a confirm dialog. The positive button is what sends the bind.
		scanned(main, scan, "TVID:reg-9");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the box bound", () -> !StubServer.boxes().boxesOf(me).isEmpty());
		// The stored tag is the text after "TVID:".
		assertEquals("reg-9", StubServer.boxes().boxesOf(me).get(0).getString("tag"));
		waitFor("the server's message", () -> "关联成功".equals(ShadowToast.getTextOfLatestToast()));

		// For an engineer code, the text after the prefix names a box. The stub then records the
		// signed-in user's phone as that box's contact.
		scanned(main, menu(main, R.id.ll_saoyisao).intent, "enginerId:tv-7");
		waitFor("the engineer linked", () -> "13800000001".equals(StubServer.boxData().callserve("tv-7")));
		scanned(main, menu(main, R.id.ll_saoyisao).intent, "http://example.com/tv");
		// This text has neither prefix, so it is rejected at once with a toast and no request.
		assertEquals("无法识别该设备！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loggedOutTheScanAsksToLogIn() throws Exception {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		// Logged out, the scan row starts nothing and shows a toast.
		assertNull(menu(main, R.id.ll_saoyisao));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		Dialog menu = ShadowDialog.getLatestDialog();
		// Cancelling the menu dialog must bring the menu icon back into view.
		menu.cancel();
		waitFor("the menu icon back", () -> main.findViewById(R.id.iv_function).getVisibility() == android.view.View.VISIBLE);
	}

	@Test
	public void aTvidCodeWithoutItsIdFailsTheScanAndABindConfirmedBeforeLeavingStillReports() throws Exception {
		String me = signedIn("13800000001", "老王");
		ActivityController<MainAct> c = Robolectric.buildActivity(MainAct.class).setup();
		MainAct main = c.get();
		// The missing colon makes this a scan failure rather than an unrecognized code.
		scanned(main, menu(main, R.id.ll_saoyisao).intent, "TVIDreg-9");
		assertEquals("扫描失败！", ShadowToast.getTextOfLatestToast());

		scanned(main, menu(main, R.id.ll_saoyisao).intent, "TVID:reg-9");
		// Running the queued main-thread work lets the confirm dialog show before its button is
		// pressed.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only one queued task runs, so the bind has started but its answer has not been handled.
		// The screen is then destroyed, and the server's answer must still show its toast and
		// leave the box bound.
		shadowOf(android.os.Looper.getMainLooper()).runOneTask();
		c.pause().stop().destroy();
		waitFor("the server's message", () -> "关联成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("reg-9", StubServer.boxes().boxesOf(me).get(0).getString("tag"));
	}

	@Test
	public void aScanAnsweredAfterTheScreenWasRecreatedAsksToBindTheBox() throws Exception {
		signedIn("13800000001", "老王");
		ActivityController<MainAct> c = Robolectric.buildActivity(MainAct.class).setup();
		// The request code is taken before recreate. The result is then handed to the new instance
		// directly, because receiveResult would match the old instance's intent.
		int request = menu(c.get(), R.id.ll_saoyisao).requestCode;
		c.recreate();
		shadowOf(c.get()).callOnActivityResult(request, Activity.RESULT_OK, new Intent().putExtra("result", "TVID:reg-9"));
		// The new instance must still read the code and ask for confirmation before binding.
		assertEquals("确定关联此设备？", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
	}
}
