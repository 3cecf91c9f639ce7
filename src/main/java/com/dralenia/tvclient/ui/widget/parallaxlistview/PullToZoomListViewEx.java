/*
 * Uses a ListView as the zooming content and moves the first child declared inside it in the
 * layout into the list as a header, which grows by the pull value the base class passes in. It
 * also listens to its own list's scrolling and asks the LoadMoreInterface for more data once per
 * row count when the end of the list comes into view.
 */
package com.dralenia.tvclient.ui.widget.parallaxlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 头部可下拉放大的列表。布局里写在它里面的第一个子视图成为列表的头部；滑到最后一行时通过
 * LoadMoreInterface 要下一页，参数是最后一个可见行的序号（不算头部）。
 */
public class PullToZoomListViewEx extends PullToZoomBase<ListView> implements AbsListView.OnScrollListener {

	public interface LoadMoreInterface {
		void loadMore(int pos);
	}

	private View headerView;
	/**
	 * Base header size; the stretch adds to its height, and until it is set pulling changes
	 * nothing.
	 */
	private AbsListView.LayoutParams headerLayoutParams;
	private LoadMoreInterface loadMoreInterface;
	/** 上次要下一页时的行数，行数变了才会再要 */
	private int loadMoreAt = -1;

	public PullToZoomListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRootView.setOnScrollListener(this);
	}

	@Override
	protected ListView createRootView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Index 0 is the list added by the base constructor, so index 1 is the first child
		// inflated from the layout; any further children stay where they are.
		if (getChildCount() > 1) {
			headerView = getChildAt(1);
			removeView(headerView);
			mRootView.addHeaderView(headerView);
		}
	}

	public void setHeaderLayoutParams(AbsListView.LayoutParams layoutParams) {
		headerLayoutParams = layoutParams;
		if (headerView != null) {
			// Only applies if a header was already taken from the layout.
			headerView.setLayoutParams(new AbsListView.LayoutParams(layoutParams.width, layoutParams.height));
		}
	}

	public void setAdapter(ListAdapter adapter) {
		mRootView.setAdapter(adapter);
	}

	public void setLoadMoreInterface(LoadMoreInterface loadMoreInterface) {
		this.loadMoreInterface = loadMoreInterface;
	}

	@Override
	protected boolean isReadyForPullStart() {
		// Ready when the list is empty, or when its first row (the header) is shown with its top
		// not above the list's top.
		return mRootView.getChildCount() == 0
				|| mRootView.getFirstVisiblePosition() == 0 && mRootView.getChildAt(0).getTop() >= 0;
	}

	@Override
	protected void pullHeaderToZoom(int value) {
		if (headerView != null && headerLayoutParams != null) {
			// A fresh params object is set each time so the list lays the header out again; a
			// value of 0 restores the base height.
			headerView.setLayoutParams(new AbsListView.LayoutParams(headerLayoutParams.width, headerLayoutParams.height + value));
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example with one header and 20 rows (total 21): first visible 12 with 9 visible reaches
		// 21, so loadMore gets last visible 20 minus 1 = 19. loadMoreAt then stays 20 until a new
		// page changes the row count.
		int rows = totalItemCount - mRootView.getHeaderViewsCount();
		// 只在滑离顶部后到底时要：列表刚铺开、数据还没来时不要
		if (loadMoreInterface != null && rows > 0 && firstVisibleItem > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& rows != loadMoreAt) {
			loadMoreAt = rows;
			loadMoreInterface.loadMore(mRootView.getLastVisiblePosition() - mRootView.getHeaderViewsCount());
		}
	}
}
