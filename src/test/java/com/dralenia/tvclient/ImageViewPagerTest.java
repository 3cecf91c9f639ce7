/*
 * Checks that a picture viewer opened while an earlier one is still closing keeps its own pages
 * when the earlier one is destroyed. picture builds a message bean for one file key, and opened
 * starts the viewer with that bean as the "url" extra.
 */
package com.dralenia.tvclient;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dralenia.tvclient.bean.MsgBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ImageViewPagerTest extends AppHarness {

	static MsgBean picture(String key) {
		MsgBean b = new MsgBean();
		b.filekey = key;
		b.imgurl = "http://api.example:8080/zhiKey/file?key=" + key;
		b.dearname = "老王";
		b.date = "10:00";
		return b;
	}

	static ActivityController<ImageViewPager> opened(String key) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageViewPager.class).putExtra("url", picture(key));
		// Built directly rather than through start, so the harness will not close it; the test
		// finishes it itself.
		return Robolectric.buildActivity(ImageViewPager.class, i).setup();
	}

	/** A picture opened while the last picture screen is still closing: the new one keeps its pages. */
	@Test
	public void newScreenKeepsItsPicturesWhenTheOldOneEnds() {
		ActivityController<ImageViewPager> old = opened("a");
		old.get().finish();
		// The old viewer is paused and stopped but not destroyed, as a screen is when a new one
		// opens over it.
		old.pause().stop();
		ImageViewPager now = opened("b").get();
		// Destroyed only after the new viewer exists, which is the order under test.
		old.destroy();
		// setDataUrl is static, so "c" joins the open viewer's pages: b and c make a count of 2.
		ImageViewPager.setDataUrl(picture("c"));
		ViewPager pager = (ViewPager) now.findViewById(R.id.image_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("2", ((TextView) now.findViewById(R.id.count_tv)).getText().toString());
		pager.setCurrentItem(0);
		assertEquals("b", ImageViewPager.showImgId);
		now.finish();
	}
}
