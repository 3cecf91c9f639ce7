/*
 * Plays the phone's side of IM against a logged-in box. push sends a CMD message with attributes,
 * voice sends a voice message, and shown records each danmu view added to a layout. The test
 * pushes a picture, checks the screen that opens, then sends text danmu for two groups and two
 * voices. Only the picture's group may show, and the voices must play one after another.
 */
package com.dralenia.tvclient.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvsdk.utils.MDMUtils;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShowImageActivityTest extends AppHarness {
	static final String PHONE = "13800000001";

	/** The box's home, logged in to IM; returns the box's id. */
	public static String boxOnline() throws Exception {
		String tv = MDMUtils.getDevicesType(TvClientApplication.mInstance);
		launchHome();
		// Done only once the IM user is this box's id, so pushes sent afterwards reach it.
		waitFor("the box's IM login", () -> tv.equals(EMChatManager.getInstance().getCurrentUser()));
		return tv;
	}

	/** The phone's CMD push to the box, attributes as name, value pairs. */
	public static void push(String tv, String... attrs) {
		JSONObject body = new JSONObject();
		body.put("action", "com.easemob.sdk.push");
		StubServer.im().sendAs(PHONE, tv, "CMD", body, attrs(attrs));
	}

	static Map<String, String> attrs(String... attrs) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		// Reads name, value pairs, so ("type", "2", "filekey", "img1") maps type to 2 and filekey
		// to img1; an odd count throws on the last name. dearname and headimg are put last, so
		// they replace any values a caller gave.
		for (int i = 0; i < attrs.length; i += 2) {
			m.put(attrs[i], attrs[i + 1]);
		}
		m.put("dearname", "老王");
		m.put("headimg", "");
		return m;
	}

	/** A voice danmu as MessageManager.sendVoiceToDevice sends it. */
	public static void voice(String tv, String groupId) {
		JSONObject body = new JSONObject();
		// The server stores three bytes and returns their remote address; length 2 is the voice's
		// length as the message carries it.
		body.put("remoteUrl", StubServer.im().putFile(new byte[] { 1, 2, 3 }));
		body.put("length", 2);
		StubServer.im().sendAs(PHONE, tv, "VOICE", body, attrs("type", "6", "groupid", groupId, "filekey", ""));
	}

	/** The texts (view textId) of the danmu added to a layout from now on; they slide off and go. */
	public static List<String> shown(ViewGroup layout, final int textId) {
		final List<String> texts = new ArrayList<String>();
		// Records additions only and ignores removals, so the list keeps every text after its
		// danmu has slid off. This replaces any listener the layout already had.
		layout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				texts.add(((TextView) child.findViewById(textId)).getText().toString());
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
			}
		});
		return texts;
	}

	@Test
	public void pushedPictureShowsWithItsGroupsTextAndVoiceDanmu() throws Exception {
		String tv = boxOnline();
		// A one-byte file: only the address the screen gets is checked, never a decoded picture.
		String url = StubServer.boxData().putFile("img1", new byte[] { 1 });
		push(tv, "type", "2", "filekey", "img1", "groupid", "g1", "time", "2026-01-02 10:00:00");
		ShowImageActivity image = next(ShowImageActivity.class);
		assertEquals("老王", ((TextView) image.findViewById(R.id.user_name)).getText().toString());
		assertEquals("发送于   2026-01-02 10:00:00", ((TextView) image.findViewById(R.id.user_date)).getText().toString());
		// The screen sets its url asynchronously after it opens.
		waitFor("the picture's address", () -> url.equals(image.url));

		List<String> danmu = shown((ViewGroup) image.findViewById(R.id.danmu_layout), R.id.tucao_text);
		push(tv, "type", "3", "msgInfos", "别的群", "groupid", "g2", "filekey", "img1");
		// Waiting for the box to take the group g2 danmu means it has been handled and dropped
		// before the g1 one arrives, so the assert below can show that only g1's text appeared.
		waitFor("the box to fetch it", () -> StubServer.im().pending(tv).isEmpty());
		push(tv, "type", "3", "msgInfos", "你好", "groupid", "g1", "filekey", "img1");
		waitFor("the text danmu", () -> danmu.contains("你好"));

		// The shadow player can prepare only a source it knows, so the voice file's path is
		// registered as a clip lasting 20000 ms with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(image.getFilesDir().getAbsolutePath() + "danmu_voice.amr"),
				new ShadowMediaPlayer.MediaInfo(20000, 0));
		ViewGroup voiceLayout = (ViewGroup) image.findViewById(R.id.danmu_voice_layout);
		List<String> voices = shown(voiceLayout, R.id.danmu_voice_user_name);
		voice(tv, "g1");
		voice(tv, "g1");
		waitFor("the voice danmu", () -> voices.contains("老王") && image.mediaPlayer != null && image.mediaPlayer.isPlaying());
		assertEquals(Arrays.asList("你好"), danmu);
		// the second voice plays after the first
		waitFor("both voices", () -> {
			// Each pass moves Robolectric's clock by one second, so the first 20-second voice ends
			// and the second one starts.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return voices.size() == 2;
		});
		// Only one voice view stays in the layout: the first is removed when the second shows.
		assertEquals(1, voiceLayout.getChildCount());
	}
}
