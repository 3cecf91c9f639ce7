/*
 * Robolectric tests of SearchAttentionFragment, hosted alone in a plain FragmentActivity. It lists
 * the posts of one of the user's bound boxes, taking the first box by default, and a picker that
 * filters boxes by typed name switches boxes. The second test covers a logged-out user and a user
 * with no box. In both, the pulls at either end and the box search must end at once without
 * loading anything.
 */
package com.dralenia.tvclient.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchAttentionFragmentTest extends AppHarness {

	@Test
	public void postsOfTheChosenBoxAndThePickerFiltersBoxesByName() throws Exception {
		String me = signedIn("13800000001", "老王");
		// Two boxes are bound in this order. The first one is shown first and gives the title.
		StubServer.boxes().bind(me, "reg-1", "客厅");
		StubServer.boxes().bind(me, "reg-2", "卧室");
		StubServer.circles().addPicture("reg-1", me, "http://tvclient.example:8080/a.png", "2024-05-01 10:00:00");
		StubServer.circles().addPicture("reg-1", me, "http://tvclient.example:8080/b.png", "2024-05-02 10:00:00");
		// The id of the only post on the second box is kept so the post shown after switching can
		// be checked.
		String bedroom = StubServer.circles().addPicture("reg-2", me, "http://tvclient.example:8080/c.png", "2024-05-03 10:00:00");

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SearchAttentionFragment f = new SearchAttentionFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		TextView title = (TextView) host.findViewById(R.id.searchatte_tvTvtle);
		// Two posts belong to the first box.
		waitFor("the first box's posts", () -> f.searchAdapter != null && f.searchAdapter.getCount() == 2);
		assertEquals("客厅", title.getText().toString());

		click(host, R.id.searchate_rlMore);
		ListView picker = (ListView) host.findViewById(R.id.searchatte_listvDev);
		assertEquals(View.VISIBLE, picker.getVisibility());
		// The typed character is in only one of the two box names, so the filtered picker keeps
		// one entry.
		type(host, R.id.searchatte_edtSearch, "卧");
		assertEquals(1, picker.getAdapter().getCount());
		// Clicking position 0 of the filtered list chooses that box: the title changes, the picker
		// hides, and the post list reloads.
		picker.performItemClick(null, 0, 0);
		assertEquals("卧室", title.getText().toString());
		assertEquals(View.GONE, picker.getVisibility());
		waitFor("the other box's posts", () -> f.searchAdapter.getCount() == 1);
		assertEquals(bedroom, ((com.dralenia.tvclient.beans.SearchEntity) f.searchAdapter.getItem(0)).getId());
	}

	/** Hosts the screen; a pull at both ends and a typed box name ask nothing and leave the list as it was. */
	private static void pullsAndSearchEnd(String notice) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SearchAttentionFragment f = new SearchAttentionFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		waitFor("the notice", () -> notice.equals(ShadowToast.getTextOfLatestToast()));
		PullToRefreshListView ptr = (PullToRefreshListView) host.findViewById(R.id.gvCommend);
		// setRefreshing puts the list into the refreshing state that a user's pull would.
		// onRefresh is then called directly, and it must end that state, since no load is
		// possible.
		ptr.setRefreshing();
		f.onRefresh(ptr);
		assertFalse(ptr.isHeaderShown());
		// A positive scroll offset stands for the pull-up end, as in the hot-posts test, so this
		// second call checks the footer.
		ptr.scrollTo(0, 10);
		f.onRefresh(ptr);
		assertFalse(ptr.isFooterShown());
		click(host, R.id.searchate_rlMore);
		type(host, R.id.searchatte_edtSearch, "客");
		// With no box to choose from, the filter leaves the picker empty.
		assertEquals(0, ((ListView) host.findViewById(R.id.searchatte_listvDev)).getAdapter().getCount());
	}

	@Test
	public void withNoBoxOrLoggedOutPullsAndTheBoxSearchEndAtOnce() throws Exception {
		// First logged out, then signed in but with no bound box. Each call builds a new host, so
		// every case starts from a fresh fragment.
		pullsAndSearchEnd("请先登录");
		signedIn("13800000001", "老王");
		pullsAndSearchEnd("对不起，你还没有关联远程设备");
	}
}
