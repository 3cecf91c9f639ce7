/*
 * Robolectric tests of the phone app's Program tab, fed by the stub server's program list.
 * programTab signs in, starts the app, switches to the tab and returns that fragment's view, so
 * that ids are looked up only inside it. The first test checks the recommended grid and that
 * tapping a video opens the player with its URL. The second makes a pull-to-refresh fail by
 * stopping the server, then uses the retry view to load again.
 */
package com.dralenia.tvclient.fragment;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.ui.act.MainAct;
import com.dralenia.tvclient.ui.act.PlayActivity;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProgramFragmentTest extends AppHarness {

	/**
	 * Callers must seed the stub server before this runs, because switching tabs starts the load.
	 */
	private static View programTab() throws Exception {
		signedIn("13800000001", "老王");
		launch();
		MainAct main = next(MainAct.class);
		((RadioButton) main.findViewById(R.id.main_tab_program)).setChecked(true);
		// the Discover tab's list has the same id: look inside the Program tab
		waitFor("the tab", () -> main.getSupportFragmentManager().getFragments().get(1).getView() != null);
		return main.getSupportFragmentManager().getFragments().get(1).getView();
	}

	@Test
	public void programTabShowsRecommendedVideosAndATapPlaysOne() throws Exception {
		StubServer.programs().addTop("热播大片", "http://v.youku.com/v_show/id_T.html");
		StubServer.programs().addVideo("电视剧", "第一集", "http://v.youku.com/v_show/id_A.html");
		StubServer.programs().addVideo("电视剧", "第二集", "http://v.youku.com/v_show/id_B.html");
		StubServer.programs().addVideo("综艺", "周末秀", "http://v.youku.com/v_show/id_C.html");
		View tab = programTab();
		MainAct main = (MainAct) tab.getContext();
		GridView grid = ((PullToRefreshGridView) tab.findViewById(R.id.gvCommend)).getRefreshableView();
		// Three adapter positions: position 0 comes before the categories, then one position for
		// each category in the order they were added. At least two laid-out children are needed so
		// that getChildAt(1) is a real row.
		waitFor("the banner and the categories", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3
				&& grid.getChildCount() >= 2);
		assertEquals("热播大片", ((TextView) main.findViewById(R.id.commend_header_tvTitle)).getText().toString());
		// Position 2 is built through the adapter because it may not be laid out on screen.
		View show = grid.getAdapter().getView(2, null, grid);
		assertEquals("综艺", ((TextView) show.findViewById(R.id.commend_item_tvName)).getText().toString());
		View series = grid.getChildAt(1);
		assertEquals("电视剧", ((TextView) series.findViewById(R.id.commend_item_tvName)).getText().toString());
		ViewGroup videos = (ViewGroup) series.findViewById(R.id.commend_item_llVideos);
		// Both episodes added under the first category appear as that row's video buttons.
		assertEquals(2, videos.getChildCount());

		// The second button belongs to the second episode, so the player must receive that
		// episode's URL.
		videos.getChildAt(1).performClick();
		PlayActivity play = next(PlayActivity.class);
		assertEquals("http://v.youku.com/v_show/id_B.html", play.url);
	}

	@Test
	public void retryAfterAFailedRefreshLoadsAgain() throws Exception {
		StubServer.programs().addVideo("电视剧", "第一集", "http://v.youku.com/v_show/id_A.html");
		View tab = programTab();
		PullToRefreshGridView pull = (PullToRefreshGridView) tab.findViewById(R.id.gvCommend);
		waitFor("the categories", () -> pull.getRefreshableView().getAdapter() != null);
		// With the server stopped, the refresh fails. The finally block restarts it even if the
		// wait throws, so later steps and tests can reach the server.
		StubServer.stop();
		try {
			long t = SystemClock.uptimeMillis();
			// A made-up drag: down at y 20, ten moves of 40 px each, then up at y 420. That is a
			// 400 px pull downward from the top of the list, which starts a refresh.
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
			for (int i = 1; i <= 10; i++) {
				pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 20 + i * 40, 0));
			}
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 420, 0));
			// The retry view appears only after the refresh has failed.
			waitFor("the failed refresh", () -> tab.findViewById(R.id.commend_refersh).getVisibility() == View.VISIBLE);
		} finally {
			StubServer.start();
		}
		// This category is added after the restart. The reload must therefore come back with two
		// categories, three positions in all, which proves the data was fetched again.
		StubServer.programs().addVideo("综艺", "周末秀", "http://v.youku.com/v_show/id_C.html");
		tab.findViewById(R.id.commend_refersh).performClick();
		// The main content must be visible again, and the grid must hold the new data.
		waitFor("the reload", () -> tab.findViewById(R.id.commend_llMain).getVisibility() == View.VISIBLE
				&& pull.getRefreshableView().getAdapter().getCount() == 3);
	}
}
