/*
 * Opens a post author's profile from the hot posts and checks the follow counts, the paged picture
 * list and sending a friend request. The stub server's follow links decide the counts and whether
 * the add button shows. Scrolling to the last row must load the next page before a picture can be
 * opened. The request is checked both in b's notifications on the server and in the button swap on
 * screen.
 */
package com.dralenia.tvclient.ui.act;

import static com.dralenia.tvclient.fragment.SearchHotFragmentTest.hotPosts;
import static com.dralenia.tvclient.fragment.SearchHotFragmentTest.pictures;
import static com.dralenia.tvclient.fragment.SearchHotFragmentTest.row;
import static com.dralenia.tvclient.fragment.SearchHotFragmentTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.beans.SearchEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountActTest extends AppHarness {

	/** The profile of a post's author, opened from the avatar in the hot posts. */
	static AccountAct profileFromPost(int rows) throws Exception {
		// Clicking the avatar in the first of `rows` hot posts starts AccountAct, and next picks
		// that started activity up.
		row(hotPosts(rows), 0).findViewById(R.id.item_search_ivHead).performClick();
		return next(AccountAct.class);
	}

	@Test
	public void countsPicturesPagedAndAFriendRequest() throws Exception {
		String me = signedIn("13800000001", "老王");
		String b = StubServer.accounts().addUser("13800000002", "secret2", "小李");
		String c = StubServer.accounts().addUser("13800000003", "secret3", "小张");
		String[] img = pictures(b, 12);
		// b and c follow each other, and me follows only c, so b shows 1 following and 1 fan, and
		// the add button stays visible because me does not follow b.
		StubServer.friends().follow(b, c);
		StubServer.friends().follow(c, b);
		StubServer.friends().follow(me, c);

		AccountAct act = profileFromPost(10);
		View root = act.findViewById(android.R.id.content);
		waitFor("the profile", () -> "小李".equals(text(root, R.id.user_name_tv)));
		assertEquals("1", text(root, R.id.guanzhu_count_tv));
		assertEquals("1", text(root, R.id.fensi_count_tv));
		assertEquals(View.VISIBLE, act.findViewById(R.id.guanzhua_btn).getVisibility());

		// The parallax view wraps the list, and its first child is the ListView itself.
		ListView list = (ListView) ((FrameLayout) act.findViewById(R.id.parallax_list)).getChildAt(0);
		// Counts include one leading row: 1 + 5 for the first page of b's 12 pictures.
		waitFor("the first page of pictures", () -> list.getAdapter().getCount() == 1 + 5);
		// Selecting the last loaded row asks for the next page, which adds one row (1 + 6).
		list.setSelection(5);
		waitFor("the next page", () -> list.getAdapter().getCount() == 1 + 6);
		list.getAdapter().getView(6, null, list).findViewById(R.id.pics_layout2).performClick();
		assertEquals(img[1], ((SearchEntity) next(PicsDetailAct.class).getIntent().getSerializableExtra("searchentity")).getId());

		act.findViewById(R.id.guanzhua_btn).performClick();
		waitFor("the request", () -> "添加好友请求已发送".equals(ShadowToast.getTextOfLatestToast()));
		// The request must reach b as a notification whose sender is me.
		assertEquals(me, StubServer.friends().msgNotifys(b).get(0).getString("send_req_userid"));
		waitFor("the waiting mark", () -> act.findViewById(R.id.guanzhua2_btn).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, act.findViewById(R.id.guanzhua_btn).getVisibility());
	}
}
