/*
 * Robolectric tests of the screen that lists who praised a picture. The first test seeds praises
 * on the StubServer and walks from the hot-posts feed through the picture detail to the praise
 * list, then checks newest-first order, the follow flag and that the signed-in user is left out.
 * The second opens the screen directly, stops the server and drags the list down by hand, then
 * checks the refresh header goes away once the failed refresh ends. Both depend on AppHarness
 * helpers such as signedIn, next and waitFor.
 */
package com.dralenia.tvclient.ui.act;

import static com.dralenia.tvclient.fragment.SearchHotFragmentTest.hotPosts;
import static com.dralenia.tvclient.fragment.SearchHotFragmentTest.pictures;
import static com.dralenia.tvclient.fragment.SearchHotFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.beans.PraseBean;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PraseDetailActTest extends AppHarness {

	@Test
	public void whoPraisedAPictureNewestFirstWithoutMe() throws Exception {
		String me = signedIn("13800000001", "老王");
		String b = StubServer.accounts().addUser("13800000002", "secret2", "小李");
		String c = StubServer.accounts().addUser("13800000003", "secret3", "小张");
		String[] img = pictures(b, 1);
		StubServer.discover().praise(img[1], c);
		// The pause puts c's praise at least a second before the next two, so c's praise is
		// clearly the oldest and the newest-first order can be seen.
		Thread.sleep(1100);
		StubServer.discover().praise(img[1], me);
		StubServer.discover().praise(img[1], b);
		StubServer.friends().follow(me, b);

		row(hotPosts(1), 0).findViewById(R.id.item_search_llPush).performClick();
		next(PicsDetailAct.class).findViewById(R.id.pics_detail_praise_persons).performClick();
		PraseDetailAct act = next(PraseDetailAct.class);
		ListView list = ((PullToRefreshListView) act.findViewById(R.id.zan_list)).getRefreshableView();
		// The count includes the pull-to-refresh header at position 0, so three means b and c are
		// listed and the signed-in user is not.
		waitFor("the praisers", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// b praised after the signed-in user and after c, so b is first in newest-first order;
		// hasAttention is 1 because of the follow made above.
		PraseBean first = (PraseBean) list.getAdapter().getItem(1);
		assertEquals("小李", first.dearname);
		assertEquals(1, first.hasAttention);
		// c's praise is the oldest, so it comes last.
		assertEquals(c, ((PraseBean) list.getAdapter().getItem(2)).id);
	}

	@Test
	public void aFailedPullDownPutsTheHeaderAway() throws Exception {
		String me = signedIn("13800000001", "老王");
		PraseDetailAct act = Robolectric.buildActivity(PraseDetailAct.class,
				new Intent().putExtra("imgId", "1").putExtra("user_id", me)).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) act.findViewById(R.id.zan_list);
		waitFor("the first page", () -> !act.isProgressShowing());
		// With the server stopped the refresh fails; the finally block restarts it so the rest of
		// the run still has a server.
		StubServer.stop();
		try {
			long t = SystemClock.uptimeMillis();
			float x = pull.getWidth() / 2f;
			// A hand-made drag: down at y=20, ten moves of 40 pixels each down to y=420, then up
			// at 420, all at the list's horizontal middle.
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
			for (int i = 1; i <= 10; i++) {
				pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 20 + i * 40, 0));
			}
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 420, 0));
			// The header shows right after release, so the refresh has started before the failure
			// is awaited.
			assertTrue(pull.isHeaderShown());
			waitFor("the failed refresh", () -> !act.isProgressShowing());
		} finally {
			StubServer.start();
		}
		// Checked after the server is back, so only the failed refresh could have put the header
		// away.
		assertFalse(pull.isHeaderShown());
	}
}
