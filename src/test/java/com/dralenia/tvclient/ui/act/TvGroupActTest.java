/*
 * Robolectric test of a TV box's picture circle. openCircle stores an account locally so the app
 * counts as logged in, hosts FriendsCircleFragment in a plain activity and taps the box's entry to
 * open TvGroupAct. The timeline groups pictures by day, then by user, and loads older pages
 * through onRefresh, which the test calls directly after setting the list's scroll offset.
 * timeline and grid reach into the pull-to-refresh list and one user's picture grid for the
 * checks.
 */
package com.dralenia.tvclient.ui.act;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.beans.Account;
import com.dralenia.tvclient.beans.CirclePicsBean;
import com.dralenia.tvclient.beans.ImageBean;
import com.dralenia.tvclient.fragment.FriendsCircleFragment;
import com.dralenia.tvsdk.DbUtils;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TvGroupActTest extends AppHarness {

	/** The user is logged in (stored account) and opens the box's circle from the friends circle. */
	static TvGroupAct openCircle(String userId, String phone) throws Exception {
		Account account = new Account();
		account.setId(userId);
		account.setPhone(phone);
		// The locally saved account and the user id together make the app treat the user as logged
		// in without a server login.
		DbUtils.create(TvClientApplication.mInstance).save(account);
		TvClientApplication.mInstance.setUserId(userId);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow attaches the fragment at once, so its views can be found on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FriendsCircleFragment()).commitNow();
		ListView circle = ((PullToRefreshListView) host.findViewById(R.id.friends_circles_list)).getRefreshableView();
		// Two items: the pull-to-refresh header at position 0 and the one TV circle at position 1.
		waitFor("the TV circle", () -> circle.getAdapter() != null && circle.getAdapter().getCount() == 2);
		circle.performItemClick(null, 1, 0);
		return next(TvGroupAct.class);
	}

	static ListView timeline(TvGroupAct act) {
		return ((PullToRefreshListView) act.findViewById(R.id.tv_circle_list)).getRefreshableView();
	}

	/** The picture grid of one user's row in a time slot, as the timeline shows it. */
	static GridView grid(ListView timeline, int slot, int user) {
		// slot + 1 skips the header; a fresh row is built for the slot each time, and user indexes
		// the user rows inside it.
		View row = timeline.getAdapter().getView(slot + 1, null, timeline);
		return (GridView) ((android.view.ViewGroup) row.findViewById(R.id.tv_circle_detail_users)).getChildAt(user)
				.findViewById(R.id.pics_layout1);
	}

	@Test
	public void picturesByDayAndUserPagedAndAPictureOpensTheGallery() throws Exception {
		String a = StubServer.accounts().addUser("13800000001", "secret1", "老王");
		String b = StubServer.accounts().addUser("13800000002", "secret2", "小李");
		StubServer.circles().addTvCircle(a, "tv-1", "客厅电视");
		for (int i = 1; i <= 5; i++) {
			StubServer.circles().addPicture("tv-1", a, "http://tvclient.example:8080/a" + i + ".png", "2024-05-01 10:0" + i + ":00");
		}
		StubServer.circles().addPicture("tv-1", b, "http://tvclient.example:8080/b1.png", "2024-05-02 09:00:00");
		StubServer.circles().addPicture("tv-1", a, "http://tvclient.example:8080/a6.png", "2024-05-02 08:00:00");

		TvGroupAct act = openCircle(a, "13800000001");
		assertEquals("客厅电视", ((android.widget.TextView) act.findViewById(R.id.tv_center_title)).getText().toString());
		ListView list = timeline(act);
		// Three items are the header and two day slots: the later day with b's and a's pictures,
		// and the earlier day with four of a's five.
		waitFor("the first page", () -> list.getAdapter().getCount() == 3);
		CirclePicsBean today = (CirclePicsBean) list.getAdapter().getItem(1);
		assertEquals("2024-05-02", today.time);
		// b's picture is the later one on that day, so b's group comes before a's.
		assertEquals(b, today.groups.get(0).userId);
		assertEquals(a, today.groups.get(1).userId);
		assertEquals(4, ((CirclePicsBean) list.getAdapter().getItem(2)).groups.get(0).imgs.size());

		PullToRefreshListView ptr = (PullToRefreshListView) act.findViewById(R.id.tv_circle_list);
		// The test sets the scroll offset before calling onRefresh directly: positive here for the
		// next page, negative below for a reload.
		ptr.scrollTo(0, 10);
		act.onRefresh(ptr);
		waitFor("the second page", () -> list.getAdapter().getCount() == 4);
		// The remaining oldest picture arrives as its own new item, even though it falls on the
		// same day as item 2.
		List<ImageBean> older = ((CirclePicsBean) list.getAdapter().getItem(3)).groups.get(0).imgs;
		assertEquals("http://tvclient.example:8080/a1.png", older.get(0).filekey);
		ptr.scrollTo(0, 10);
		act.onRefresh(ptr);
		// A third request finds nothing more; the count stays at four.
		waitFor("the end of the timeline", () -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, list.getAdapter().getCount());

		// Slot 1 is the earlier day, and user 0 there is a, with four pictures.
		GridView grid = grid(list, 1, 0);
		grid.performItemClick(null, 2, 0);
		PicsGallaryAct gallery = next(PicsGallaryAct.class);
		// The gallery gets the tapped index under the postion key and the whole four-picture list
		// of that group.
		assertEquals(2, gallery.getIntent().getIntExtra("postion", -1));
		assertEquals(4, ((List<?>) gallery.getIntent().getSerializableExtra("imgsList")).size());

		// The box's pictures are gone: pulling down empties the list the view shows.
		StubServer.circles().reset();
		ptr.scrollTo(0, -10);
		act.onRefresh(ptr);
		// Only the header is left, so the reload replaced the list instead of adding to it.
		waitFor("the emptied timeline", () -> list.getCount() == 1);
	}
}
