/*
 * Tests creating a group chat from chosen friends, and supplies helpers that ChatActivityTest
 * reuses: signing in to the group list, unwrapping pull-to-refresh lists, ticking friend rows and
 * draining IM queues. The test checks that every member sees the new group with a creation message
 * and a notice. It also checks that refreshing the list keeps the ListView consistent with its
 * adapter while a background load is pending, and that the loading threads end.
 */
package com.dralenia.tvclient.ui.act.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.beans.GroupBean;
import com.dralenia.tvclient.ui.act.MainAct;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatGroupTest extends AppHarness {

	/** Logged in through the welcome screen, then the group list (its menu entry is the Discover tab's). */
	static ChatGroup groupsOf(String phone, String password) throws Exception {
		welcomeNotFirstRun();
		Activity welcome = launch();
		loginForm(welcome);
		login(welcome, phone, password);
		next(MainAct.class);
		// Built directly once the main screen is open, using the session the login just made.
		return Robolectric.buildActivity(ChatGroup.class).setup().get();
	}

	static ListView list(Activity a, int id) {
		// The pull-to-refresh wrapper holds the real ListView, which owns the adapter and takes
		// the item clicks.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** Ticks a friend's row as a tap on it does. */
	static void tick(ListView friends, int row) {
		// Adds one because the adapter has another row at position 0, so friend 0 sits at adapter
		// position 1.
		friends.performItemClick(friends.getAdapter().getView(row + 1, null, friends), row + 1, 0);
	}

	/** What the IM server has queued for a member, gathered until the condition holds. */
	static List<JSONObject> receivedBy(String member, String what, java.util.function.Predicate<List<JSONObject>> until) {
		// take drains the queue, so messages are gathered across polls and the predicate always
		// sees everything collected so far.
		List<JSONObject> got = new ArrayList<>();
		waitFor(what, () -> {
			got.addAll(StubServer.im().take(member));
			return until.test(got);
		});
		return got;
	}

	@Test
	public void createGroupFromFriendsNamedForEveryMemberWithMessageAndNotices() throws Exception {
		String a = StubServer.accounts().addUser("13800000001", "secret1", "老王");
		String b = StubServer.accounts().addUser("13800000002", "secret2", "小李");
		String c = StubServer.accounts().addUser("13800000003", "secret3", "小张");
		StubServer.friends().addFriends(a, b);
		StubServer.friends().addFriends(a, c);

		ChatGroup groups = groupsOf("13800000001", "secret1");
		click(groups, R.id.chatgroup_llCreateGroup);
		ChooseFriendsActivity choose = next(ChooseFriendsActivity.class);
		ListView friends = list(choose, R.id.gvCommend);
		// Three rows: the one at position 0 plus the two friends.
		waitFor("my friends", () -> friends.getAdapter() != null && friends.getAdapter().getCount() == 3);
		tick(friends, 0);
		tick(friends, 1);
		click(choose, R.id.tv_right_title_layout);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// An empty name is refused with a toast before any name is typed.
		dialog.findViewById(R.id.dialog_text_edit_tvRight).performClick();
		assertEquals("群名称不能为空或空格", ShadowToast.getTextOfLatestToast());
		((TextView) dialog.findViewById(R.id.dialog_text_edit_et)).setText("周末");
		dialog.findViewById(R.id.dialog_text_edit_tvRight).performClick();

		waitFor("the group created", () -> "群创建成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(choose.isFinishing());
		// Each invited member must see one group of three, the creator included, plus one creation
		// message and a friend notice from the creator.
		for (String member : new String[] { "13800000002", "13800000003" }) {
			JSONArray of = StubServer.im().groupsOfUser(member);
			assertEquals(1, of.size());
			assertEquals("周末", of.getJSONObject(0).getString("name"));
			assertEquals(3, of.getJSONObject(0).getJSONArray("members").size());
			JSONObject created = receivedBy(member, "the group-created message", got -> got.size() == 1).get(0);
			assertEquals("老王创建该群", created.getJSONObject("body").getString("message"));
			assertEquals("3", created.getJSONObject("attrs").getString("type"));
		}
		assertEquals(a, StubServer.friends().notices(b).get(0).getString("fromUserId"));
		assertEquals(a, StubServer.friends().notices(c).get(0).getString("fromUserId"));

		ListView shown = list(groups, R.id.chatgroup_listvCommend);
		groups.onRefresh(null);
		// Until the load's message is handled, the shown list keeps what its view was told.
		long end = System.currentTimeMillis() + 10000;
		// Polls for up to ten seconds until what-code 1 is pending on the handler. At that point
		// the load has produced its result but the result is not yet applied, and the view's count
		// must still match its adapter.
		while (!groups.handler.hasMessages(1) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(shown.getCount(), shown.getAdapter().getCount());
		waitFor("the new group listed", () -> shown.getAdapter() != null && shown.getAdapter().getCount() == 2);
		assertEquals("周末", ((GroupBean) shown.getAdapter().getItem(1)).emGroup.getGroupName());
		// Waits until no thread is running code of ChatGroup's nested classes, so the loading
		// threads do not outlive the test.
		waitFor("the loading threads to end", () -> Thread.getAllStackTraces().values().stream()
				.noneMatch(s -> java.util.Arrays.stream(s).anyMatch(f -> f.getClassName().startsWith(ChatGroup.class.getName() + "$"))));
	}
}
