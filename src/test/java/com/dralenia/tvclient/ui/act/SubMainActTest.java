/*
 * Robolectric test of the subtitle step for a picture: the screen fetches a suggested subtitle
 * pair from the StubServer, lets the user edit it on a second screen, and hands the edited text
 * and the picture on to WXEntryActivity. Because Robolectric does not return activity results by
 * itself, the edit screen's result is passed back by hand.
 */
package com.dralenia.tvclient.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SubMainActTest extends AppHarness {

	/**
	 * Reads a TextView's text by id; callers pass only ids of TextViews.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void suggestedSubtitlesAreEditedAndGoOnWithThePicture() throws Exception {
		signedIn("13800000001", "老王");
		StubServer.publish().addSubtitle("你好电视", "Hello TV");
		// A picture file from CropActTest, passed through the filepath extra as the screen
		// expects.
		String picture = CropActTest.picture().toString();
		SubMainAct sub = Robolectric.buildActivity(SubMainAct.class, new Intent().putExtra("filepath", picture)).setup().get();
		waitFor("the suggestion", () -> "你好电视".equals(text(sub, R.id.sub_chinese)));
		assertEquals("Hello TV", text(sub, R.id.sub_eng));
		assertNotNull(((ImageView) sub.findViewById(R.id.pic_img)).getDrawable());

		click(sub, R.id.sub_layout);
		SubActivity edit = next(SubActivity.class);
		// Typed with spaces around it; the next check expects them trimmed.
		type(edit, R.id.sub_chinese_edit, " 全家福 ");
		type(edit, R.id.sub_eng_edit, "Family");
		click(edit, R.id.tv_right_title);
		// Hands SubActivity's result code and data to the subtitle screen, as the system would on
		// return.
		shadowOf(sub).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("全家福", text(sub, R.id.sub_chinese));

		// The right title moves on with the edited texts and the picture.
		click(sub, R.id.tv_right_title);
		WXEntryActivity push = next(WXEntryActivity.class);
		assertEquals("全家福", text(push, R.id.sub_chinese_tv));
		assertEquals("Family", text(push, R.id.sub_eng_tv));
		assertNotNull(((ImageView) push.findViewById(R.id.showimage_ivPic)).getDrawable());
	}
}
