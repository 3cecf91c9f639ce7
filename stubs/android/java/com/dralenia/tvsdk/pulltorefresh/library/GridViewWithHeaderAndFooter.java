/* Replacement for the maker's SDK (not served): a GridView that shows header views above its items. */
package com.dralenia.tvsdk.pulltorefresh.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Each header takes a whole row: the header at the row's first position, drawn across the grid's width,
 * then empty cells. With n columns and one header, adapter item i is at grid position n + i.
 */
public class GridViewWithHeaderAndFooter extends GridView {

	private final List<HeaderRow> headers = new ArrayList<HeaderRow>();
	private HeaderAdapter headerAdapter;

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only headers are supported here; the real class also has addFooterView, removeHeaderView and
	 * getHeaderViewCount.
	 */
	public void addHeaderView(View v) {
		HeaderRow row = new HeaderRow(getContext());
		if (v.getLayoutParams() == null) {
			row.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
		} else {
			row.addView(v);
		}
		headers.add(row);
		if (headerAdapter != null) {
			headerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		headerAdapter = adapter == null ? null : new HeaderAdapter(adapter);
		super.setAdapter(headerAdapter);
	}

	private int columns() {
		return Math.max(1, getNumColumns());
	}

	/** Measures to the grid's full inner width instead of one column's. */
	private class HeaderRow extends FrameLayout {

		final List<Filler> fillers = new ArrayList<Filler>();

		HeaderRow(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			GridViewWithHeaderAndFooter grid = GridViewWithHeaderAndFooter.this;
			int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
			if (width > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// The grid measures this row before its fillers, so a filler of the old height is measured again.
			for (Filler f : fillers) {
				if (f.getMeasuredHeight() != getMeasuredHeight()) {
					f.forceLayout();
				}
			}
		}
	}

	/** An invisible cell as tall as its header, filling the rest of the header's row. */
	private static class Filler extends View {

		private final View row;

		Filler(Context context, View row) {
			super(context);
			this.row = row;
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), row.getMeasuredHeight());
		}
	}

	private class HeaderAdapter extends BaseAdapter {

		private final ListAdapter adapter;

		HeaderAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		private int headerCells() {
			return headers.size() * columns();
		}

		@Override
		public int getCount() {
			return headerCells() + adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position < headerCells() ? null : adapter.getItem(position - headerCells());
		}

		@Override
		public long getItemId(int position) {
			return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return headers.isEmpty() && adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= headerCells() && adapter.isEnabled(position - headerCells());
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return position < headerCells() ? IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(position - headerCells());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < headerCells()) {
				HeaderRow row = headers.get(position / columns());
				int cell = position % columns();
				if (cell == 0) {
					return row;
				}
				while (row.fillers.size() < cell) {
					row.fillers.add(new Filler(getContext(), row));
				}
				return row.fillers.get(cell - 1);
			}
			return adapter.getView(position - headerCells(), convertView, parent);
		}
	}
}
