/* Replacement for the maker's SDK (not served): a view that is pulled down at its top, or up at its bottom, to refresh. */
package com.dralenia.tvsdk.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical LinearLayout holding a header, the refreshable view and a footer. The header and footer sit
 * just outside the visible area; pulling scrolls this layout to bring one in, and a pull past the header's
 * height calls onRefresh, leaving that end shown until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * The real Mode also has DISABLED and MANUAL_REFRESH_ONLY, and the real State has
	 * OVERSCROLLING and MANUAL_REFRESHING; neither enum has them here.
	 */
	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnPullEventListener<V extends View> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	private final T refreshableView;
	private final TextView header;
	private final TextView footer;
	private final int size;
	private final int touchSlop;
	private Mode mode = Mode.PULL_FROM_START;
	private State state = State.RESET;
	/** The end being pulled or refreshing, null when neither. */
	private Mode direction;
	private float initialX;
	private float initialY;
	private OnRefreshListener<T> onRefreshListener;
	private OnPullEventListener<T> onPullEventListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The XML attributes go to the refreshable view, so its padding is not repeated here.
		setPadding(0, 0, 0, 0);
		size = (int) (60 * getResources().getDisplayMetrics().density + 0.5f);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = label(context);
		footer = label(context);
		refreshableView = createRefreshableView(context, attrs);
		refreshableView.setId(View.NO_ID);
		refreshableView.setVisibility(VISIBLE);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, size);
		lp.topMargin = -size;
		addView(header, lp);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, size);
		lp.bottomMargin = -size;
		addView(footer, lp);
		showState();
	}

	/** Makes the refreshable view from this view's XML attributes. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public void setOnPullEventListener(OnPullEventListener<T> listener) {
		onPullEventListener = listener;
	}

	/** Shows the header as refreshing; the OnRefreshListener is not called. */
	public void setRefreshing() {
		direction = Mode.PULL_FROM_START;
		// The real setRefreshing scrolls smoothly and then calls the OnRefreshListener; this one
		// jumps to the header at once.
		scrollTo(0, -size);
		setState(State.REFRESHING);
	}

	/** Hides the header or footer again. */
	public void onRefreshComplete() {
		// The real class scrolls back smoothly; this one jumps back at once.
		scrollTo(0, 0);
		setState(State.RESET);
		direction = null;
	}

	public boolean isHeaderShown() {
		return getScrollY() < 0;
	}

	public boolean isFooterShown() {
		return getScrollY() > 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (state == State.REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialX = ev.getX();
			initialY = ev.getY();
			direction = null;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - initialY;
			if (direction == null && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - initialX)) {
				if (dy > 0 && mode != Mode.PULL_FROM_END && isAtStart()) {
					direction = Mode.PULL_FROM_START;
				} else if (dy < 0 && mode != Mode.PULL_FROM_START && isAtEnd()) {
					direction = Mode.PULL_FROM_END;
				}
				if (direction != null) {
					initialY = ev.getY();
				}
			}
			break;
		default:
			break;
		}
		return direction != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (direction == null || state == State.REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// The pulled end moves at half the finger's speed.
			int distance = (int) ((ev.getY() - initialY) / 2);
			distance = Math.max(0, direction == Mode.PULL_FROM_START ? distance : -distance);
			scrollTo(0, direction == Mode.PULL_FROM_START ? -distance : distance);
			setState(distance >= size ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == State.RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				scrollTo(0, direction == Mode.PULL_FROM_START ? -size : size);
				setState(State.REFRESHING);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh(this);
				}
			} else {
				onRefreshComplete();
			}
			break;
		default:
			break;
		}
		return true;
	}

	private boolean isAtStart() {
		if (refreshableView instanceof AbsListView) {
			AbsListView list = (AbsListView) refreshableView;
			return list.getChildCount() == 0
					|| list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getListPaddingTop();
		}
		return !refreshableView.canScrollVertically(-1);
	}

	private boolean isAtEnd() {
		if (refreshableView instanceof AbsListView) {
			AbsListView list = (AbsListView) refreshableView;
			int count = list.getChildCount();
			return count == 0 || list.getLastVisiblePosition() == list.getCount() - 1
					&& list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getListPaddingBottom();
		}
		return !refreshableView.canScrollVertically(1);
	}

	private void setState(State newState) {
		if (state == newState) {
			return;
		}
		state = newState;
		showState();
		if (onPullEventListener != null && direction != null) {
			onPullEventListener.onPullEvent(this, state, direction);
		}
	}

	private void showState() {
		header.setText(state == State.REFRESHING ? "正在加载..." : state == State.RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
		footer.setText(state == State.REFRESHING ? "正在加载..." : state == State.RELEASE_TO_REFRESH ? "松开加载更多" : "上拉加载更多");
	}

	private static TextView label(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setTextSize(14);
		return tv;
	}
}
