/*
 * Tests the picture-push screen, which uploads a captioned picture and sends a command to the
 * user's boxes over the stub IM server. pushScreen() signs in with two bound boxes and opens the
 * screen with a picture and subtitles. Box choice goes through no_public_tv; without it, every box
 * gets the push. The tests check the upload's progress dialog, the command's attributes, the
 * pushed image's size and the box's history. They also check refusal with no box chosen,
 * cancelling with back, and the share dialog that follows.
 */
package com.dralenia.tvclient.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.ui.act.CropActTest;
import com.dralenia.tvclient.ui.act.MainAct;
import com.dralenia.tvclient.ui.dialog.ShareDialog;
import com.dralenia.tvclient.ui.dialog.UploadPicsDialog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest extends AppHarness {

	/** Logged in with two boxes (tv-1 客厅, tv-2 卧室); the push screen of a captioned picture. */
	static WXEntryActivity pushScreen() throws Exception {
		// Each box is bound to the account and registered as an IM user, so pushes to it get
		// queued.
		String me = StubServer.accounts().addUser("13800000001", "secret1", "老王");
		for (String[] tv : new String[][] { { "tv-1", "客厅" }, { "tv-2", "卧室" } }) {
			StubServer.boxes().bind(me, tv[0], tv[1]);
			StubServer.im().putUser(tv[0], "box");
		}
		welcomeNotFirstRun();
		Activity welcome = launch();
		loginForm(welcome);
		login(welcome, "13800000001", "secret1");
		next(MainAct.class);
		// The screen needs the picture path and both subtitle extras; CropActTest.picture()
		// supplies the file.
		Intent i = new Intent().putExtra("filepath", CropActTest.picture().toString())
				.putExtra("chinese_sub_str", "全家福").putExtra("eng_sub_str", "Family");
		WXEntryActivity push = Robolectric.buildActivity(WXEntryActivity.class, i).setup().get();
		ListView boxes = (ListView) push.findViewById(R.id.connecting_device_list);
		waitFor("my boxes", () -> boxes.getAdapter().getCount() == 2);
		return push;
	}

	/** The CMD messages the IM server has queued for a box, gathered until it has n. */
	static List<JSONObject> cmds(String box, int n) {
		List<JSONObject> got = new ArrayList<>();
		// Uses at least n rather than exactly n, so extra messages do not stall the wait.
		waitFor(n + " pushes at " + box, () -> {
			got.addAll(StubServer.im().take(box));
			return got.size() >= n;
		});
		return got;
	}

	/**
	 * Reads the whole response body; try-with-resources closes the stream even when the read
	 * fails.
	 */
	static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * Goes through all shown dialogs rather than the latest one, because several can be shown at
	 * once; returns null when none has this type.
	 */
	static <T extends Dialog> T shown(Class<T> type) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d)) {
				return type.cast(d);
			}
		}
		return null;
	}

	@Test
	public void pushToAChosenBoxUploadsTheCaptionedPictureForItAlone() throws Exception {
		WXEntryActivity push = pushScreen();
		// Turns on box choice; without it the push goes to every box, as the public-push test
		// shows.
		click(push, R.id.no_public_tv);
		ListView boxes = (ListView) push.findViewById(R.id.connecting_device_list);
		// Position 1 picks the second box, tv-2, which alone must receive the command.
		boxes.performItemClick(null, 1, 1);
		click(push, R.id.tv_right_title);
		waitFor("the share dialog", () -> shown(ShareDialog.class) != null && shown(ShareDialog.class).isShowing());
		UploadPicsDialog upload = shown(UploadPicsDialog.class);
		// The upload dialog must have reached full progress and closed by the time the share
		// dialog shows.
		assertEquals("推送进度100%", ((TextView) upload.findViewById(R.id.upload_size)).getText().toString());
		assertFalse(upload.isShowing());

		JSONObject cmd = cmds("tv-2", 1).get(0);
		assertEquals("CMD", cmd.getString("type"));
		JSONObject attrs = cmd.getJSONObject("attrs");
		assertEquals("2", attrs.getString("type"));
		assertEquals("老王", attrs.getString("dearname"));
		waitFor("the push to end", () -> "推送成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(StubServer.im().take("tv-1").isEmpty());
		// Waits until no thread of a class nested in WXEntryActivity remains, so none outlives the
		// test.
		waitFor("the snapshot's thread to end", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getEnclosingClass() == WXEntryActivity.class));

		// the box shows it by its key: the picture with its subtitles, 16:9 of the screen's width
		String key = attrs.getString("filekey");
		// The image service maps the command's file key to the picture's URL in obj. The decoded
		// JPEG must be 320 wide and 320 × 9 / 16 = 180 high.
		JSONObject img = JSON.parseObject(new String(get("http://api.example:8080/zhiKey/imagepushController/getImgByFileKey.do?fileKey=" + key), "UTF-8"));
		byte[] jpeg = get(img.getString("obj"));
		Bitmap pushed = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(320, pushed.getWidth());
		assertEquals(180, pushed.getHeight());
		// The box's history must list that same URL as its first entry.
		JSONObject history = JSON.parseObject(new String(get("http://tvclient.example:8080/zhiKey/foundController/getImgsAndVideos.do?deviceTag=tv-2"), "UTF-8"));
		assertEquals(img.getString("obj"), history.getJSONArray("obj").getJSONObject(0).getString("filekey"));
	}

	@Test
	public void pushWithNoBoxChosenIsRefused() throws Exception {
		WXEntryActivity push = pushScreen();
		click(push, R.id.no_public_tv);
		// The box list is visible but nothing is picked, so the push must be refused and the
		// upload dialog never created.
		assertTrue(push.findViewById(R.id.device_list_layout).isShown());
		click(push, R.id.tv_right_title);
		waitFor("the refusal", () -> "请选择设备".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shown(UploadPicsDialog.class));
	}

	/** Back on the progress dialog, pressed as soon as it shows, stops the upload: no box gets it. */
	@Test
	public void cancelledUploadPushesNothing() throws Exception {
		WXEntryActivity push = pushScreen();
		// Clicked without idling: the token's answer must not be handled before the back key.
		push.findViewById(R.id.tv_right_title).performClick();
		// Runs main-looper tasks one at a time, sleeping when idle, until the upload dialog
		// appears or ten seconds pass. Stopping there leaves the later tasks unrun.
		long end = System.currentTimeMillis() + 10000;
		while (shown(UploadPicsDialog.class) == null && System.currentTimeMillis() < end) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(5);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		UploadPicsDialog upload = shown(UploadPicsDialog.class);
		// Back dismisses the dialog; the push must then fail, with no share dialog and nothing
		// queued at either box.
		upload.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(upload.isShowing());
		waitFor("the failure", () -> "推送失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shown(ShareDialog.class));
		assertTrue(StubServer.im().take("tv-1").isEmpty());
		assertTrue(StubServer.im().take("tv-2").isEmpty());
	}

	@Test
	public void publicPushGoesToEveryBoxAndIsSharedToWeChat() throws Exception {
		// Set before the screen opens, so the share dialog has a title and description to send.
		StubServer.publish().setShareText("看电视", "我家的电视");
		WXEntryActivity push = pushScreen();
		click(push, R.id.tv_right_title);
		waitFor("the share dialog", () -> shown(ShareDialog.class) != null && shown(ShareDialog.class).isShowing());
		// Without box choice both boxes get a command, and both commands carry the same file key.
		String key = cmds("tv-1", 1).get(0).getJSONObject("attrs").getString("filekey");
		assertEquals(key, cmds("tv-2", 1).get(0).getJSONObject("attrs").getString("filekey"));

		shown(ShareDialog.class).findViewById(R.id.share_friends_img).performClick();
		// The newest entry in WXAPIFactory.sentRequests() is the request this click sent.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests().get(WXAPIFactory.sentRequests().size() - 1);
		assertEquals(1, req.scene);
		assertEquals("看电视", req.message.title);
		assertEquals("我家的电视", req.message.description);
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("?filekey=" + key));
		// Sharing finishes the push screen and starts a new WXEntryActivity, which shows the
		// success toast.
		assertTrue(push.isFinishing());
		next(WXEntryActivity.class);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	/** A share tapped before the share text has come sends nothing and keeps the dialog open. */
	@Test
	public void shareTappedBeforeItsTextHasComeWaits() throws Exception {
		// Built on a bare activity with null as its second argument, so no share text has been
		// loaded.
		ShareDialog share = new ShareDialog(Robolectric.buildActivity(Activity.class).setup().get(), null);
		share.show();
		int sent = WXAPIFactory.sentRequests().size();
		share.findViewById(R.id.share_weixin_img).performClick();
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, WXAPIFactory.sentRequests().size());
		assertTrue(share.isShowing());
	}
}
