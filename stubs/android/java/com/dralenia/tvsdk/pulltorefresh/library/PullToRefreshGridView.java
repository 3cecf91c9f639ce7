/* Replacement for the maker's SDK (not served): a pull-to-refresh grid whose grid can take header rows. */
package com.dralenia.tvsdk.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshGridView extends PullToRefreshBase<GridViewWithHeaderAndFooter> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridViewWithHeaderAndFooter createRefreshableView(Context context, AttributeSet attrs) {
		return new GridViewWithHeaderAndFooter(context, attrs);
	}
}
