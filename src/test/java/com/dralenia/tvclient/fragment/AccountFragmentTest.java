/*
 * Drives the account tab of the main screen under Robolectric against the stub server: the profile
 * counters, the paged picture list with pull to reload and load more, the filter for pictures
 * related to the user, the head picture flow and the shortcut screens. Each test seeds the stub
 * server first, then opens the tab through meTab, which sets main, and reads the list through
 * list, beans and picture, which unwrap the header adapter. The head tests must keep a fixed
 * order: tap the head, choose the gallery in the dialog, answer the pick, which makes the app
 * start the crop, then write the crop's output file themselves before answering the crop.
 */
package com.dralenia.tvclient.fragment;

import static com.dralenia.tvclient.fragment.SearchHotFragmentTest.pictures;
import static com.dralenia.tvclient.fragment.SearchHotFragmentTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.beans.MyPicsbean;
import com.dralenia.tvclient.ui.act.CropActTest;
import com.dralenia.tvclient.ui.act.MainAct;
import com.dralenia.tvclient.ui.act.MsgDetailAct;
import com.dralenia.tvclient.ui.act.NoticeDetailAct;
import com.dralenia.tvclient.ui.act.SettingAct;
import com.dralenia.tvclient.ui.act.ZanDetailAct;
import com.dralenia.tvclient.ui.dialog.XgHeadDialogUtil;
import com.dralenia.tvclient.ui.widget.parallaxlistview.PullToZoomListViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest extends AppHarness {

	/**
	 * Set only by meTab; tests that read started activities through shadowOf(main) must call meTab
	 * first.
	 */
	private MainAct main;

	/** Logged in from the app's start, the Me tab tapped; returns the tab's view once the profile shows. */
	private View meTab() throws Exception {
		launch();
		main = next(MainAct.class);
		View tab = meTabOf(main);
		// The profile arrives asynchronously, so the user name matching the signed-in user is the
		// sign that the tab has been filled.
		waitFor("the profile", () -> "老王".equals(text(tab, R.id.user_name_tv)));
		return tab;
	}

	/**
	 * Taps the tab, then scans every fragment and keeps the last AccountFragment found; the caller
	 * relies on the tap having added one.
	 */
	private static View meTabOf(MainAct main) {
		click(main, R.id.main_tab_account);
		Fragment me = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			me = f instanceof AccountFragment ? f : me;
		}
		return me.getView();
	}

	private static ListView list(View tab) {
		// The zoom widget wraps the real ListView, and getPullRootView returns it so adapter and
		// selection can be used directly.
		return ((PullToZoomListViewEx) tab.findViewById(R.id.parallax_list_fragment)).getPullRootView();
	}

	/** The tab's pictures (index 0 is the tab row's empty entry). */
	private static ListAdapter beans(View tab) {
		// The cast holds only while the list has header views, since only then does getAdapter
		// return the HeaderViewListAdapter wrapper.
		return ((HeaderViewListAdapter) list(tab).getAdapter()).getWrappedAdapter();
	}

	private static String picture(View tab, int i) {
		return ((MyPicsbean) beans(tab).getItem(i)).id;
	}

	/**
	 * Builds a downward drag at x=100: down at y=10, moves to 200 and 400, up at 400, 50 ms apart,
	 * so the widget sees a 390 px pull.
	 */
	private static void pull(View zoom) {
		long t = SystemClock.uptimeMillis();
		int[] ys = { 10, 200, 400, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			// All four events share the down time t and differ only in event time, which makes
			// them one gesture.
			zoom.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
		}
	}

	@Test
	public void countsMyPicturesPullToReloadLoadMoreAndRelatedToMe() throws Exception {
		// Each seeded relation later adds one to a counter: one follow each way with b, one
		// comment and one praise by b on mine[12], and one friend request from c.
		String me = signedIn("13800000001", "老王");
		String b = StubServer.accounts().addUser("13800000002", "secret2", "小李");
		String c = StubServer.accounts().addUser("13800000003", "secret3", "小张");
		String[] mine = pictures(me, 12);
		String praised = StubServer.circles().addPicture("tv-2", b, "http://tvclient.example:8080/b.png", "2024-04-01 10:00:00");
		String commented = StubServer.circles().addPicture("tv-2", c, "http://tvclient.example:8080/c.png", "2024-04-02 10:00:00");
		StubServer.discover().praise(praised, me);
		StubServer.circles().addComment(commented, me, "不错", c, "1");
		StubServer.circles().addComment(mine[12], b, "真好看", me, "1");
		StubServer.circles().addComment(mine[12], me, "谢谢", b, "1");
		StubServer.discover().praise(mine[12], b);
		StubServer.friends().requestFriend(c, me);
		StubServer.friends().follow(me, b);
		StubServer.friends().follow(b, me);

		View tab = meTab();
		// All five counters must read 1; the user's own reply on mine[12] must not add a second
		// count.
		assertEquals("1 1 1 1 1", text(tab, R.id.guanzhu_count_tv) + " " + text(tab, R.id.fensi_count_tv) + " "
				+ text(tab, R.id.msg_count_tv) + " " + text(tab, R.id.zan_count_tv) + " " + text(tab, R.id.notice_count_tv));
		// The expected count is written as entries/2+1: 11 entries, the empty one included, give
		// 6, with mine[12] as the newest at index 1.
		waitFor("the first page", () -> beans(tab).getCount() == 11 / 2 + 1);
		assertEquals(mine[12], picture(tab, 1));

		// Both changes happen after the first load, so only a reload can show them: the second
		// counter goes from 1 to 2 and newest takes index 1.
		String newest = StubServer.circles().addPicture("tv-1", me, "http://tvclient.example:8080/n.png", "2024-05-20 10:00:00");
		StubServer.friends().follow(c, me);
		pull(tab.findViewById(R.id.parallax_list_fragment));
		waitFor("the reload", () -> "2".equals(text(tab, R.id.fensi_count_tv)) && newest.equals(picture(tab, 1)));

		// Selecting the last row scrolls the list to its end, which is what asks for the next
		// page.
		list(tab).setSelection(list(tab).getAdapter().getCount() - 1);
		// 14 entries, indexes 0 to 13, give 14/2+1 = 8, and the oldest picture, mine[1], is last
		// at index 13.
		waitFor("the next page", () -> beans(tab).getCount() == 14 / 2 + 1);
		assertEquals(mine[1], picture(tab, 13));

		// The filter replaces the list with 3 entries, giving 3/2+1 = 2; the commented picture
		// carries the later time, so it comes before the praised one.
		tab.findViewById(R.id.contact_me_layout).performClick();
		waitFor("the pictures related to me", () -> beans(tab).getCount() == 2);
		assertEquals(commented, picture(tab, 1));
		assertEquals(praised, picture(tab, 2));
	}

	@Test
	public void headPictureFromTheGalleryCroppedAndUploaded() throws Exception {
		String me = signedIn("13800000001", "老王");
		View tab = meTab();
		Uri picked = CropActTest.picture();
		tab.findViewById(R.id.user_head_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_pics_layout).performClick();
		// Each call consumes the oldest started-for-result intent, so the next call sees the crop
		// that the pick result starts.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// receiveResult answers with the pick's own request code, so the app's result handling
		// sees a real gallery result.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(picked, crop.getData());
		// the crop app writes its 200x200 result where the app asks, on the device's card
		File card = new File(((Uri) crop.getParcelableExtra("output")).getPath()).getParentFile();
		// mkdirs returns true only when it created the folder, so the cleanup deletes only a
		// folder this test made.
		boolean madeCard = card.mkdirs();
		File out = new File(card, "temp.png");
		try {
			Files.write(out.toPath(), png(200, 200, Color.RED));
			// The crop result carries no data; the app has to read the picture from the output
			// file written above.
			shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());
			waitFor("the upload", () -> "头像修改成功！".equals(ShadowToast.getTextOfLatestToast()));
			ImageView head = (ImageView) tab.findViewById(R.id.user_head_img);
			// A red middle pixel proves the head view shows the cropped file and not the old head.
			waitFor("the new head picture", () -> middlePixel(head) == Color.RED);

			String url = headOf(me);
			try (InputStream in = new URL(url).openStream()) {
				// The bytes the server serves at the stored head URL must equal the file written,
				// so the upload sends the crop unchanged.
				assertArrayEquals(Files.readAllBytes(out.toPath()), in.readAllBytes());
			}
		} finally {
			out.delete();
			if (madeCard) {
				card.delete();
			}
		}
	}

	@Test
	public void cancelledPickOrEmptyCropUploadsNothing() throws Exception {
		signedIn("13800000001", "老王");
		View tab = meTab();
		Uri picked = CropActTest.picture();
		// The first pass cancels with no intent at all; the second cancels yet carries a picked
		// URI.
		for (int i = 0; i < 2; i++) {
			tab.findViewById(R.id.user_head_img).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.select_pics_layout).performClick();
			Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
			shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, i == 0 ? null : new Intent().setData(picked));
		}
		// only the second pick goes on to the crop, which writes no file
		Intent crop = null;
		int crops = 0;
		// Drains every queued started activity, keeping the last crop intent and counting crops,
		// so a second crop would fail the check.
		for (ShadowActivity.IntentForResult r; (r = shadowOf(main).getNextStartedActivityForResult()) != null;) {
			crop = "com.android.camera.action.CROP".equals(r.intent.getAction()) ? r.intent : crop;
			// crop equals r.intent only when this very intent was just kept, so non-crop intents
			// add nothing.
			crops += crop == r.intent ? 1 : 0;
		}
		assertEquals(1, crops);
		// an earlier crop's picture is still on the card
		File card = new File(((Uri) crop.getParcelableExtra("output")).getPath()).getParentFile();
		boolean madeCard = card.mkdirs();
		File old = new File(card, "temp.png");
		try {
			// A red file waits at the output before the crop is cancelled, so an upload would have
			// had something to send.
			Files.write(old.toPath(), png(200, 200, Color.RED));
			shadowOf(main).receiveResult(crop, Activity.RESULT_CANCELED, null);
		} finally {
			old.delete();
			if (madeCard) {
				card.delete();
			}
		}
		// no progress shown for an upload: the last dialog is still the head dialog
		assertTrue(ShadowDialog.getLatestDialog() instanceof XgHeadDialogUtil);
		// The head dialog was dismissed after the choice, and no later dialog replaced it.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pickedPictureReachesTheCropAfterTheScreenWasRecreated() throws Exception {
		signedIn("13800000001", "老王");
		Uri picked = CropActTest.picture();
		// Builds its own controller rather than using meTab so the screen can be recreated; the
		// main field stays unset here.
		ActivityController<MainAct> c = Robolectric.buildActivity(MainAct.class).setup();
		try {
			meTabOf(c.get()).findViewById(R.id.user_head_img).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.select_pics_layout).performClick();
			// Only the request code is kept, because recreate gives a new activity instance that
			// must still accept this code.
			int request = shadowOf(c.get()).getNextStartedActivityForResult().requestCode;
			// the gallery is open while the phone recreates the app's screen
			c.recreate();
			// callOnActivityResult delivers straight to the recreated instance, as the system
			// would on return from the gallery.
			shadowOf(c.get()).callOnActivityResult(request, Activity.RESULT_OK, new Intent().setData(picked));
			Intent crop = shadowOf(c.get()).getNextStartedActivityForResult().intent;
			assertEquals("com.android.camera.action.CROP", crop.getAction());
			assertEquals(picked, crop.getData());
		} finally {
			// The controller is not owned by the harness, so the test tears it down itself even
			// when an assertion fails.
			c.pause().stop().destroy();
		}
	}

	@Test
	public void croppedHeadIsStoredAndAnnouncedAfterTheUserLeft() throws Exception {
		String me = signedIn("13800000001", "老王");
		Uri picked = CropActTest.picture();
		String[] headWhenSent = new String[1];
		// The receiver reads the server's head at the moment of the broadcast; matching the final
		// head proves the broadcast follows the store.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				headWhenSent[0] = headOf(me);
			}
		}, new IntentFilter("com.dralenia.updatehead"));
		ActivityController<MainAct> c = Robolectric.buildActivity(MainAct.class).setup();
		meTabOf(c.get()).findViewById(R.id.user_head_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_pics_layout).performClick();
		Intent pick = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		shadowOf(c.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		File card = new File(((Uri) crop.getParcelableExtra("output")).getPath()).getParentFile();
		boolean madeCard = card.mkdirs();
		File out = new File(card, "temp.png");
		try {
			Files.write(out.toPath(), png(200, 200, Color.RED));
			shadowOf(c.get()).receiveResult(crop, Activity.RESULT_OK, new Intent());
			// the user leaves while the head is uploaded
			c.pause().stop().destroy();
			waitFor("the broadcast", () -> headWhenSent[0] != null);
			assertEquals(headOf(me), headWhenSent[0]);
		} finally {
			out.delete();
			if (madeCard) {
				card.delete();
			}
		}
	}

	/**
	 * Asks the stub server for the user's info; the obj field is itself a JSON string, parsed a
	 * second time to reach headimg. Checked exceptions are wrapped so lambdas and the receiver can
	 * call it.
	 */
	private static String headOf(String user) {
		try {
			return JSON.parseObject(JSON.parseObject(post("http://server.example:8080/zhiKey/personController/getPersonInfo.do",
					"userId=" + user)).getString("obj")).getString("headimg");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput makes the connection send the form as a POST body.
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		try (InputStream in = c.getInputStream()) {
			// The whole response is read and decoded as UTF-8 to match the form encoding.
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void shortcutsOpenCommentsLikesNoticesAndSettings() throws Exception {
		String me = signedIn("13800000001", "老王");
		View tab = meTab();
		tab.findViewById(R.id.msg_layout).performClick();
		Intent comments = next(MsgDetailAct.class).getIntent();
		// The two detail screens differ by the judge extra: 0 for comments, 1 for likes, both for
		// the signed-in user.
		assertEquals(0, comments.getIntExtra("judge", -1));
		assertEquals(me, comments.getStringExtra("user_id"));
		tab.findViewById(R.id.zan_layout).performClick();
		Intent likes = next(ZanDetailAct.class).getIntent();
		assertEquals(1, likes.getIntExtra("judge", -1));
		assertEquals(me, likes.getStringExtra("user_id"));
		tab.findViewById(R.id.notice_layout).performClick();
		next(NoticeDetailAct.class);
		tab.findViewById(R.id.right_img_btn).performClick();
		next(SettingAct.class);
	}
}
