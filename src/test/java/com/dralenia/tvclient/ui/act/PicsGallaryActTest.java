/*
 * Exercises the picture gallery. One test opens it from a TV circle's timeline and checks page
 * titles, the comment bubble over each page, thumbnail taps, the empty-comment toast and sending a
 * comment with a face. The other test opens it with gallery() and recreates it. It checks that
 * only one comment thread remains and that the face grid's last key deletes a lone bracket.
 * bubble() finds a page's bubble among the pager's live children, and commentThreads() counts
 * threads running PicsGallaryAct's run method.
 */
package com.dralenia.tvclient.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.beans.ImageBean;
import com.dralenia.tvclient.ui.widget.horizontalListview.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PicsGallaryActTest extends AppHarness {

	/** The comment bubble floating over a page, or null. */
	static TextView bubble(PicsGallaryAct act, int page) {
		ViewPager pager = (ViewPager) act.findViewById(R.id.pics_view_pager);
		// The pager holds only some pages as children, so a child counts only if it is the very
		// view the adapter keeps for that page; otherwise null.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i).findViewById(R.id.judge_item_content);
			if (v != null && pager.getChildAt(i) == ((PicsGallaryAct.MyViewPagerAdapter) pager.getAdapter()).mListViews.get(page)) {
				return (TextView) v;
			}
		}
		return null;
	}

	static String title(PicsGallaryAct act) {
		return ((TextView) act.findViewById(R.id.tv_center_title)).getText().toString();
	}

	@Test
	public void swipeCommentsFloatAndAnEmojiCommentIsStoredAndShown() throws Exception {
		String a = StubServer.accounts().addUser("13800000001", "secret1", "老王");
		String b = StubServer.accounts().addUser("13800000002", "secret2", "小李");
		StubServer.circles().addTvCircle(a, "tv-1", "客厅电视");
		// Three pictures with falling times; the later checks find p2 on page 1 and p3 on page 2.
		String p1 = StubServer.circles().addPicture("tv-1", b, "http://tvclient.example:8080/1.png", "2024-05-01 10:03:00");
		String p2 = StubServer.circles().addPicture("tv-1", b, "http://tvclient.example:8080/2.png", "2024-05-01 10:02:00");
		String p3 = StubServer.circles().addPicture("tv-1", b, "http://tvclient.example:8080/3.png", "2024-05-01 10:01:00");
		StubServer.circles().addComment(p2, b, "好看[e]1f604[/e]", b, "1");

		TvGroupAct circle = TvGroupActTest.openCircle(a, "13800000001");
		waitFor("the timeline", () -> TvGroupActTest.timeline(circle).getAdapter().getCount() == 2);
		// Item 1 of the first grid opens the gallery on page 1, so the title reads 2/3: the index
		// plus one, over the count.
		TvGroupActTest.grid(TvGroupActTest.timeline(circle), 0, 0).performItemClick(null, 1, 0);
		PicsGallaryAct act = next(PicsGallaryAct.class);
		ViewPager pager = (ViewPager) act.findViewById(R.id.pics_view_pager);
		assertEquals("2/3", title(act));
		assertEquals(1, pager.getCurrentItem());

		waitFor("the picture's comment floating over it", () -> bubble(act, 1) != null);
		TextView shown = bubble(act, 1);
		// The stored face markup shows as one character carrying exactly one ImageSpan.
		assertEquals("好看\uD83D\uDE04", shown.getText().toString());
		assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class).length);

		pager.setCurrentItem(2);
		assertEquals("3/3", title(act));
		HorizontalListView thumbs = (HorizontalListView) act.findViewById(R.id.pics_album_list);
		View first = thumbs.getChildAt(0);
		// A tap is built as a down and an up 50 ms apart, at the first thumbnail's horizontal
		// centre and y 5, which moves the pager to page 0.
		long t = SystemClock.uptimeMillis();
		float x = first.getLeft() + first.getWidth() / 2f;
		thumbs.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		thumbs.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
		assertEquals(0, pager.getCurrentItem());
		assertEquals("1/3", title(act));

		// An empty box only raises a toast and stores nothing; p1 is checked empty at the end.
		click(act, R.id.btnSend);
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

		pager.setCurrentItem(2);
		EditText box = (EditText) act.findViewById(R.id.txtMessage);
		box.setText("真棒");
		click(act, R.id.btn_to_face);
		View faces = act.findViewById(R.id.add_tool);
		assertEquals(View.VISIBLE, faces.getVisibility());
		AdapterView<?> grid = (AdapterView<?>) faces.findViewById(R.id.face_grid);
		// Face item 0 inserts its bracketed name; sending turns it into the stored markup and
		// files the comment on p3, the current page, under a's id.
		grid.performItemClick(null, 0, 0);
		assertEquals("真棒[大笑]", box.getText().toString());
		click(act, R.id.btnSend);
		waitFor("the comment stored", () -> StubServer.circles().comments(p3).size() == 1);
		assertEquals("真棒[e]1f604[/e]", StubServer.circles().comments(p3).get(0).getString("context"));
		assertEquals(a, StubServer.circles().comments(p3).get(0).getString("userid"));
		waitFor("the new comment floating over the picture", () -> bubble(act, 2) != null
				&& "真棒\uD83D\uDE04".equals(bubble(act, 2).getText().toString()));
		assertTrue(StubServer.circles().comments(p1).isEmpty());
	}

	/** The gallery of one picture, opened as a post's picture opens it. */
	static ActivityController<PicsGallaryAct> gallery() {
		ImageBean img = new ImageBean();
		img.id = "1";
		img.filekey = "http://tvclient.example:8080/1.png";
		Intent i = new Intent().putExtra("imgsList", new ArrayList<ImageBean>(Arrays.asList(img))).putExtra("postion", 0);
		return Robolectric.buildActivity(PicsGallaryAct.class, i).setup();
	}

	/** The live threads that float the gallery's comments. */
	static long commentThreads() {
		// A thread counts when it is alive and some frame is a method named run declared in
		// PicsGallaryAct itself; nested classes carry other class names.
		return Thread.getAllStackTraces().entrySet().stream().filter(e -> e.getKey().isAlive() && Arrays.stream(e.getValue())
				.anyMatch(f -> f.getClassName().equals(PicsGallaryAct.class.getName()) && f.getMethodName().equals("run"))).count();
	}

	@Test
	public void aRotatedGalleryLeavesOneCommentThreadAndTheFaceDeleteKeyTakesALoneBracket() throws Exception {
		ActivityController<PicsGallaryAct> c = gallery();
		try {
			// After recreating, a count of 1 means the first activity's thread has ended while the
			// new one's runs.
			c.recreate();
			waitFor("the old screen's thread to end", () -> commentThreads() == 1);
			PicsGallaryAct act = c.get();
			EditText box = (EditText) act.findViewById(R.id.txtMessage);
			box.setText("好]");
			// The caret sits after the bracket; the last face item is the delete key, and with no
			// opening bracket before it only that one character goes.
			box.setSelection(2);
			click(act, R.id.btn_to_face);
			AdapterView<?> grid = (AdapterView<?>) act.findViewById(R.id.add_tool).findViewById(R.id.face_grid);
			grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
			assertEquals("好", box.getText().toString());
		} finally {
			// The activity is finished and the controller closed even when an assert fails.
			c.get().finish();
			c.close();
		}
	}
}
