/*
 * Lays out TagView children left to right, wrapping to a new line when the next tag would overflow
 * the width, with the same gap between tags and between lines. onMeasure and onLayout walk the
 * children with the same wrap rule, so positions agree with the measured size.
 */
package com.dralenia.tvclient.widget.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 自动换行排列的标签，点击交给 OnTagClickListener
 */
public class TagListView extends ViewGroup {

	public interface OnTagClickListener {
		void onTagClick(TagView tagView, Tag tag);
	}

	private OnTagClickListener listener;
	private final int gap;

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gap = (int) (8 * getResources().getDisplayMetrics().density);
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Rebuilds all tag views; the checked state is copied once, and a click only reports the tag,
	 * so the listener must update the look itself.
	 */
	public void setTags(List<Tag> tags) {
		removeAllViews();
		for (final Tag tag : tags) {
			final TagView tv = new TagView(getContext());
			tv.setText(tag.getTitle());
			tv.setChecked(tag.isChecked());
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onTagClick(tv, tag);
					}
				}
			});
			addView(tv);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// With no width limit, every tag fits on one line.
			width = Integer.MAX_VALUE;
		}
		int x = 0, y = 0, lineHeight = 0, maxRight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// A tag moves to the next line only if it is not the first on its line: in a 300 px
			// width with 8 px gaps, 120 px tags end at 128 and 256, and a third would reach 376,
			// so it wraps.
			if (x > 0 && x + child.getMeasuredWidth() > width) {
				x = 0;
				y += lineHeight + gap;
				lineHeight = 0;
			}
			x += child.getMeasuredWidth() + gap;
			// The right edge includes the trailing gap.
			maxRight = Math.max(maxRight, x);
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		int w = width == Integer.MAX_VALUE ? maxRight : width;
		setMeasuredDimension(w, resolveSize(y + lineHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
			// Uses the final laid-out width, so the lines match measurement when that width equals
			// the measured one.
			if (x > 0 && x + cw > width) {
				x = 0;
				y += lineHeight + gap;
				lineHeight = 0;
			}
			child.layout(x, y, x + cw, y + ch);
			x += cw + gap;
			lineHeight = Math.max(lineHeight, ch);
		}
	}
}
