/*
 * Inflates the small floating download window into a LinearLayout and records its size in static
 * fields shared by all instances. The progress bar is given a maximum of 100, so callers can pass
 * a percentage.
 */
package com.dralenia.tvclient.windows;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dralenia.tvclient.R;

/**
 * 下载窗口视图
 *
 */
public class FloatWindowSmallView extends LinearLayout {

	/**
	 * 记录小悬浮窗的宽度
	 */
	public static int viewWidth;

	/**
	 * 记录小悬浮窗的高度
	 */
	public static int viewHeight;
	
	public WindowManager.LayoutParams mParams;

	public FloatWindowSmallView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.float_window_layout1, this);
		View view = findViewById(R.id.small_window_layout);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width is a third of the display, so a 1920 px wide screen gives 640; each new instance
		// overwrites it.
		viewWidth = dm.widthPixels / 3;
		viewHeight = view.getLayoutParams().height;
		ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
		progress.setMax(100);
	}
	
	public void setParams(WindowManager.LayoutParams mParams) {
		this.mParams = mParams;
	}

}
