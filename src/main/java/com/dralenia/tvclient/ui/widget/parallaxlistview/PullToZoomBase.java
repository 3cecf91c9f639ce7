/*
 * Wraps a content view built by the subclass and stretches a header when the user keeps pulling
 * down while the content is at its top. onInterceptTouchEvent watches each gesture until it moves
 * down past the touch slop with isReadyForPullStart true, then claims the rest of it. onTouchEvent
 * turns the extra pull into a header stretch and resets the stretch on release. Subclasses supply
 * the content view, the top test and the stretch itself.
 */
package com.dralenia.tvclient.ui.widget.parallaxlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 下拉时放大头部的容器：内容视图在顶部继续下拉时头部变高，松手后恢复并回调 onPullZoomEnd
 */
public abstract class PullToZoomBase<T extends View> extends FrameLayout {

	public interface OnPullZoomListener {
		void onPullZooming(int newScrollValue);

		void onPullZoomEnd();
	}

	protected final T mRootView;
	private OnPullZoomListener onPullZoomListener;
	private final int touchSlop;
	/**
	 * Y of the down event, then reset to the y where zooming began, so the stretch starts from
	 * zero.
	 */
	private float lastY;
	private boolean zooming;

	public PullToZoomBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRootView = createRootView(context, attrs);
		// Added as the first child, so index 0 is always the content view.
		addView(mRootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRootView(Context context, AttributeSet attrs);

	/** 内容是否已在最顶端 */
	protected abstract boolean isReadyForPullStart();

	/** 头部被拉长 value 像素，0 为原样 */
	protected abstract void pullHeaderToZoom(int value);

	public T getPullRootView() {
		return mRootView;
	}

	public void setOnPullZoomListener(OnPullZoomListener listener) {
		onPullZoomListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			zooming = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!zooming && ev.getY() - lastY > touchSlop && isReadyForPullStart()) {
				zooming = true;
				lastY = ev.getY();
			}
			break;
		default:
			break;
		}
		// Returning true takes the rest of the gesture away from the content view and routes it to
		// onTouchEvent.
		return zooming;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!zooming) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Half the pull distance and never negative: pulling 80 px past the start grows the
			// header by 40 px. The listener gets the value negated.
			int value = (int) Math.max(0, (ev.getY() - lastY) / 2);
			pullHeaderToZoom(value);
			if (onPullZoomListener != null) {
				onPullZoomListener.onPullZooming(-value);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			zooming = false;
			// Release or cancel puts the header back to its normal size before telling the
			// listener.
			pullHeaderToZoom(0);
			if (onPullZoomListener != null) {
				onPullZoomListener.onPullZoomEnd();
			}
			break;
		default:
			break;
		}
		return true;
	}
}
