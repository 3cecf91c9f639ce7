/*
 * Robolectric tests of the settings screen: that each row opens its screen, sharing a box with a
 * friend, checking for and downloading an update, and logging out. settings() signs a user in and
 * opens the screen; AccountProfileActivityTest reuses it. The StubServer is seeded before each
 * action, and the asynchronous answers are awaited through toasts, dialogs or live threads. The
 * log-out test goes through the real welcome and login flow so that the chat helper is signed in
 * before logging out.
 */
package com.dralenia.tvclient.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.chathelper.DemoHXSDKHelper;
import com.dralenia.tvclient.ui.act.account.AccountProfileActivity;
import com.dralenia.tvclient.ui.act.account.AdviceActivity;
import com.dralenia.tvclient.ui.act.account.ModifyPwdActivity;
import com.dralenia.tvclient.ui.act.account.WatchHistoryActivity;
import com.dralenia.tvclient.ui.dialog.CheckUpdateDialog;
import com.dralenia.tvclient.ui.dialog.ShareDevDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActTest extends AppHarness {

	/** A signed-in user (13800000001, 老王) on the settings screen. */
	public static SettingAct settings() throws Exception {
		signedIn("13800000001", "老王");
		return open(SettingAct.class);
	}

	@Test
	public void rowsOpenTheirScreens() throws Exception {
		SettingAct settings = settings();
		// Each row gives the view to click, the activity it must start, and the expected centre
		// title, or null where the title is not checked.
		Object[][] rows = { { R.id.my_infos_layout, AccountProfileActivity.class, "个人信息" },
				{ R.id.change_pwd_layout, ModifyPwdActivity.class, "修改密码" },
				{ R.id.guanlian_devices_layout, DeviceAct.class, null },
				{ R.id.share_devices_layout, ShareDevicesAct.class, "共享设备" },
				{ R.id.history_layout, WatchHistoryActivity.class, null },
				{ R.id.question_layout, AdviceActivity.class, "问题反馈" },
				{ R.id.use_guide_layout, UseGuideAct.class, "使用指南" },
				{ R.id.about_us_layout, AboutUsAct.class, "关于我们" } };
		for (Object[] row : rows) {
			// Every click starts from the same settings screen; next() then returns the activity
			// that click started.
			click(settings, (Integer) row[0]);
			Activity screen = next((Class<? extends Activity>) row[1]);
			if (row[2] != null) {
				assertEquals(row[2], ((TextView) screen.findViewById(R.id.tv_center_title)).getText().toString());
			}
		}
	}

	@Test
	public void shareBoxesPicksAFriendThenTheBoxes() throws Exception {
		SettingAct settings = settings();
		// The id of the user that settings() signed in, used to seed the friend and the box on the
		// server.
		String me = TvClientApplication.mInstance.getUserId_2();
		String friend = StubServer.accounts().addUser("13800000002", "secret2", "小李");
		StubServer.friends().addFriends(me, friend);
		String box = StubServer.boxes().bind(me, "reg-1", "客厅");
		click(settings, R.id.share_devices_layout);
		ShareDevicesAct share = next(ShareDevicesAct.class);
		ListView friends = (ListView) share.findViewById(R.id.share_devices_listv);
		waitFor("the friend", () -> friends.getAdapter().getCount() == 1);
		// The friend list's items are nickname strings.
		assertEquals("小李", friends.getAdapter().getItem(0));

		// Passing a null view calls the item-click listener for position 0 directly.
		friends.performItemClick(null, 0, 0);
		ShareDevDialog dialog = (ShareDevDialog) ShadowDialog.getLatestDialog();
		ListView boxes = (ListView) dialog.findViewById(R.id.dialog_sharedev_listv);
		// The box list's adapter is set only when the boxes arrive, so the wait also checks it is
		// not null.
		waitFor("my box", () -> boxes.getAdapter() != null && boxes.getAdapter().getCount() == 1);
		boxes.performItemClick(null, 0, 0);
		dialog.findViewById(R.id.submit_share_btn).performClick();
		waitFor("the offer", () -> "分享请求已发送".equals(ShadowToast.getTextOfLatestToast()));
		// With one box bound, deviceIds holds exactly that box's id.
		assertEquals(box, StubServer.friends().msgNotifys(friend).get(0).getString("deviceIds"));
	}

	@Test
	public void checkForUpdateSaysWhetherANewerVersionExists() throws Exception {
		SettingAct settings = settings();
		click(settings, R.id.check_update_layout);
		// Before any version is set on the server, the check answers with the already-latest
		// toast.
		waitFor("no newer version", () -> "版本已是最新".equals(ShadowToast.getTextOfLatestToast()));

		// A one-byte file under the name geek.apk, which the next test calls the name the screen
		// asks for.
		StubServer.updates().setLatestVersion("3.3.0", "修复问题", "geek.apk", new byte[1]);
		click(settings, R.id.check_update_layout);
		// The dialog must both be the latest one and be showing.
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof CheckUpdateDialog
				&& ShadowDialog.getLatestDialog().isShowing());
	}

	/** The server holds the new version under another file name, so the screen's geek.apk is not found. */
	@Test
	public void aFailedUpdateDownloadSaysSoAndEndsItsThread() throws Exception {
		// Mounted storage lets the download get past the storage check and fail at the network
		// step.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingAct settings = settings();
		StubServer.updates().setLatestVersion("3.3.0", "修复问题", "tvclient-3.3.0.apk", new byte[1]);
		click(settings, R.id.check_update_layout);
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof CheckUpdateDialog);
		// The right button of the update dialog starts the download, and the dialog opened next is
		// the download's progress dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
		Dialog download = ShadowDialog.getLatestDialog();
		waitFor("the failure", () -> "网络异常，下载失败！".equals(ShadowToast.getTextOfLatestToast()) && !download.isShowing());
		// Scans every live thread's stack for a frame in one of SettingAct's nested or anonymous
		// classes; when none is left, the download thread has ended.
		waitFor("the download's thread to end", () -> Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> e.getKey().isAlive()
				&& Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith(SettingAct.class.getName() + "$"))));
	}

	@Test
	public void logOutEndsAtTheLoginForm() throws Exception {
		StubServer.accounts().addUser("13800000001", "secret1", "老王");
		welcomeNotFirstRun();
		Activity welcome = launch();
		loginForm(welcome);
		login(welcome, "13800000001", "secret1");
		Activity main = next(MainAct.class);
		// The chat helper is signed in after the login, so the check below shows that logging out
		// signs it out.
		assertTrue(DemoHXSDKHelper.getInstance().isLogined());
		SettingAct settings = open(SettingAct.class);

		click(settings, R.id.exit_layout_btn);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button of the confirmation dialog carries out the log-out.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity again = next(WelcomeActivity.class);
		loginForm(again);
		assertFalse(DemoHXSDKHelper.getInstance().isLogined());
		assertNull(TvClientApplication.mInstance.getmAccount());
		// The userinfo preferences that the login filled must be empty after logging out.
		assertTrue(TvClientApplication.mInstance.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getAll().isEmpty());
		// Both the main screen and the settings screen are finishing, so back cannot return to
		// them.
		assertTrue(main.isFinishing() && settings.isFinishing());
	}
}
