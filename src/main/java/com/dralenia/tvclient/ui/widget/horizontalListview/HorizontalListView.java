/*
 * Lays out adapter items side by side and scrolls them under one horizontal offset. Touches go
 * straight to a GestureDetector whose drag, fling and tap callbacks change currentX or fire item
 * clicks, and each change only requests a layout. onLayout does the real work: it advances any
 * fling, gets and measures every item to find the scroll limit, clamps the offset and attaches
 * only the items that overlap the view. Views that get detached go into a pool that feeds
 * adapter.getView as convertView on the next pass.
 */
package com.dralenia.tvclient.ui.widget.horizontalListview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * 横向滚动的列表：按适配器的顺序从左到右排开，手指拖动或甩动滚动，点击一项回调
 * OnItemClickListener；scrollTo(x) 滚到离开头 x 像素处。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * Scroll offset in pixels from the left edge of the content; onLayout clamps it into 0..maxX.
	 */
	private int currentX;
	/**
	 * Total content width minus view width, recomputed on every layout; 0 when all items fit.
	 */
	private int maxX;
	/**
	 * Adapter position of the leftmost attached child, or -1 when nothing is attached; a tap adds
	 * the child index to it.
	 */
	private int firstPosition;
	private final Scroller scroller;
	private final GestureDetector gesture;
	private final LinkedList<View> recycled = new LinkedList<View>();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			currentX = 0;
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stopping the fling means a touch holds the list still, and returning true lets
				// the detector go on to report scroll, fling and tap.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x, so dragging left gives a
				// positive value and shows later items.
				currentX = clamp(currentX + (int) distanceX);
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a leftward fling must raise the offset; the
				// scroller bounds keep the end point within 0..maxX.
				scroller.fling(currentX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Children sit left to right in adapter order, so the first child whose span
					// holds the tap is at position firstPosition + i.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						int position = firstPosition + i;
						performItemClick(child, position, adapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		currentX = 0;
		// Old children are dropped without entering the pool, so views from a previous adapter are
		// never offered as convertView.
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** 滚到离列表开头 x 像素处 */
	public void scrollTo(int x) {
		scroller.forceFinished(true);
		// Not clamped here; the next onLayout clamps it once maxX is known.
		currentX = x;
		requestLayout();
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(x, maxX));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event is consumed here, so children never receive touches and item clicks come
		// only from the tap callback.
		gesture.onTouchEvent(ev);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			currentX = scroller.getCurrX();
		}
		for (int i = 0; i < getChildCount(); i++) {
			recycled.offer(getChildAt(i));
		}
		removeAllViewsInLayout();
		int width = getWidth();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// 先量出总宽度，才能把滚动位置限制在内容之内
		int count = adapter.getCount();
		View[] views = new View[count];
		int[] widths = new int[count];
		int total = 0;
		for (int i = 0; i < count; i++) {
			// Every item is created and measured on each pass, not only the visible ones, because
			// maxX needs the full width. For example, three 200 px items in a 500 px view give a
			// total of 600 and maxX 100.
			views[i] = adapter.getView(i, recycled.poll(), this);
			measure(views[i], height);
			widths[i] = views[i].getMeasuredWidth();
			total += widths[i];
		}
		maxX = Math.max(0, total - width);
		currentX = clamp(currentX);
		firstPosition = -1;
		int x = 0;
		for (int i = 0; i < count; i++) {
			int l = x - currentX;
			// An item whose span [l, l + width) overlaps [0, width) is attached; with currentX
			// 100, a 200 px item at x 0 has l = -100 and still shows its right half.
			if (l + widths[i] > 0 && l < width) {
				if (firstPosition < 0) {
					firstPosition = i;
				}
				addViewInLayout(views[i], -1, views[i].getLayoutParams(), true);
				views[i].layout(l, getPaddingTop(), l + widths[i], getPaddingTop() + views[i].getMeasuredHeight());
			} else {
				recycled.offer(views[i]);
			}
			x += widths[i];
		}
		// While a fling runs, each layout posts the next one, which moves the animation on frame
		// by frame.
		if (!scroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	private void measure(View child, int height) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			child.setLayoutParams(lp);
		}
		// Only a positive fixed width is measured exactly; WRAP_CONTENT and MATCH_PARENT are
		// negative constants and get an unspecified width. The height is the padded view height,
		// floored at 0.
		int w = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(w, MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY));
	}
}
