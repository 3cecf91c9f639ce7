/*
 * Supplies consecutive integers from minValue to maxValue to WheelView, as text formatted by
 * format with an optional label appended.
 */
package com.dralenia.tvclient.widget.datewheelview.adapter;

import android.content.Context;

/**
 * min 到 max 的数字，按 format 格式化，后面跟 label
 */
public class NumericWheelAdapter {
	private final int minValue;
	private final int maxValue;
	private final String format;
	private String label = "";

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getItemsCount() {
		// From 1 to 12 gives 12 items; max below min gives 0.
		return Math.max(0, maxValue - minValue + 1);
	}

	public int getItemValue(int index) {
		// Not range-checked, so an index past the end still yields a number.
		return minValue + index;
	}

	public String getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// For example, with format %02d, index 4 from min 1 gives 05, then the label.
		return String.format(format, minValue + index) + label;
	}
}
