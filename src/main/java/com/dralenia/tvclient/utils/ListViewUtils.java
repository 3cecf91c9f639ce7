/*
 * Gives utility callers a static entry point that forwards to the DeviceAct implementation, so
 * both use one piece of code.
 */
package com.dralenia.tvclient.utils;

import android.widget.ListView;

import com.dralenia.tvclient.ui.act.DeviceAct;

public class ListViewUtils {

	/** 按子项高度撑开 ListView，放在 ScrollView 里也能全部显示（DeviceAct 里已有这段实现） */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		DeviceAct.setListViewHeightBasedOnChildren(listView);
	}
}
