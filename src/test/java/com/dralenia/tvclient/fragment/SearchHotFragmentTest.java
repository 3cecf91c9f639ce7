/*
 * Robolectric tests of the Discover tab's hot posts. hotPosts builds the main screen and waits for
 * the first page. row builds a post's view through the adapter, and pictures seeds dated posts so
 * their order is known. The tests check newest-first paging of ten, pull-down reload, pull-up
 * loading of older posts and toggling praise. The last test checks that praise given in the
 * picture detail screen shows in the list row it was opened from, through the static listdata.
 */
package com.dralenia.tvclient.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.ui.act.MainAct;
import com.dralenia.tvclient.ui.act.PicsDetailAct;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchHotFragmentTest extends AppHarness {

	/** The Discover tab's hot posts, once the first page is shown. */
	public static SearchHotFragment hotPosts(int rows) throws Exception {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		// Fragment index 0 is the Discover tab, and its first inner fragment is the hot-posts
		// list.
		SearchFragment discover = (SearchFragment) main.getSupportFragmentManager().getFragments().get(0);
		SearchHotFragment hot = (SearchHotFragment) discover.listFragment.get(0);
		waitFor(rows + " posts", () -> hot.searchAdapter != null && hot.searchAdapter.getCount() == rows);
		return hot;
	}

	/** The post at the index as the list draws it. */
	public static View row(SearchHotFragment hot, int i) {
		ListView list = ((PullToRefreshListView) hot.getView().findViewById(R.id.gvCommend)).getRefreshableView();
		// The view is built from the adapter, not taken from the list's children, so rows that are
		// not laid out can be read and the text is current.
		return hot.searchAdapter.getView(i, null, list);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Pictures 1..n of the user pushed to a box on days 1..n, so higher numbers are newer. */
	public static String[] pictures(String userId, int n) {
		// The array has n + 1 slots so that ids[i] is picture i. Slot 0 stays null.
		String[] ids = new String[n + 1];
		for (int i = 1; i <= n; i++) {
			ids[i] = StubServer.circles().addPicture("tv-1", userId, "http://tvclient.example:8080/p" + i + ".png",
					String.format("2024-05-%02d 10:00:00", i));
		}
		return ids;
	}

	@Test
	public void newestFirstPullDownReloadsPullUpLoadsOlderAndPraiseCounts() throws Exception {
		String me = signedIn("13800000001", "老王");
		String b = StubServer.accounts().addUser("13800000002", "secret2", "小李");
		String[] img = pictures(b, 12);
		// Twelve posts at ten a page: the first page runs from picture 12 down to picture 3.
		SearchHotFragment hot = hotPosts(10);
		assertEquals("小李", text(row(hot, 0), R.id.item_search_tvNickname));
		// listdata is a static field of SearchHotFragment, so it is read from the class and is
		// shared by all its instances.
		assertEquals(img[12], SearchHotFragment.listdata.get(0).getId());
		assertEquals(img[3], SearchHotFragment.listdata.get(9).getId());

		// A post newer than all the others is added after the first load.
		String newest = StubServer.circles().addPicture("tv-1", b, "http://tvclient.example:8080/p13.png", "2024-05-20 10:00:00");
		PullToRefreshListView ptr = (PullToRefreshListView) hot.getView().findViewById(R.id.gvCommend);
		// A negative offset makes onRefresh the pull-down case. The page is loaded again, not
		// appended, so it stays at ten with the new post first.
		ptr.scrollTo(0, -10);
		hot.onRefresh(ptr);
		waitFor("the reload", () -> newest.equals(SearchHotFragment.listdata.get(0).getId()));
		assertEquals(10, hot.searchAdapter.getCount());
		// A positive offset is the pull-up case. After the reload the list ends at picture 4, so
		// loading older posts adds pictures 3, 2 and 1, for 13 in all.
		ptr.scrollTo(0, 10);
		hot.onRefresh(ptr);
		waitFor("the older posts", () -> hot.searchAdapter.getCount() == 13);
		assertEquals(img[1], SearchHotFragment.listdata.get(12).getId());

		// Row 1 is picture 12, because the newest post is at row 0. A first tap praises it and a
		// second tap takes the praise back. The row's count follows the server each time.
		row(hot, 1).findViewById(R.id.item_search_llParise).performClick();
		waitFor("the praise", () -> StubServer.discover().praisers(img[12]).contains(me));
		waitFor("the row's count", () -> "1".equals(text(row(hot, 1), R.id.item_search_tvParise)));
		row(hot, 1).findViewById(R.id.item_search_llParise).performClick();
		waitFor("the praise taken back", () -> StubServer.discover().praisers(img[12]).isEmpty());
		waitFor("the row's count", () -> "0".equals(text(row(hot, 1), R.id.item_search_tvParise)));
	}

	@Test
	public void praisingInThePictureDetailUpdatesTheListItCameFrom() throws Exception {
		String me = signedIn("13800000001", "老王");
		String b = StubServer.accounts().addUser("13800000002", "secret2", "小李");
		String[] img = pictures(b, 2);
		// The older picture starts with one praise from another user. It is row 1 in a list of
		// two.
		StubServer.discover().praise(img[1], b);
		SearchHotFragment hot = hotPosts(2);
		row(hot, 1).findViewById(R.id.item_search_llPush).performClick();
		PicsDetailAct detail = next(PicsDetailAct.class);
		assertEquals("小李", text(detail.findViewById(android.R.id.content), R.id.pics_detail_name));
		assertEquals("1", text(detail.findViewById(android.R.id.content), R.id.pics_detail_praise_count));

		detail.findViewById(R.id.pics_detail_praise_layout).performClick();
		waitFor("the detail's count", () -> "2".equals(text(detail.findViewById(android.R.id.content), R.id.pics_detail_praise_count)));
		assertTrue(StubServer.discover().praisers(img[1]).contains(me));
		// The list row changes to the detail screen's new count without a reload.
		waitFor("the list's row", () -> "2".equals(text(row(hot, 1), R.id.item_search_tvParise)));
		// Only the praised item's isClickPraise becomes 1. The other row stays 0.
		assertEquals(1, SearchHotFragment.listdata.get(1).getIsClickPraise());
		assertTrue(SearchHotFragment.listdata.get(0).getIsClickPraise() == 0);
	}
}
