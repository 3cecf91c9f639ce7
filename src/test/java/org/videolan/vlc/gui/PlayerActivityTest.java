package org.videolan.vlc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.activity.ShowImageActivityTest;
import com.dralenia.tvsdk.utils.MDMUtils;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest extends AppHarness {

	@Test
	public void pushedVideoClosesOtherScreensPlaysAndShowsItsDanmu() throws Exception {
		Activity home = launchHome();
		String tv = MDMUtils.getDevicesType(home);
		waitFor("the box's IM login", () -> tv.equals(EMChatManager.getInstance().getCurrentUser()));
		String url = "http://api.example:8080/zhiKey/tvbox/file?key=v1";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShowImageActivityTest.push(tv, "type", "4", "videourl", url, "groupid", "g1");
		PlayerActivity player = next(PlayerActivity.class);
		PlayerView video = (PlayerView) player.findViewById(R.id.pv_video);
		waitFor("the video to play", () -> video.isPlaying());
		assertEquals(60000, video.getLength());
		assertTrue(home.isFinishing());

		List<String> danmu = ShowImageActivityTest.shown((ViewGroup) player.findViewById(R.id.tv_danmu_layout), R.id.tucao_text);
		ShowImageActivityTest.push(tv, "type", "3", "msgInfos", "好看", "groupid", "g1", "filekey", "");
		waitFor("the text danmu", () -> danmu.contains("好看"));
	}
}
