/*
 * Small UI and data helpers: toasts, a JSON string for action params, a calendar-day difference,
 * the soft keyboard, and one app-wide dialog.
 */
package com.dralenia.tvclient.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class Tool {

	/**
	 * The one dialog currently shown; being static, it keeps its Context alive until
	 * cancelAlertDialog clears it.
	 */
	private static AlertDialog alertDialog;

	public static void showToast(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	/** action 接口的 param：所有值都是字符串的 JSON 对象 */
	public static String map2JsonString(Map<String, String> map) {
		return JSON.toJSONString(map);
	}

	/** 两个时间相隔的自然日数，0 为同一天 */
	public static int getBetweenDay(Date from, Date to) {
		Calendar a = Calendar.getInstance();
		a.setTime(from);
		Calendar b = Calendar.getInstance();
		b.setTime(to);
		// Only the local year, month and day are kept and rebuilt as UTC midnights, so the time of
		// day and daylight saving shifts never move the result. For example, 23:30 on one day and
		// 00:10 the next give 1.
		long start = Date.UTC(a.get(Calendar.YEAR) - 1900, a.get(Calendar.MONTH), a.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		long end = Date.UTC(b.get(Calendar.YEAR) - 1900, b.get(Calendar.MONTH), b.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		// Both values are exact midnights, so the division is exact; the result is negative when
		// to falls before from.
		return (int) ((end - start) / (24L * 60 * 60 * 1000));
	}

	public static void hiddenSoftKeyboard(Context ctx, View view) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden for the window that holds view, so view must be attached.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftKeyboard(Context ctx, View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/** 以对话框显示 view，同一时间只有一个，cancelAlertDialog 关闭它 */
	public static void showAlertDialog(Context ctx, View view, boolean cancelable, boolean canceledOnTouchOutside) {
		// Any dialog already shown is dismissed first, keeping at most one open.
		cancelAlertDialog();
		alertDialog = new AlertDialog.Builder(ctx).setView(view).setCancelable(cancelable).create();
		alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		alertDialog.show();
	}

	public static void cancelAlertDialog() {
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
	}
}
