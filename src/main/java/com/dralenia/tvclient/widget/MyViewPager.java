/*
 * A ViewPager for remote-control navigation that moves focus into the new page whenever an arrow
 * key turns the page.
 */
package com.dralenia.tvclient.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 遥控器翻页的 ViewPager：左右键走到一页的边上时翻到下一页，焦点跟着进入新的一页
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean arrowScroll(int direction) {
		int page = getCurrentItem();
		// The page is recorded first so a page change caused by this key can be detected.
		boolean handled = super.arrowScroll(direction);
		if (page != getCurrentItem()) {
			// Focus is requested only when the page actually changed, with the key's direction
			// passed on so the pager picks a view in the newly shown page.
			requestFocus(direction == View.FOCUS_LEFT ? View.FOCUS_LEFT : View.FOCUS_RIGHT);
		}
		return handled;
	}
}
