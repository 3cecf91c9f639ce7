/*
 * Lets callers react when a WheelView drag starts on touch down and when it ends on release or
 * cancel.
 */
package com.dralenia.tvclient.widget.datewheelview;

/**
 * 滚轮开始和停止滚动
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
