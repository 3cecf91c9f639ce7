/*
 * Builds a 640x480 picture on a mounted card and opens CropAct on it. For type 1 it checks the
 * cropped file returned in the result, and for type 0 the path through FeatherAct to SubMainAct.
 * crop waits for the image view to be laid out before confirming, so the frame has a size. Results
 * between activities are handed over by hand through editorDone.
 */
package com.dralenia.tvclient.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CropActTest extends AppHarness {

	/** A 640x480 picture in the phone's pictures folder, on a mounted card. */
	public static Uri picture() throws Exception {
		// The card must read as mounted before the public pictures folder is used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "pic.jpg");
		// The DCIM folder may not exist yet in the test file system, so it is created first.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return Uri.fromFile(f);
	}

	static CropAct crop(int type) throws Exception {
		Intent i = new Intent(Intent.ACTION_VIEW, picture()).putExtra("type", type);
		CropAct crop = Robolectric.buildActivity(CropAct.class, i).setup().get();
		// Confirming before layout would crop against a frame of zero width, so the test waits for
		// the image view to have a width.
		waitFor("the crop frame", () -> crop.findViewById(R.id.image).getWidth() > 0);
		click(crop, R.id.tv_right_title);
		return crop;
	}

	/** The picture under the 16:9 frame of the screen-wide view: all its width, 9/16 of it high. */
	@Test
	public void backgroundCropReturnsTheCroppedFilesPath() throws Exception {
		CropAct crop = crop(1);
		waitFor("the result", () -> crop.isFinishing());
		assertEquals(26, shadowOf(crop).getResultCode());
		// The cropped file's path comes back in picPath.
		String path = shadowOf(crop).getResultIntent().getStringExtra("picPath");
		Bitmap cropped = BitmapFactory.decodeFile(path);
		// A 16:9 frame over a 640-wide picture keeps all of its width and 640 / 16 × 9 = 360 of
		// its height.
		assertEquals(640, cropped.getWidth());
		assertEquals(360, cropped.getHeight());
	}

	/** Presses the editor's 完成 and hands its result back to the screen that asked for it. */
	static void editorDone(FeatherAct editor, Activity caller) {
		// The 完成 button is found by its text among the window's touchable views, since no id is
		// used for it.
		for (View v : editor.getWindow().getDecorView().getTouchables()) {
			if (v instanceof Button && "完成".contentEquals(((Button) v).getText())) {
				v.performClick();
			}
		}
		assertTrue(editor.isFinishing());
		// Robolectric does not pass results between activities, so the editor's result code and
		// intent are delivered to the caller by hand.
		shadowOf(caller).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	@Test
	public void cropGoesThroughTheEditorToTheSubtitles() throws Exception {
		CropAct crop = crop(0);
		FeatherAct editor = next(FeatherAct.class);
		ViewGroup.LayoutParams area = editor.findViewById(R.id.main_content).getLayoutParams();
		// The editing area keeps 16:9, using integer division as the activity is expected to:
		// width / 16 × 9.
		assertEquals(area.width / 16 * 9, area.height);
		editorDone(editor, crop);
		SubMainAct sub = next(SubMainAct.class);
		assertTrue(crop.isFinishing());
		// filepath is a uri string, so its path is taken before decoding.
		Bitmap edited = BitmapFactory.decodeFile(Uri.parse(sub.filepath).getPath());
		assertEquals(640, edited.getWidth());
		assertEquals(360, edited.getHeight());
		assertTrue(sub.filepath.contains("aviary-sample"));
	}
}
