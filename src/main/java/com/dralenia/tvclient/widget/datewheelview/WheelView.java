/*
 * A vertical picker that draws visibleItems rows of adapter text with the current item in the
 * middle row. Dragging builds up a pixel offset; each full row of movement steps currentItem by
 * one, wrapping around when cyclic and clamped otherwise. Listeners hear when a drag starts and
 * ends. The adapter must be set before anything is drawn or any index beyond 0 is kept.
 */
package com.dralenia.tvclient.widget.datewheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dralenia.tvclient.widget.datewheelview.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 上下拖动选择的滚轮，当前项在中间一行
 */
public class WheelView extends View {
	private NumericWheelAdapter adapter;
	/**
	 * Index into the adapter, always normalised by setCurrentItem.
	 */
	private int currentItem;
	/**
	 * Rows shown; an odd count puts the current item exactly in the middle.
	 */
	private int visibleItems = 5;
	private boolean cyclic;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Row height of 36 dp; both the measured height and the drag steps use it.
	 */
	private final int itemHeight;
	private float lastY;
	/**
	 * Drag distance not yet turned into item steps, always less than one row after a move.
	 */
	private float dragged;
	private boolean scrolling;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float d = getResources().getDisplayMetrics().density;
		itemHeight = (int) (36 * d);
		paint.setTextSize(16 * d);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		// Re-applies the current index so it fits the new adapter's range.
		setCurrentItem(currentItem);
		invalidate();
	}

	public NumericWheelAdapter getViewAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			currentItem = 0;
		} else if (cyclic) {
			// Wraps negative indexes too: with 12 items, -1 gives ((-1 % 12) + 12) % 12 = 11.
			currentItem = ((index % count) + count) % count;
		} else {
			currentItem = Math.max(0, Math.min(index, count - 1));
		}
		invalidate();
	}

	/**
	 * The flag is not applied to the current index until it is next set.
	 */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The preferred height is exactly visibleItems rows.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		// With 5 rows, middle is 2, so items -2..2 around the current one are drawn; an even count
		// such as 4 still draws 5 rows.
		int middle = visibleItems / 2;
		for (int i = -middle; i <= middle; i++) {
			// When not cyclic, indexes outside the range get null text from the adapter and their
			// rows are skipped.
			String text = adapter.getItemText(cyclic && adapter.getItemsCount() > 0
					? ((currentItem + i) % adapter.getItemsCount() + adapter.getItemsCount()) % adapter.getItemsCount()
					: currentItem + i);
			if (text != null) {
				paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				// The text baseline sits at 0.65 of each row, and the leftover drag shifts every
				// row so the wheel follows the finger.
				float y = (middle + i) * itemHeight + itemHeight * 0.65f + dragged % itemHeight;
				canvas.drawText(text, getWidth() / 2f, y, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragged = 0;
			scrolling = true;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			// Movement is summed from one event to the next.
			dragged += event.getY() - lastY;
			lastY = event.getY();
			// Each whole row dragged steps one item; dragging down moves to earlier items. With
			// rows of 72 px, a drag of 150 px steps back twice and leaves 6 px.
			while (Math.abs(dragged) >= itemHeight) {
				setCurrentItem(currentItem + (dragged > 0 ? -1 : 1));
				dragged += dragged > 0 ? -itemHeight : itemHeight;
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				scrolling = false;
				// On release the partial offset snaps back to zero and the current item stays
				// where it was.
				dragged = 0;
				invalidate();
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingFinished(this);
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
