/*
 * A padded, centred text tag whose background and text colour show whether it is checked.
 */
package com.dralenia.tvclient.widget.tagview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.dralenia.tvclient.R;

/**
 * 一个标签，选中时红底白字
 */
public class TagView extends TextView {

	public TagView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		int p = (int) (8 * getResources().getDisplayMetrics().density);
		// Horizontal padding is 8 dp and vertical padding is half of that.
		setPadding(p, p / 2, p, p / 2);
		setTextSize(14);
	}

	public void setChecked(boolean checked) {
		// Background and text colour are both set on every call, so the tag can switch either way.
		setBackgroundResource(checked ? R.color.main_color_red : R.color.bg_gray);
		setTextColor(getResources().getColor(checked ? R.color.white : R.color.text_dark));
	}
}
