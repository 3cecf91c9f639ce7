/*
 * Robolectric tests of adding friends: searching users by keyword, sending friend requests from
 * the result rows, and the address-book and WeChat invite paths. Shared helpers open the
 * add-friends screen from the friends list and drive a search as the keyboard would. Server state
 * comes from StubServer calls made before each screen opens, and results are awaited with waitFor
 * because they arrive asynchronously. The Contacts provider supplies a fixed address book once it
 * is registered under the contacts authority.
 */
package com.dralenia.tvclient.ui.act;

import static com.dralenia.tvclient.fragment.SearchHotFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.beans.BookAddressBean;
import com.dralenia.tvclient.beans.FriendBean;
import com.dralenia.tvclient.ui.act.account.AddressBookActivity;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchFriendActTest extends AppHarness {

	/** The phone's address book: three contacts. */
	public static class Contacts extends AppHarness.QueryProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Rows are built in the order of the requested projection, so a caller that asks for
			// two columns gets name then number; MatrixCursor rejects a row whose length differs
			// from the column count.
			MatrixCursor c = new MatrixCursor(projection);
			// This number has spaces in it, yet the address-book test below expects this contact
			// to resolve to user b.
			c.addRow(new Object[] { "李四", "138 0000 0002" });
			c.addRow(new Object[] { "张三", "13800000003" });
			c.addRow(new Object[] { "王五", "13900000009" });
			return c;
		}
	}

	/** "+" in my friends, opened from the Discover tab's menu. */
	static SearchFriendAct addFriends() throws Exception {
		// The right-hand title button of the friends screen opens the add-friends screen.
		click(FriendstActTest.friends(), R.id.tv_right_title);
		return next(SearchFriendAct.class);
	}

	/** Types the key into the search box and presses the keyboard's search key; gives the result list. */
	static ListView search(SearchFriendAct act, String key) {
		EditText edit = (EditText) act.findViewById(R.id.search_friends_edit);
		// The edit box is made the activity's current focus before the search key is sent, as a
		// tap on it would do.
		shadowOf(act).setCurrentFocus(edit);
		edit.setText(key);
		// Calls the edit's editor-action handling directly with the search action, in place of a
		// keypress.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Every call returns the same list view, so tests keep one reference and read it again
		// after each search.
		return (ListView) act.findViewById(R.id.search_friends_result_list);
	}

	@Test
	public void strangersFoundByKeyAndAFriendRequestSent() throws Exception {
		String me = signedIn("13800000001", "老王");
		String b = StubServer.accounts().addUser("13800000002", "secret2", "小李");
		String c = StubServer.accounts().addUser("13800000003", "secret3", "小张");
		StubServer.accounts().addUser("13900000004", "secret4", "大刘");
		// c is already a friend, so the first search matches both b and c but lists only b.
		StubServer.friends().addFriends(me, c);
		SearchFriendAct act = addFriends();
		ListView list = search(act, "小");
		waitFor("the stranger", () -> list.getAdapter().getCount() == 1);
		search(act, "刘");
		// The count is 1 both before and after this search, so the wait is on the changed
		// nickname, not on the count.
		waitFor("the new search", () -> "大刘".equals(((FriendBean) list.getAdapter().getItem(0)).dearname));
		assertEquals(1, list.getAdapter().getCount());
		search(act, "无名");
		// A search with no match shows this toast; the next line checks it also empties the list.
		waitFor("nobody found", () -> "不存在该好友".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getAdapter().getCount());
		// Searching again after an empty result checks the list fills up once more.
		search(act, "小");
		waitFor("the stranger again", () -> list.getAdapter().getCount() == 1);
		assertEquals(b, ((FriendBean) list.getAdapter().getItem(0)).id);
		// A row built without a recycled view is bound to position 0 alone; its add button sends
		// the request.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.item_friend_btnAdd).performClick();
		waitFor("the request", () -> "添加好友请求已发送".equals(ShadowToast.getTextOfLatestToast()));
		// The request is stored as a notification for b, with the signed-in user as sender.
		assertEquals(me, StubServer.friends().msgNotifys(b).get(0).getString("send_req_userid"));
		// The same row now shows the waiting text in place of the add label.
		assertEquals("等待验证", text(row, R.id.item_friend_btnAdd));
	}

	/** The add button's waiting look stays with the row tapped, and goes when the request fails. */
	@Test
	public void aTappedAddButtonKeepsToItsRowAndComesBackWhenTheRequestFails() throws Exception {
		String me = signedIn("13800000001", "老王");
		StubServer.accounts().addUser("13800000002", "secret2", "小李");
		String c = StubServer.accounts().addUser("13800000003", "secret3", "小张");
		ListView list = search(addFriends(), "小");
		// Both the adapter count and the child count must reach 2, so the rows are laid out before
		// getChildAt is used below.
		waitFor("the strangers", () -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
		// The server's order of the two strangers is not fixed, so i is whichever position holds
		// c.
		int i = ((FriendBean) list.getAdapter().getItem(1)).id.equals(c) ? 1 : 0;
		// Taps b's row, the one that is not at i.
		View row = list.getAdapter().getView(1 - i, null, list);
		row.findViewById(R.id.item_friend_btnAdd).performClick();
		waitFor("the request", () -> "添加好友请求已发送".equals(ShadowToast.getTextOfLatestToast()));
		// b's row view is reused for c's position; it must show the add label again, so the
		// waiting look follows the position and not the view.
		assertEquals("添加", text(list.getAdapter().getView(i, row, list), R.id.item_friend_btnAdd));

		// Making c a friend now makes the next request to c fail.
		StubServer.friends().addFriends(me, c);
		list.getChildAt(i).findViewById(R.id.item_friend_btnAdd).performClick();
		waitFor("the refusal", () -> "你们已经是好友了".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the button on c's row goes back to the add label.
		waitFor("the add button back", () -> "添加".equals(text(list.getChildAt(i), R.id.item_friend_btnAdd)));
	}

	/** Address book rows: a pending request takes no taps; reused rows drop the last contact's state. */
	@Test
	public void addressBookRowsShowOnlyTheirOwnContact() throws Exception {
		String me = signedIn("13800000001", "老王");
		StubServer.accounts().addUser("13800000002", "secret2", "小李");
		// A pending request from the signed-in user to c, so c's address-book row starts in the
		// waiting state.
		StubServer.friends().requestFriend(me, StubServer.accounts().addUser("13800000003", "secret3", "小张"));
		// Registers the Contacts provider under the contacts authority, so the address book's
		// query reaches it.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		SearchFriendAct act = addFriends();
		act.findViewById(R.id.search_friends_rlBookaddr).performClick();
		ListView list = (ListView) next(AddressBookActivity.class).findViewById(R.id.address_book_list);
		waitFor("the contacts", () -> list.getAdapter().getCount() == 3);
		ListAdapter a = list.getAdapter();
		// Position 1 is the second contact, who is c, with the pending request.
		View row = a.getView(1, null, list);
		View button = row.findViewById(R.id.item_bookaddress_btnAdd);
		assertEquals("等待验证", text(row, R.id.item_bookaddress_btnAdd));
		// At least one of enabled and clickable is off, so the waiting button cannot be tapped.
		assertFalse(button.isEnabled() && button.isClickable());
		// The same row is rebound to position 0 (b, with no request); the button reference stays
		// valid because the view is reused.
		a.getView(0, row, list);
		assertEquals("添加", text(row, R.id.item_bookaddress_btnAdd));
		assertTrue(button.isEnabled() && button.isClickable());
		// A row first bound to the contact with no account is rebound to position 0; its nickname
		// view must become visible again.
		row = a.getView(0, a.getView(2, null, list), list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_bookaddress_tvNickname).getVisibility());
	}

	@Test
	public void addressBookShowsUsersFriendsAndOthersToInvite() throws Exception {
		String me = signedIn("13800000001", "老王");
		String b = StubServer.accounts().addUser("13800000002", "secret2", "小李");
		String c = StubServer.accounts().addUser("13800000003", "secret3", "小张");
		StubServer.friends().addFriends(me, c);
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		SearchFriendAct act = addFriends();
		// The WeChat row sends an invite; the last recorded request is that invite, and its title
		// carries the user's nickname to search for.
		act.findViewById(R.id.search_friends_rlWeixin).performClick();
		List<BaseReq> sent = WXAPIFactory.sentRequests();
		SendMessageToWX.Req invite = (SendMessageToWX.Req) sent.get(sent.size() - 1);
		assertTrue(invite.message.title.contains("搜昵称：老王"));
		act.findViewById(R.id.search_friends_rlBookaddr).performClick();
		AddressBookActivity book = next(AddressBookActivity.class);
		ListView list = (ListView) book.findViewById(R.id.address_book_list);
		waitFor("the contacts", () -> list.getAdapter().getCount() == 3);
		BookAddressBean li = (BookAddressBean) list.getAdapter().getItem(0);
		assertEquals("李四", li.getName());
		assertEquals(b, li.getUserid());
		// c is already a friend, so the added marker shows and the nickname line carries c's
		// nickname after a prefix.
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.item_bookaddress_btnAdded).getVisibility());
		assertEquals("极客：  小张", text(list.getAdapter().getView(1, null, list), R.id.item_bookaddress_tvNickname));

		// b has an account but is not a friend, so b's row has an add button that sends a request.
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_bookaddress_btnAdd).performClick();
		waitFor("the request", () -> "添加好友请求已发送".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(me, StubServer.friends().msgNotifys(b).get(0).getString("send_req_userid"));
		// The third contact has no account, so the row offers an invite, which starts an activity
		// with an smsto URI for that contact's number.
		list.getAdapter().getView(2, null, list).findViewById(R.id.item_bookaddress_btnInvite).performClick();
		Intent sms = shadowOf(book).getNextStartedActivity();
		assertEquals("smsto:13900000009", sms.getDataString());
	}
}
