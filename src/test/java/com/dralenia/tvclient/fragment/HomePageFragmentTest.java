/*
 * Robolectric tests of the TV box's home page in a landscape television configuration. Each test
 * seeds pushed pictures, and sometimes a video, into the stub server under the box's id, opens the
 * home screen and reads the HomePageFragment's totalImageUrl list and its pager. The first test
 * checks the layout at four items a page and the screens that the remote's keys open. The second
 * rebuilds the page's view and checks that the history is loaded once, not appended to the old
 * list.
 */
package com.dralenia.tvclient.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.activity.MainTvActivityTest;
import com.dralenia.tvclient.activity.ShowImageActivity;
import com.dralenia.tvclient.bean.PushHistoryBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.videolan.vlc.gui.PlayerActivity;
import org.videolan.vlc.gui.PlayerView;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land-television")
public class HomePageFragmentTest extends AppHarness {

	@Test
	public void pushedPicturesAndVideosFourAPageOpenTheirViewer() throws Exception {
		// seedPictures returns the box id that the pushes belong to. The four pictures go in
		// before the video, so the video is the newest item.
		String tv = MainTvActivityTest.seedPictures(4);
		JSONObject v = new JSONObject();
		v.put("resourceType", 1);
		v.put("videourl", "http://api.example:8080/zhiKey/tvbox/file?key=v1");
		v.put("videoimg", "cover1");
		v.put("dearname", "小李");
		v.put("lbs_src", "北京");
		v.put("lbs_dst", "上海");
		StubServer.boxData().addPush(tv, v);
		// Robolectric's shadow media player needs media info registered for a data source before
		// it can prepare it. Without a 60000 ms entry for this URL, the player would fail instead
		// of reaching the playing state.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(v.getString("videourl")), new ShadowMediaPlayer.MediaInfo(60000, 0));

		FragmentActivity home = MainTvActivityTest.home();
		HomePageFragment page = (HomePageFragment) home.getSupportFragmentManager().findFragmentByTag("homePageFragment");
		// Five items are four pictures plus the one video.
		waitFor("the pushed history", () -> page.totalImageUrl.size() == 5);
		// Five items at four a page round up to two pages, so the last page holds one item.
		assertEquals(2, ((ViewPager) home.findViewById(R.id.view_pager)).getAdapter().getCount());
		// newest first: the video, then the pictures
		assertEquals("小李", ((TextView) home.findViewById(R.id.lt_user_name)).getText().toString());
		// The left tile shows the pushed video's location fields.
		assertEquals("北京", ((TextView) home.findViewById(R.id.lt_lbs_src)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.play_image_lt).getVisibility());
		// The right tile is the newest picture, the fourth seeded one. A picture gets no play
		// badge, unlike the video tile on the left.
		assertEquals("用户4", ((TextView) home.findViewById(R.id.rt_user_name)).getText().toString());
		assertEquals(View.GONE, home.findViewById(R.id.play_image_rt).getVisibility());
		// The next-page arrow shows because a second page exists.
		assertEquals(View.VISIBLE, home.findViewById(R.id.next_btn_img).getVisibility());

		// Up brings focus onto the left, video tile before the centre key opens it. The keys go to
		// the home screen, which stays the receiver even after the player has started.
		MainTvActivityTest.press(home, KeyEvent.KEYCODE_DPAD_UP);
		MainTvActivityTest.press(home, KeyEvent.KEYCODE_DPAD_CENTER);
		PlayerActivity player = next(PlayerActivity.class);
		// The player receives the whole PushHistoryBean as a serializable extra under the key
		// "url", not a bare string.
		assertEquals(v.getString("videourl"), ((PushHistoryBean) player.getIntent().getSerializableExtra("url")).videourl);
		waitFor("the video to play", () -> ((PlayerView) player.findViewById(R.id.pv_video)).isPlaying());
		// The loading overlay must be hidden once playback has begun.
		assertEquals(View.GONE, player.findViewById(R.id.rl_loading).getVisibility());

		// Right moves focus from the video tile to the picture tile beside it.
		MainTvActivityTest.press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
		MainTvActivityTest.press(home, KeyEvent.KEYCODE_DPAD_CENTER);
		ShowImageActivity image = next(ShowImageActivity.class);
		assertEquals("用户4", ((TextView) image.findViewById(R.id.user_name)).getText().toString());
		// "fromLocal" tells the image viewer that the picture came from the box's own history.
		assertEquals("fromLocal", image.getIntent().getStringExtra("fromWhere"));
	}

	@Test
	public void thePageMadeAgainShowsTheHistoryOnce() throws Exception {
		String tv = MainTvActivityTest.seedPictures(5);
		FragmentActivity home = MainTvActivityTest.home();
		HomePageFragment page = (HomePageFragment) home.getSupportFragmentManager().findFragmentByTag("homePageFragment");
		waitFor("the pushed history", () -> page.totalImageUrl.size() == 5);
		JSONObject p = new JSONObject();
		p.put("resourceType", 0);
		p.put("filekey", "k6");
		StubServer.boxData().addPush(tv, p);
		// Detaching and attaching the fragment destroys and rebuilds its view, which runs the
		// history load again on the same fragment object.
		home.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
		home.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
		// The wait ends on at least six items, so a list that doubled to eleven would still stop
		// the wait and then fail the exact check below.
		waitFor("the history again", () -> page.totalImageUrl.size() >= 6);
		assertEquals(6, page.totalImageUrl.size());
		// Six items at four a page is still two pages.
		assertEquals(2, ((ViewPager) home.findViewById(R.id.view_pager)).getAdapter().getCount());
	}
}
