/*
 * Checks the friends circle list: TV circles first, then IM groups ordered by their latest
 * message, with member heads and the screens rows open. circleOf signs in through the welcome
 * screen, then hosts FriendsCircleFragment alone in a bare activity and returns its inner list.
 * Rows are GroupBean items read through row, which skips the pull-to-refresh header.
 */
package com.dralenia.tvclient.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.beans.GroupBean;
import com.dralenia.tvclient.ui.act.MainAct;
import com.dralenia.tvclient.ui.act.TvGroupAct;
import com.dralenia.tvclient.ui.act.chat.ChatActivity;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshListView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FriendsCircleFragmentTest extends AppHarness {

	/** A logged in (through the welcome screen), the friends circle on its own host. */
	static ListView circleOf(String phone, String password) throws Exception {
		welcomeNotFirstRun();
		Activity welcome = launch();
		loginForm(welcome);
		login(welcome, phone, password);
		next(MainAct.class);
		// A bare host keeps the fragment apart from the main screen's own fragments.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FriendsCircleFragment()).commitNow();
		return ((PullToRefreshListView) host.findViewById(R.id.friends_circles_list)).getRefreshableView();
	}

	static GroupBean row(ListView list, int i) {
		// Position 0 is the list's header, so row i is item i+1.
		return (GroupBean) list.getAdapter().getItem(i + 1);
	}

	/** 小李's groups 一家人 and 同事 with 老王, 一家人's message the newer; gives 同事's id. */
	static String familyAndWork() throws Exception {
		String family = StubServer.im().createGroup("13800000002", "一家人", "13800000001").getString("id");
		String work = StubServer.im().createGroup("13800000002", "同事", "13800000001").getString("id");
		StubServer.im().sendGroupText("13800000002", work, "开会");
		// The pause gives the two messages different times, so the family group's message is
		// strictly newer.
		Thread.sleep(10);
		StubServer.im().sendGroupText("13800000002", family, "吃饭了");
		return work;
	}

	@Test
	public void tvCirclesThenGroupsByLastMessageWithHeadsAndTheirScreens() throws Exception {
		String a = StubServer.accounts().addUser("13800000001", "secret1", "老王");
		String b = StubServer.accounts().addUser("13800000002", "secret2", "小李");
		StubServer.circles().addTvCircle(a, "tv-1", "客厅电视");
		StubServer.circles().addPicture("tv-1", b, "http://tvclient.example:8080/p1.png", "2024-05-01 10:00:00");
		String work = familyAndWork();

		ListView list = circleOf("13800000001", "secret1");
		// 4 items are the header, the TV circle and two groups; each group must also have both
		// members' heads loaded.
		waitFor("the circle and both groups with their heads", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4
				&& row(list, 1).friendInfoBeans.size() == 2 && row(list, 2).friendInfoBeans.size() == 2);
		assertEquals("客厅电视", row(list, 0).devicename);
		assertEquals("2024-05-01 10:00:00", row(list, 0).push_time);
		assertEquals("一家人", row(list, 1).emGroup.getGroupName());
		assertEquals("同事", row(list, 2).emGroup.getGroupName());

		// Position 1 is the TV circle, which opens its screen with the whole bean under the tvId
		// extra.
		list.performItemClick(null, 1, 0);
		GroupBean tv = (GroupBean) next(TvGroupAct.class).getIntent().getSerializableExtra("tvId");
		assertEquals("tv-1", tv.tag);

		// Position 3 is the work group; the chat is started through the application, so its intent
		// is read from the application's shadow, with chatType 2 and the group's id.
		list.performItemClick(null, 3, 0);
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(2, chat.getIntExtra("chatType", 0));
		assertEquals(work, chat.getStringExtra("groupId"));
	}

	@Test
	public void aNewGroupMessageReordersTheListOnTheMainThreadAndLeavesNoThread() throws Exception {
		StubServer.accounts().addUser("13800000001", "secret1", "老王");
		StubServer.accounts().addUser("13800000002", "secret2", "小李");
		String work = familyAndWork();
		ListView list = circleOf("13800000001", "secret1");
		waitFor("both groups", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("一家人", row(list, 0).emGroup.getGroupName());

		StubServer.im().sendGroupText("13800000002", work, "散会");
		EMConversation talk = EMChatManager.getInstance().getConversation(work);
		// Polls up to 10 s until the local conversation holds both messages, so the client has
		// received the new one.
		for (long end = System.currentTimeMillis() + 10000; talk.getMsgCount() < 2 && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		// Gives background work time to finish before checking that the shown order has not yet
		// changed.
		Thread.sleep(500);
		// the shown list changes only when the main thread runs
		assertEquals("一家人", row(list, 0).emGroup.getGroupName());
		waitFor("the new order", () -> "同事".equals(row(list, 0).emGroup.getGroupName()));
		// Waits until no thread is running code of FriendsCircleFragment's nested or anonymous
		// classes.
		waitFor("the list's threads to end", () -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(f -> f.getClassName().startsWith(FriendsCircleFragment.class.getName() + "$")));
	}
}
