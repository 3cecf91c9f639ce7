/*
 * Lists the stub server's live channels, filters them by the search text and pushes one channel's
 * stream to the chosen TV. The TV is chosen before the activity opens, so the push button has a
 * target. Filtering is checked right after setText, with no wait, and clearing the text restores
 * the full list.
 */
package com.dralenia.tvclient.ui.act;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelListActivityTest extends AppHarness {

	private static String name(ListView list, int position) {
		// Builds a fresh row view from the adapter, so the name can be read even for rows not laid
		// out on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tvChannelName)).getText().toString();
	}

	@Test
	public void channelsAreListedFilteredByNameAndPushedToTheTv() throws Exception {
		// Each channel has a name, a stream url, then the current program and its time and the
		// next program and its time.
		StubServer.programs().addChannel("CCTV-1", "http://live.example/cctv1.m3u8", "新闻联播", "19:00", "焦点访谈", "19:30");
		StubServer.programs().addChannel("湖南卫视", "http://live.example/hunan.m3u8", "快乐大本营", "20:00", "天天向上", "22:00");
		StubServer.programs().addChannel("CCTV-5", "http://live.example/cctv5.m3u8", "体育新闻", "18:00", "足球之夜", "21:00");
		tvChosen();
		ChannelListActivity act = Robolectric.buildActivity(ChannelListActivity.class, new Intent()).setup().get();
		ListView list = (ListView) act.findViewById(R.id.lvChannelList);
		waitFor("the channels", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		TextView now = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvNowProgram);
		// Row 1 is 湖南卫视, and its current program is shown as time, two spaces, then title.
		assertEquals("20:00  快乐大本营", now.getText().toString());

		((EditText) act.findViewById(R.id.channel_edtSearch)).setText("CCTV");
		// The filter applies at once: "CCTV" keeps CCTV-1 and CCTV-5, so CCTV-5 moves to position
		// 1.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("CCTV-5", name(list, 1));

		// Pushing the filtered row must send CCTV-5's url, not that of the unfiltered row 1.
		list.getAdapter().getView(1, null, list).findViewById(R.id.ivPush).performClick();
		waitFor("the TV to play", () -> "PLAYING".equals(StubServer.tvBox().transportState()));
		assertEquals("http://live.example/cctv5.m3u8", StubServer.tvBox().currentUri());

		((EditText) act.findViewById(R.id.channel_edtSearch)).setText("");
		// An empty search text brings back all three channels.
		assertEquals(3, list.getAdapter().getCount());
	}
}
