/*
 * Covers pushing a phone song to the TV. PhoneMedia answers media queries with one row that points
 * at a real file, and Wi-Fi reports the loopback address. MediaListAct lists the song, asks for
 * WebService to start, and pushes to the stub TV box a URL that the service serves. The test then
 * downloads that URL and compares the bytes with the file.
 */
package com.dralenia.tvclient.ui.act;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.httpserver.WebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MediaListActTest extends AppHarness {

	/** The phone's media store, as the system provides it: one song. */
	public static class PhoneMedia extends AppHarness.QueryProvider {
		/**
		 * Static because Robolectric creates the provider itself, so the path is set before the
		 * provider is registered.
		 */
		static String songPath;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Every query gets this one row whatever its arguments; its _id 42 becomes the path of
			// the served URL.
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "title", "artist", "album", "_data", "_size" });
			c.addRow(new Object[] { 42, "月亮代表我的心", "邓丽君", "精选", songPath, 2048 });
			return c;
		}
	}

	/**
	 * Any status other than 200 gives null, so an unknown item reads as null rather than as an
	 * exception.
	 */
	private static byte[] fetch(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (conn.getResponseCode() != 200) {
			return null;
		}
		InputStream in = conn.getInputStream();
		byte[] data = in.readAllBytes();
		in.close();
		return data;
	}

	@Test
	public void phoneMusicIsPushedToTheTvAndServedFromThePhone() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		byte[] song = new byte[5000];
		// Each byte is its index cast to byte, wrapping every 256, so a truncated or shifted
		// download would not match.
		for (int i = 0; i < song.length; i++) {
			song[i] = (byte) i;
		}
		File file = new File(app.getFilesDir(), "song.mp3");
		FileOutputStream out = new FileOutputStream(file);
		out.write(song);
		out.close();
		PhoneMedia.songPath = file.getPath();
		Robolectric.setupContentProvider(PhoneMedia.class, "media");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		tvChosen();
		MediaListAct act = Robolectric.buildActivity(MediaListAct.class, new Intent().putExtra("flag", 0)).setup().get();
		// The activity only requests WebService; the test creates the service from that same
		// intent and destroys it in finally.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(WebService.class.getName(), started.getComponent().getClassName());
		ServiceController<WebService> server = Robolectric.buildService(WebService.class, started).create();
		try {
			ListView list = (ListView) act.findViewById(R.id.activity_medialist_listv);
			assertEquals("月亮代表我的心",
					((TextView) list.getChildAt(0).findViewById(R.id.medialist_list_item_tvname)).getText().toString());
			list.getChildAt(0).findViewById(R.id.medialist_list_item_iv).performClick();
			waitFor("the TV to play", () -> "PLAYING".equals(StubServer.tvBox().transportState()));
			// The URI is the loopback address with the row's _id 42 as its path.
			assertEquals("http://127.0.0.1:7765/42", StubServer.tvBox().currentUri());
			assertArrayEquals(song, fetch(StubServer.tvBox().currentUri()));
			// No row has _id 43, so the service does not answer 200 for it.
			assertEquals(null, fetch("http://127.0.0.1:7765/43"));
		} finally {
			server.destroy();
		}
	}
}
