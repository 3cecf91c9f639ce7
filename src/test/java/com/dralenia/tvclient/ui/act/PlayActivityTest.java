/*
 * Tests PlayActivity. It loads a video page in a hidden WebView and gets the video source, title
 * and picture from the page's script through a JavaScript bridge. pageLoaded() fires the WebView
 * client's page callbacks and calls the bridge directly, after which the push button becomes
 * clickable. The tests cover pushing to a chosen TV, the device dialog with no TV, and the
 * VideoRecent history kept for each page.
 */
package com.dralenia.tvclient.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.beans.VideoRecent;
import com.dralenia.tvclient.ui.dialog.SearchDeviceDialog;
import com.dralenia.tvsdk.DbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest extends AppHarness {
	private static final String PAGE = "http://v.youku.com/v_show/id_X1.html";

	/** Opened with a video page, as the Program tab opens it. */
	private static PlayActivity open() {
		Intent i = new Intent().putExtra("httpUrl", PAGE).putExtra("chatorprogram", "program");
		return Robolectric.buildActivity(PlayActivity.class, i).setup().get();
	}

	/** Plays the browser's part: the page loads in the hidden view and its script hands over the video, title and picture. */
	private static void pageLoaded(PlayActivity act, String page, String... sources) throws Exception {
		WebView hidden = (WebView) act.findViewById(R.id.wvTemp);
		// Started then finished, in the order a real load reports them, for the given page.
		shadowOf(hidden).getWebViewClient().onPageStarted(hidden, page, null);
		shadowOf(hidden).getWebViewClient().onPageFinished(hidden, page);
		Object bridge = shadowOf(hidden).getJavascriptInterface("local_obj");
		// Looked up by name and made accessible so it can be called whatever the bridge class's
		// access. Sources go one call each, in the order video, title, picture; a null means a
		// page with no player.
		Method showSource = bridge.getClass().getMethod("showSource", String.class);
		showSource.setAccessible(true);
		for (String s : sources) {
			showSource.invoke(bridge, s);
		}
	}

	@Test
	public void pushSendsThePagesVideoToTheChosenTvAndRecordsTheVideo() throws Exception {
		tvChosen();
		PlayActivity act = open();
		// The hidden view was handed the page from the intent.
		assertEquals(PAGE, shadowOf((WebView) act.findViewById(R.id.wvTemp)).getLastLoadedUrl());
		pageLoaded(act, PAGE, "http://cdn.example/x1.mp4", "第一集", "http://img.example/x1.jpg");
		waitFor("the push button", () -> act.findViewById(R.id.activity_play_tvpush).isClickable());
		click(act, R.id.activity_play_tvpush);
		waitFor("the TV to play", () -> "PLAYING".equals(StubServer.tvBox().transportState()));
		assertEquals("http://cdn.example/x1.mp4", StubServer.tvBox().currentUri());

		// The row keeps the title, the picture and the page, not the video source.
		List<VideoRecent> history = DbUtils.create(TvClientApplication.mInstance).findAll(VideoRecent.class);
		assertEquals(1, history.size());
		assertEquals("第一集", history.get(0).getTitle());
		assertEquals("http://img.example/x1.jpg", history.get(0).getImg());
		assertEquals(PAGE, history.get(0).getVideo());

		// the same page again is the same history row
		pageLoaded(act, PAGE, "http://cdn.example/x1.mp4", "第一集", "http://img.example/x1.jpg");
		assertEquals(1, DbUtils.create(TvClientApplication.mInstance).findAll(VideoRecent.class).size());
	}

	@Test
	public void withoutATvThePushOpensTheDeviceDialog() throws Exception {
		PlayActivity act = open();
		pageLoaded(act, PAGE, "http://cdn.example/x1.mp4", "第一集", "http://img.example/x1.jpg");
		waitFor("the push button", () -> act.findViewById(R.id.activity_play_tvpush).isClickable());
		click(act, R.id.activity_play_tvpush);
		// With no TV chosen, the push shows a SearchDeviceDialog and nothing reaches the TV box,
		// which stays without media.
		assertTrue(ShadowDialog.getLatestDialog() instanceof SearchDeviceDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("NO_MEDIA_PRESENT", StubServer.tvBox().transportState());
	}

	/** The user opens other videos from the page: the second is left before its picture came, the third page has no player. */
	@Test
	public void eachVideoWatchedKeepsItsOwnRecordWithItsPage() throws Exception {
		PlayActivity act = open();
		pageLoaded(act, PAGE, "http://cdn.example/x1.mp4", "第一集", "http://img.example/x1.jpg");
		WebView browser = (WebView) act.findViewById(R.id.vbBrowser);
		// Each link is passed through the browser's shouldOverrideUrlLoading before that page's
		// sources arrive.
		shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, "http://v.youku.com/v_show/id_X2.html");
		// The second page sends only a source and a title, is left before a picture comes, and
		// leaves no row.
		pageLoaded(act, "http://v.youku.com/v_show/id_X2.html", "http://cdn.example/x2.mp4", "第二集");
		shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, "http://v.youku.com/v_show/id_X3.html");
		// The third page has no video source but sends title and picture, and still gets a row
		// under its own page.
		pageLoaded(act, "http://v.youku.com/v_show/id_X3.html", null, "第三集", "http://img.example/x3.jpg");

		List<VideoRecent> history = DbUtils.create(TvClientApplication.mInstance).findAll(VideoRecent.class);
		// Sorting by title makes the first page's row come first.
		history.sort(Comparator.comparing(VideoRecent::getTitle));
		assertEquals(2, history.size());
		assertEquals(PAGE, history.get(0).getVideo());
		assertEquals("第三集", history.get(1).getTitle());
		assertEquals("http://img.example/x3.jpg", history.get(1).getImg());
		assertEquals("http://v.youku.com/v_show/id_X3.html", history.get(1).getVideo());
	}
}
