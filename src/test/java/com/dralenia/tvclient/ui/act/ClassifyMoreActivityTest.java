/*
 * Loads a category's apps page by page in ClassifyMoreActivity and checks that pulling up past the
 * end appends the next page in order. pullUp scrolls to the last row and then replays a touch
 * drag, because the pull-to-refresh view reacts only to real touch events. A second test stops the
 * stub server so the first load fails, then restarts it and uses the retry text to load again.
 */
package com.dralenia.tvclient.ui.act;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.MotionEvent;
import android.widget.ListView;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.beans.AppInfo;
import com.dralenia.tvclient.R;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ClassifyMoreActivityTest extends AppHarness {

	/** The user scrolls to the end of the list and pulls it up past the footer. */
	private static void pullUp(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		// The pull only counts from the end of the list, so the test waits until the last row is
		// actually visible.
		list.setSelection(list.getCount() - 1);
		waitFor("the end of the list", () -> list.getLastVisiblePosition() == list.getCount() - 1);
		long t = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f;
		// The drag starts 20 px above the bottom and moves up in ten 40 px steps, 400 px in all,
		// before lifting.
		float y = pull.getHeight() - 20;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	@Test
	public void pullingUpAppendsTheNextPageWithoutSkippingOrRepeating() throws Exception {
		for (int i = 0; i < 23; i++) {
			StubServer.appStore().addApp("游戏", "游戏" + i, "com.example.game" + i);
		}
		ClassifyMoreActivity more = Robolectric.buildActivity(ClassifyMoreActivity.class,
				new Intent().putExtra("classify", "游戏")).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) more.findViewById(R.id.classifymore_listv);
		ListView list = pull.getRefreshableView();
		// Position 0 is not an app, so with 23 apps and pages of 10 the counts go 11, 21, then 24
		// after the last 3.
		waitFor("the first page", () -> list.getAdapter().getCount() == 11);
		pullUp(pull);
		waitFor("the second page", () -> list.getAdapter().getCount() == 21);
		pullUp(pull);
		waitFor("the last page", () -> list.getAdapter().getCount() == 24);
		// App i must sit at position i + 1, which proves no page was skipped or repeated.
		for (int i = 0; i < 23; i++) {
			assertEquals("游戏" + i, ((AppInfo) list.getAdapter().getItem(i + 1)).getSoftname());
		}
	}

	@Test
	public void aFailedLoadLoadsAgainOnTheRetryText() throws Exception {
		StubServer.appStore().addApp("游戏", "象棋", "com.example.chess");
		// The server is down while the activity is built, so its first load fails and the retry
		// text shows.
		StubServer.stop();
		ClassifyMoreActivity more;
		try {
			more = Robolectric.buildActivity(ClassifyMoreActivity.class, new Intent().putExtra("classify", "游戏")).setup().get();
			waitFor("the failure", () -> more.findViewById(R.id.classifymore_tvRefersh).getVisibility() == View.VISIBLE);
		} finally {
			// Restarting in finally keeps the server up for later tests even if the wait fails.
			StubServer.start();
		}
		click(more, R.id.classifymore_tvRefersh);
		ListView list = ((PullToRefreshListView) more.findViewById(R.id.classifymore_listv)).getRefreshableView();
		// After the retry, the list holds the leading row plus the single app in the category.
		waitFor("the category", () -> list.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, more.findViewById(R.id.classifymore_mainllContent).getVisibility());
	}
}
