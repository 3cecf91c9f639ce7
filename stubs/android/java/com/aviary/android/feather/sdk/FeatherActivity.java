/*
 * Stand-in for the Aviary photo editor SDK's editor screen (not served; the editor is not rebuilt):
 * it shows the picture (intent data) in the views the SDK names and, on 完成, hands it back unedited.
 */
package com.aviary.android.feather.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.aviary.android.feather.sdk.internal.services.drag.DragLayer;
import com.aviary.android.feather.sdk.widget.AviaryImageViewUndoRedo;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Extras read: "output" (a file Uri written on 完成), "output-format" (a Bitmap.CompressFormat
 * name) and "save-on-no-changes" (when false, the untouched picture's own Uri is handed back).
 * Back cancels. The result's data is the Uri of the picture handed back.
 */
public class FeatherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DragLayer root = new DragLayer(this);
		root.setId(id("dragLayer"));
		LinearLayout column = new LinearLayout(this);
		column.setOrientation(LinearLayout.VERTICAL);
		Button done = new Button(this);
		done.setText("完成");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handBack();
			}
		});
		column.addView(done);
		RelativeLayout area = new RelativeLayout(this);
		RelativeLayout main = new RelativeLayout(this);
		main.setId(id("main_content"));
		AviaryImageViewUndoRedo image = new AviaryImageViewUndoRedo(this, null);
		image.setId(id("image"));
		main.addView(image, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		area.addView(main, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		column.addView(area, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		root.addView(column);
		setContentView(root);
		if (getIntent().getData() != null) {
			image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getData().getPath()));
		}
	}

	/** The app's id of that name, as the SDK's own layout would bring it. */
	private int id(String name) {
		return getResources().getIdentifier(name, "id", getPackageName());
	}

	private void handBack() {
		Uri in = getIntent().getData();
		Uri out = getIntent().getParcelableExtra("output");
		if (in == null) {
			setResult(RESULT_CANCELED);
		} else if (out == null || !getIntent().getBooleanExtra("save-on-no-changes", true)) {
			setResult(RESULT_OK, new Intent().setData(in));
		} else {
			String format = getIntent().getStringExtra("output-format");
			Bitmap picture = BitmapFactory.decodeFile(in.getPath());
			try (OutputStream os = new FileOutputStream(out.getPath())) {
				picture.compress(format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format), 95, os);
				setResult(RESULT_OK, new Intent().setData(out));
			} catch (Exception e) {
				setResult(RESULT_CANCELED);
			}
		}
		finish();
	}
}
