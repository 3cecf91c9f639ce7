/*
 * Exercises the watch-history screen over rows saved straight into the local database. The test
 * checks that a row added while the screen is stopped shows after it resumes. It then swipes a row
 * open and deletes it only after confirming, and checks that tapping a row replays it. Rows are
 * read by child position, so the checks assume every row fits on screen.
 */
package com.dralenia.tvclient.ui.act.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.beans.VideoRecent;
import com.dralenia.tvclient.ui.act.PlayActivity;
import com.dralenia.tvsdk.DbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WatchHistoryActivityTest extends AppHarness {

	/**
	 * Writes a history row directly with DbUtils, without going through the player; both of its
	 * dates are set to now.
	 */
	private static void watched(String title, String video) throws Exception {
		VideoRecent vr = new VideoRecent();
		vr.setTitle(title);
		vr.setImg("");
		vr.setVideo(video);
		vr.setDate(new Date());
		vr.setLastPalyDate(new Date());
		DbUtils.create(TvClientApplication.mInstance).save(vr);
	}

	/**
	 * Reads by child index, so it only sees rows that are laid out at the moment.
	 */
	private static String title(ListView list, int position) {
		return ((TextView) list.getChildAt(position).findViewById(R.id.tvTitlename)).getText().toString();
	}

	/** A finger sliding the row to the left. */
	private static void swipeLeft(ListView list, View row) {
		// The swipe starts 10px inside the list's right edge, at the row's vertical middle. It
		// makes five moves of 40px each, 10 ms apart, and lifts 200px left of the start at 60 ms.
		float y = row.getTop() + row.getHeight() / 2f;
		float x = list.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 200, y, 0));
	}

	@Test
	public void historyIsListedSwipeDeletesAfterConfirmingAndATapReplays() throws Exception {
		watched("第一集", "http://v.youku.com/v_show/id_A.html");
		watched("第二集", "http://v.youku.com/v_show/id_B.html");
		// opened from settings
		ActivityController<WatchHistoryActivity> c = Robolectric.buildActivity(WatchHistoryActivity.class, new Intent()).setup();
		WatchHistoryActivity act = c.get();
		ListView list = (ListView) act.findViewById(R.id.smListv);
		// getChildCount counts laid-out rows, which equals the number of history entries only
		// while all of them fit.
		assertEquals(2, list.getChildCount());
		// back from playing a third one
		c.pause().stop();
		watched("第三集", "http://v.youku.com/v_show/id_C.html");
		c.restart().resume();
		waitFor("the third row", () -> list.getChildCount() == 3);
		// The first-saved row is still on top after the reload.
		assertEquals("第一集", title(list, 0));

		swipeLeft(list, list.getChildAt(0));
		// The delete label only becomes visible after the swipe, and findText skips hidden views,
		// so this also proves the swipe worked.
		findText(list.getChildAt(0), "删除").performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button cancels, so all three rows are still in the database.
		assertEquals(3, DbUtils.create(TvClientApplication.mInstance).findAll(VideoRecent.class).size());

		swipeLeft(list, list.getChildAt(0));
		findText(list.getChildAt(0), "删除").performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming removes the row both from the list and from the database, and the second row
		// moves to the top.
		waitFor("the row to go", () -> list.getChildCount() == 2);
		assertEquals("第二集", title(list, 0));
		assertEquals(2, DbUtils.create(TvClientApplication.mInstance).findAll(VideoRecent.class).size());

		// A tap must start PlayActivity with the row's video address in the httpUrl extra.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://v.youku.com/v_show/id_B.html", play.getStringExtra("httpUrl"));
	}

	/**
	 * Searches the view tree depth first, in child order, for a shown TextView with exactly this
	 * text. It returns the first match, or null when there is none.
	 */
	private static TextView findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView found = findText(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
