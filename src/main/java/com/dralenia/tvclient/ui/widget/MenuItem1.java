/*
 * Settings row inflated from menu_item1. The left label is read from the standard android:text
 * attribute in the XML, and the right value is set and read at runtime.
 */
package com.dralenia.tvclient.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralenia.tvclient.R;

/**
 * 设置列表的一行：左边是名称（布局里的 android:text），右边是当前的值
 */
public class MenuItem1 extends LinearLayout {
	private TextView tvLeft, tvRight;

	public MenuItem1(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.menu_item1, this);
		tvLeft = (TextView) findViewById(R.id.menu_item1_tvLeft);
		tvRight = (TextView) findViewById(R.id.menu_item1_tvRight);
		// Only android:text is requested, so index 0 is that attribute. recycle returns the
		// TypedArray after use.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
		tvLeft.setText(a.getText(0));
		a.recycle();
	}

	public void setRightText(String text) {
		tvRight.setText(text);
	}

	public CharSequence getRightText() {
		return tvRight.getText();
	}
}
