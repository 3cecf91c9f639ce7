package org.videolan.vlc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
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

		// two voice danmu sent together play one after the other
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(player.getFilesDir().getAbsolutePath() + "danmu_voice.amr"),
				new ShadowMediaPlayer.MediaInfo(20000, 0));
		ViewGroup voiceLayout = (ViewGroup) player.findViewById(R.id.danmu_voice_layout);
		List<String> voices = ShowImageActivityTest.shown(voiceLayout, R.id.danmu_voice_user_name);
		ShowImageActivityTest.voice(tv, "g1");
		ShowImageActivityTest.voice(tv, "g1");
		waitFor("both voices", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return voices.size() == 2;
		});
		assertEquals(1, voiceLayout.getChildCount());
	}

	/** A video push without its address: the player shows the error and stays up. */
	@Test
	public void pushWithoutAVideoAddressShowsTheError() throws Exception {
		String tv = ShowImageActivityTest.boxOnline();
		ShowImageActivityTest.push(tv, "type", "4", "videourl", "", "groupid", "g1");
		next(PlayerActivity.class);
		assertEquals("error:no url in intent!", ShadowToast.getTextOfLatestToast());
		assertTrue(PlayerActivity.isFront);
	}
}
