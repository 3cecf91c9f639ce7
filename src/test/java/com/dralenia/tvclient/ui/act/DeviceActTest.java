/*
 * Covers DeviceAct's two lists: TVs found on the local network by the DLNA search, and boxes bound
 * to the signed-in account on the stub server. A tap on a row makes it the push target, kept in
 * AudioVedioPicList's static state. Scanning a code of the form TVID:<tag> binds a box after a
 * confirm dialog and reloads the remote list. Other codes are refused, and a second scan of the
 * same box shows the server's message. Signed out, the remote list stays empty and the scan never
 * starts.
 */
package com.dralenia.tvclient.ui.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.push.AudioVedioPicList;
import com.dralenia.tvclient.push.DLNAContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceActTest extends AppHarness {

	/** Opened from settings, as the settings row opens it. */
	private static DeviceAct open() {
		// Built with an empty intent, so the activity needs no extras.
		return Robolectric.buildActivity(DeviceAct.class, new Intent()).setup().get();
	}

	private static String row(ListView list, int position) {
		// Builds a fresh row view, so the name is read even before the list lays out its children.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.device_name)).getText().toString();
	}

	private static void waitForRows(ListView list, int count) {
		// The adapter may be null until the server's answer arrives, so the wait checks for it
		// first.
		waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
	}

	@Test
	public void lanListShowsTheTvOnThisMachineAndATapMakesItThePushTarget() throws Exception {
		signedIn("13800000001", "老王");
		DeviceAct act = open();
		// The LAN list can only show the TV once the DLNA search has found it.
		waitFor("the search to find the TV", () -> !DLNAContainer.getInstance().getDevices().isEmpty());
		click(act, R.id.tv_right_title);
		// Five seconds of main-looper time are run so the delayed work after the right title click
		// completes before the list is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		ListView lan = (ListView) act.findViewById(R.id.connecting_device_list);
		assertEquals(View.VISIBLE, lan.getVisibility());
		assertEquals("客厅的电视", row(lan, 0));

		lan.performItemClick(null, 0, 0);
		assertEquals("客厅的电视", AudioVedioPicList.getDevice().getFriendlyName());
		// The TV runs on this machine, so its address is the loopback one.
		assertEquals("127.0.0.1", AudioVedioPicList.getip());
		// A second tap on the chosen TV clears the target and shows a cancel toast.
		lan.performItemClick(null, 0, 0);
		assertEquals(null, AudioVedioPicList.getDevice());
		assertEquals("已取消连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void remoteListShowsTheBoxesBoundToTheAccountAndATapChoosesOne() throws Exception {
		String me = signedIn("13800000001", "老王");
		// Two boxes are mine and one belongs to another user, so the remote list must show exactly
		// two.
		StubServer.boxes().bind(me, "reg-1", "卧室");
		StubServer.boxes().bind(me, "reg-2", "");
		StubServer.boxes().bind(StubServer.accounts().addUser("13800000002", "secret2", "小李"), "reg-3", "别人的");
		DeviceAct act = open();
		ListView remote = (ListView) act.findViewById(R.id.uidevice_listvLongDevice);
		waitForRows(remote, 2);
		assertEquals("卧室", row(remote, 0));
		// A box bound with an empty name is shown at row 1 as 设备2.
		assertEquals("设备2", row(remote, 1));
		assertEquals(View.GONE, act.findViewById(R.id.no_device_tvLong).getVisibility());
		remote.performItemClick(null, 1, 0);
		// Choosing a remote box sets the target whose tag is the box's registration id.
		assertEquals("reg-2", AudioVedioPicList.getDevicel().getTag());
	}

	@Test
	public void scanningATvCodeBindsTheBoxAndTheListReloads() throws Exception {
		String me = signedIn("13800000001", "老王");
		DeviceAct act = open();
		waitFor("the empty remote list", () -> act.findViewById(R.id.no_device_tvLong).getVisibility() == View.VISIBLE);
		click(act, R.id.scan_img);
		// The scan is started for a result, so the test answers it itself with a TVID code.
		ShadowActivity.IntentForResult scan = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(MipcaActivityCaptureAct.class.getName(), scan.intent.getComponent().getClassName());
		shadowOf(act).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "TVID:reg-9"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		ListView remote = (ListView) act.findViewById(R.id.uidevice_listvLongDevice);
		waitForRows(remote, 1);
		// The server stores only the tag after the TVID: prefix.
		assertEquals("reg-9", StubServer.boxes().boxesOf(me).get(0).getString("tag"));
		assertEquals(View.GONE, act.findViewById(R.id.no_device_tvLong).getVisibility());

		// the same box again: the server's answer is shown
		shadowOf(act).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "TVID:reg-9"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Binding a box already bound is refused by the server, and its message is shown
		// unchanged.
		waitFor("the server's message", () -> "该设备已关联".equals(ShadowToast.getTextOfLatestToast()));
		// The failed second bind leaves a single box on the account.
		assertEquals(1, StubServer.boxes().boxesOf(me).size());
	}

	@Test
	public void codesOfAnotherFormAreRefused() throws Exception {
		signedIn("13800000001", "老王");
		DeviceAct act = open();
		click(act, R.id.scan_img);
		Intent scan = shadowOf(act).getNextStartedActivityForResult().intent;
		shadowOf(act).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "http://example.com/tv"));
		// A code not in the TVID form is refused without asking the server, and an empty result
		// counts as a failed scan.
		assertEquals("无法识别该设备！", ShadowToast.getTextOfLatestToast());
		shadowOf(act).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", ""));
		assertEquals("扫描失败！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loggedOutThereAreNoRemoteBoxesAndNoScan() throws Exception {
		DeviceAct act = open();
		// Opening while signed out shows the sign-in toast and the empty mark for the remote list.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, act.findViewById(R.id.no_device_tvLong).getVisibility());
		click(act, R.id.scan_img);
		// The scan button starts nothing while signed out.
		assertEquals(null, shadowOf(act).getNextStartedActivityForResult());
	}

	@Test
	public void renamingARemoteBoxSavesTheNameOnTheServer() throws Exception {
		String me = signedIn("13800000001", "老王");
		StubServer.boxes().bind(me, "reg-1", "");
		DeviceAct act = open();
		ListView remote = (ListView) act.findViewById(R.id.uidevice_listvLongDevice);
		waitForRows(remote, 1);
		// Tapping a box's name opens the rename dialog.
		remote.getChildAt(0).findViewById(R.id.device_name).performClick();
		AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) edit.findViewById(R.id.dialog_text_edit_et)).setText("书房");
		// The left button saves: the name goes to the server, and the row shows it after the
		// server's answer.
		edit.findViewById(R.id.dialog_text_edit_tvLeft).performClick();
		waitFor("the server's answer", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("书房", StubServer.boxes().boxesOf(me).get(0).getString("devicename"));
		assertEquals("书房", row(remote, 0));
	}
}
