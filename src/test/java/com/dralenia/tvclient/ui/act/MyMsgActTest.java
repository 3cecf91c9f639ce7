/*
 * Tests the message screens reached from my profile. messages() opens MyMsgAct through the avatar
 * of my post, so each test first posts a picture with pictures(me, 1). list() waits on a
 * PullToRefreshListView whose adapter counts one row more than the data, so data rows are read
 * from position 1. The tests seed requests, shared boxes, follows, comments and likes in the stub
 * server. They then act on rows and wait for both the server and the row's state text to change.
 */
package com.dralenia.tvclient.ui.act;

import static com.dralenia.tvclient.fragment.SearchHotFragmentTest.pictures;
import static com.dralenia.tvclient.fragment.SearchHotFragmentTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.beans.PingLunBean;
import com.dralenia.tvclient.beans.ZanBean;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyMsgActTest extends AppHarness {

	/** My messages, opened from my profile (the avatar of my post in the hot posts). */
	static MyMsgAct messages() throws Exception {
		AccountActTest.profileFromPost(1).findViewById(R.id.msg_layout).performClick();
		return next(MyMsgAct.class);
	}

	static ListView list(android.app.Activity act, int rows) {
		ListView list = ((PullToRefreshListView) act.findViewById(R.id.zan_list)).getRefreshableView();
		// The adapter may still be unset when the screen opens, hence the null check; for rows 2
		// the adapter must report 3.
		waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 1);
		return list;
	}

	@Test
	public void acceptingAFriendRequestAndASharedBoxInTheNotices() throws Exception {
		String me = signedIn("13800000001", "老王");
		String b = StubServer.accounts().addUser("13800000002", "secret2", "小李");
		String c = StubServer.accounts().addUser("13800000003", "secret3", "小张");
		pictures(me, 1);
		// c asks me for friendship and b offers me the box it binds, giving two notices: the
		// request at position 2, the box offer at 1.
		StubServer.friends().requestFriend(c, me);
		StubServer.discover().offerBoxes(b, me, StubServer.boxes().bind(b, "reg-1", "客厅"));

		messages().findViewById(R.id.notice_layout).performClick();
		NoticeDetailAct notices = next(NoticeDetailAct.class);
		ListView list = list(notices, 2);
		// Rows come from getView rather than from drawn children, so no layout is needed, and each
		// poll re-reads the state through a fresh getView.
		android.view.View row = list.getAdapter().getView(2, null, list);
		assertEquals("小张", text(row, R.id.user_name_tv));
		row.findViewById(R.id.agree_tv_btn).performClick();
		waitFor("the friendship", () -> StubServer.friends().areFriends(me, c));
		waitFor("the row's state", () -> "已同意".equals(text(list.getAdapter().getView(2, null, list), R.id.state_tv)));

		// Agreeing to the offer binds b's box to me as well, keeping the device name b gave it.
		list.getAdapter().getView(1, null, list).findViewById(R.id.agree_tv_btn).performClick();
		waitFor("the box bound to me", () -> StubServer.boxes().boxesOf(me).size() == 1);
		assertEquals("客厅", StubServer.boxes().boxesOf(me).get(0).getString("devicename"));
		waitFor("the row's state", () -> "已同意".equals(text(list.getAdapter().getView(1, null, list), R.id.state_tv)));
	}

	@Test
	public void followingBackFromAFollowNotice() throws Exception {
		String me = signedIn("13800000001", "老王");
		String c = StubServer.accounts().addUser("13800000003", "secret3", "小张");
		pictures(me, 1);
		// A raw request to the stub server makes c follow me, which gives the one follow notice.
		new java.net.URL("http://api.example:8080/zhiKey/personController/addAttention.do?userId=" + c
				+ "&attentionedId=" + me).openStream().close();

		messages().findViewById(R.id.notice_layout).performClick();
		ListView list = list(next(NoticeDetailAct.class), 1);
		android.view.View follow = list.getAdapter().getView(1, null, list).findViewById(R.id.add_friend_layout);
		assertEquals(android.view.View.VISIBLE, follow.getVisibility());
		follow.performClick();
		waitFor("the row's state", () -> "已关注".equals(text(list.getAdapter().getView(1, null, list), R.id.state_tv)));
	}

	@Test
	public void commentsAndLikesOnMyPicturesAndLikesMarkedRead() throws Exception {
		String me = signedIn("13800000001", "老王");
		String c = StubServer.accounts().addUser("13800000003", "secret3", "小张");
		String[] img = pictures(me, 1);
		// One comment goes from c to me and one from me to c; the comments list shows a single
		// row, c's.
		StubServer.circles().addComment(img[1], c, "真好看", me, "1");
		StubServer.circles().addComment(img[1], me, "谢谢", c, "1");
		StubServer.discover().praise(img[1], c);

		MyMsgAct msgs = messages();
		msgs.findViewById(R.id.judge_layout).performClick();
		PingLunBean comment = (PingLunBean) list(next(MsgDetailAct.class), 1).getAdapter().getItem(1);
		assertEquals("小张", comment.dearname);
		assertEquals(img[1], comment.imgpushid);
		msgs.findViewById(R.id.zhan_layout).performClick();
		// The likes list also holds one row, whose user is c.
		assertEquals(c, ((PingLunBean) list(next(MsgDetailAct.class), 1).getAdapter().getItem(1)).userid);

		// judge 0 opens the comments view and judge 1 the likes view; reading comments leaves the
		// like unread, while reading likes marks it read.
		Intent comments = new Intent(msgs, ZanDetailAct.class).putExtra("judge", 0).putExtra("user_id", me);
		ZanDetailAct said = Robolectric.buildActivity(ZanDetailAct.class, comments).setup().get();
		assertEquals("小张", ((ZanBean) list(said, 1).getAdapter().getItem(1)).username);
		assertEquals(1, StubServer.discover().unreadPraises(me));
		Intent likes = new Intent(msgs, ZanDetailAct.class).putExtra("judge", 1).putExtra("user_id", me);
		ZanDetailAct zan = Robolectric.buildActivity(ZanDetailAct.class, likes).setup().get();
		ZanBean like = (ZanBean) list(zan, 1).getAdapter().getItem(1);
		assertEquals("小张", like.username);
		waitFor("the likes marked read", () -> StubServer.discover().unreadPraises(me) == 0);
	}
}
