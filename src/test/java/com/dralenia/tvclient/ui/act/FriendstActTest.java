/*
 * Drives the friends screen against the stub server. friends() reaches it the way the Discover
 * menu does: it builds MainAct and starts FriendstAct with the intent that menu entry fires.
 * list() waits until the adapter holds the expected rows. The test seeds two friendships, filters
 * by a name character, and deletes the remaining match through its swipe menu.
 */
package com.dralenia.tvclient.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;
import android.widget.ListView;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.beans.FriendBean;
import com.dralenia.tvclient.fragment.SearchFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FriendstActTest extends AppHarness {

	/** My friends, opened from the Discover tab's menu. */
	static FriendstAct friends() throws Exception {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		return Robolectric.buildActivity(FriendstAct.class, SearchFragmentTest.menu(main, R.id.ll_myFriends).intent).setup().get();
	}

	static ListView list(FriendstAct act, int rows) {
		ListView list = (ListView) act.findViewById(R.id.my_friends_list);
		// Friends load asynchronously, so the count is polled rather than read once.
		waitFor(rows + " friends", () -> list.getAdapter().getCount() == rows);
		return list;
	}

	@Test
	public void friendsSearchedLocallyAndDeletedBySwipeMenu() throws Exception {
		String me = signedIn("13800000001", "老王");
		String b = StubServer.accounts().addUser("13800000002", "secret2", "小李");
		String c = StubServer.accounts().addUser("13800000003", "secret3", "小张");
		StubServer.friends().addFriends(me, b);
		StubServer.friends().addFriends(me, c);
		FriendstAct act = friends();
		ListView list = list(act, 2);
		type(act, R.id.search_edit, "张");
		// The filter is checked with no wait, so it runs locally on the loaded rows and keeps only
		// the friend whose name holds the typed character.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(c, ((FriendBean) list.getAdapter().getItem(0)).id);

		// The row must be drawn before its menu exists; the row's child 1 is taken as the swipe
		// menu and its first child as the delete button, clicked directly instead of swiping.
		waitFor("the row drawn", () -> list.getChildCount() == 1);
		((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
		waitFor("the friend deleted", () -> !StubServer.friends().areFriends(me, c));
		waitFor("the list without them", () -> list.getAdapter().getCount() == 1 && b.equals(((FriendBean) list.getAdapter().getItem(0)).id));
		// The deletion holds from c's side too, not only from mine.
		assertFalse(StubServer.friends().areFriends(c, me));
	}
}
