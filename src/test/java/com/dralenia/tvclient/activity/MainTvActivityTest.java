/*
 * Drives the TV box's home screen with D-pad keys under television qualifiers. home launches it
 * and gives its window focus, press sends a key down and up through the view root so focus search
 * and key handlers both run, and focus reports the id of the focused view. seedPictures queues
 * pushed pictures on the stub server. The tests check that the bottom buttons swap the three
 * fragments and that the keys move across the picture grid and its pages.
 */
package com.dralenia.tvclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.fragment.HomePageFragment;
import com.dralenia.tvsdk.utils.MDMUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land-television")
public class MainTvActivityTest extends AppHarness {

	/** The box's home with window focus, as the remote control reaches it. */
	public static FragmentActivity home() throws Exception {
		FragmentActivity home = (FragmentActivity) launchHome();
		// The view root is told the window has focus, so views in it can take focus as they do
		// under a remote.
		home.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** A remote-control key through the window, focus moves included. */
	public static void press(Activity a, int keyCode) {
		// Robolectric's activity reports the focus it is told, not the window's
		shadowOf(a).setCurrentFocus(a.getWindow().getDecorView().findFocus());
		// Down, then up, with the looper idled after each, so anything posted by the first runs
		// before the second arrives.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			a.getWindow().getDecorView().getViewRootImpl().dispatchKeyFromIme(new KeyEvent(action, keyCode));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static int focus(Activity a) {
		View v = a.getWindow().getDecorView().findFocus();
		// Returns 0 when nothing is focused; a focused view without an id gives View.NO_ID (-1).
		return v == null ? 0 : v.getId();
	}

	/** Pictures pushed to this box: k1 is the oldest. */
	public static String seedPictures(int count) {
		String tv = MDMUtils.getDevicesType(TvClientApplication.mInstance);
		// count 5 queues keys k1 to k5, each with resourceType 0.
		for (int i = 1; i <= count; i++) {
			JSONObject p = new JSONObject();
			p.put("resourceType", 0);
			p.put("filekey", "k" + i);
			p.put("dearname", "用户" + i);
			StubServer.boxData().addPush(tv, p);
		}
		return tv;
	}

	@Test
	public void bottomButtonsSwitchPagesAndKeysMoveThroughPictures() throws Exception {
		seedPictures(5);
		FragmentActivity home = home();
		Fragment qr = home.getSupportFragmentManager().findFragmentByTag("qrCodeFragment");
		HomePageFragment page = (HomePageFragment) home.getSupportFragmentManager().findFragmentByTag("homePageFragment");
		Fragment service = home.getSupportFragmentManager().findFragmentByTag("customerSFragment");
		// The home button starts focused, and only the home page fragment is shown.
		assertEquals(R.id.home_page_button, focus(home));
		assertTrue(qr.isHidden() && service.isHidden() && !page.isHidden());

		press(home, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(R.id.qr_code_button, focus(home));
		assertTrue(!qr.isHidden() && page.isHidden());
		press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(R.id.customer_service_button, focus(home));
		assertTrue(!service.isHidden() && qr.isHidden() && page.isHidden());
		// Right on the last button leaves focus where it is; focus does not wrap around.
		press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(R.id.customer_service_button, focus(home));
		press(home, KeyEvent.KEYCODE_DPAD_LEFT);
		assertFalse(page.isHidden());

		// All five pictures must be loaded before the grid can be walked.
		waitFor("the pushed pictures", () -> page.totalImageUrl.size() == 5);
		ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
		press(home, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(R.id.left_top_image, focus(home));
		// While focus is in the grid the bar's buttons cannot take focus, so sideways keys stay in
		// the grid.
		assertFalse(home.findViewById(R.id.qr_code_button).isFocusable());
		press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(R.id.right_top_image, focus(home));
		press(home, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(R.id.right_bottom_image, focus(home));
		// Right from the right column turns the page. Five pictures fill page 0's four cells and
		// leave one for page 1, and focus lands on its top-left cell.
		press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.id.left_top_image, focus(home));
		// the last page holds one picture: down goes back to the bar
		press(home, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(R.id.home_page_button, focus(home));
		assertFalse(page.isHidden());
	}

	/** A picture pushed to the box is drawn on its home as the replacement server serves it. */
	@Test
	public void thePushedPictureIsDrawn() throws Exception {
		StubServer.boxData().putFile("red", png(40, 30, Color.RED));
		JSONObject p = new JSONObject();
		p.put("resourceType", 0);
		p.put("filekey", "red");
		StubServer.boxData().addPush(MDMUtils.getDevicesType(TvClientApplication.mInstance), p);
		// Home starts only after the push is queued, so its first fetch finds the picture.
		ImageView picture = (ImageView) home().findViewById(R.id.left_top_image);
		waitFor("the picture", () -> middlePixel(picture) == Color.RED);
	}
}
