/*
 * Follows a group chat from the group list against the stub IM server. The test checks text sent
 * both ways, a recorded voice message and adding a friend as a member. Outgoing messages are read
 * from the stub's per-member queue through ChatGroupTest.receivedBy. Incoming ones are sent as the
 * other member through the stub. The member count in the title is checked before and after the new
 * member is added.
 */
package com.dralenia.tvclient.ui.act.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends AppHarness {

	/**
	 * Dispatches one event at (1,1); down and up go in separate calls so the test can act between
	 * them.
	 */
	static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
	}

	@Test
	public void textBothWaysVoiceArrivesAndMembersAreAdded() throws Exception {
		String a = StubServer.accounts().addUser("13800000001", "secret1", "老王");
		StubServer.accounts().addUser("13800000002", "secret2", "小李");
		String c = StubServer.accounts().addUser("13800000003", "secret3", "小张");
		StubServer.friends().addFriends(a, c);
		String g = StubServer.im().createGroup("13800000002", "一家人", "13800000001").getString("id");

		ChatGroup groups = ChatGroupTest.groupsOf("13800000001", "secret1");
		ListView groupList = ChatGroupTest.list(groups, R.id.chatgroup_listvCommend);
		// A count of 2 holds the one group at position 1, which is the position tapped next.
		waitFor("my group", () -> groupList.getAdapter() != null && groupList.getAdapter().getCount() == 2);
		groupList.performItemClick(null, 1, 0);
		ChatActivity chat = next(ChatActivity.class);
		// The title carries the member count in parentheses: two before anyone is added.
		assertEquals("一家人(2)", ((TextView) chat.findViewById(R.id.tv_center_title)).getText().toString());
		ListView messages = (ListView) chat.findViewById(R.id.chat_list);

		type(chat, R.id.chat_etContent, "晚上吃什么");
		click(chat, R.id.chat_btnSend);
		// Besides the text, the message has to carry the sender's nickname and the group id as
		// attributes.
		JSONObject text = ChatGroupTest.receivedBy("13800000002", "my text at the other member", got -> got.size() == 1).get(0);
		assertEquals("晚上吃什么", text.getJSONObject("body").getString("message"));
		assertEquals("老王", text.getJSONObject("attrs").getString("dearname"));
		assertEquals(g, text.getJSONObject("attrs").getString("groupid"));

		// A message from the other member sent through the stub must reach this chat's list as its
		// second item.
		StubServer.im().sendGroupText("13800000002", g, "吃火锅", "dearname", "小李", "type", "3");
		waitFor("the other member's text in my chat", () -> messages.getAdapter().getCount() == 2);
		assertEquals("吃火锅", ((TextMessageBody) ((EMMessage) messages.getAdapter().getItem(1)).getBody()).getMessage());

		// Switches the input to voice mode, which is needed before the voice button is pressed.
		click(chat, R.id.chat_btnMode);
		View voice = chat.findViewById(R.id.chat_btnVoice);
		touch(voice, MotionEvent.ACTION_DOWN);
		byte[] sound = "#!AMR\nstand-in recording".getBytes(StandardCharsets.UTF_8);
		// the recorder stand-in writes nothing: the test speaks into the file it records to
		File recorded = ReflectionHelpers.getField(chat, "voiceFile");
		try (FileOutputStream out = new FileOutputStream(recorded)) {
			out.write(sound);
		}
		touch(voice, MotionEvent.ACTION_UP);
		JSONObject v = ChatGroupTest.receivedBy("13800000002", "my voice at the other member", got -> got.size() == 1).get(0);
		assertEquals("VOICE", v.getString("type"));
		assertEquals("6", v.getJSONObject("attrs").getString("type"));
		assertArrayEquals(sound, StubServer.im().file(v.getJSONObject("body").getString("remoteUrl")));

		// The title's right button opens friend choice for this group, with the group id in the
		// flag extra.
		click(chat, R.id.tv_right_title_layout);
		ChooseFriendsActivity choose = next(ChooseFriendsActivity.class);
		assertEquals(g, choose.getIntent().getStringExtra("flag"));
		ListView friends = ChatGroupTest.list(choose, R.id.gvCommend);
		// A count of 2 is one row at position 0 plus the only friend not yet in the group.
		waitFor("friends not yet in the group", () -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2);
		ChatGroupTest.tick(friends, 0);
		click(choose, R.id.tv_right_title_layout);
		// Robolectric does not carry results between activities, so the chooser's result intent is
		// handed back to the chat by hand.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(choose).getResultIntent());
		waitFor("the new member in the group", () -> StubServer.im().group(g).getJSONArray("members").contains("13800000003"));
		waitFor("the title's count", () -> "一家人(3)".equals(((TextView) chat.findViewById(R.id.tv_center_title)).getText().toString()));
	}
}
