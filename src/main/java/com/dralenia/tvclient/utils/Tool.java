package com.dralenia.tvclient.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class Tool {

	private static AlertDialog alertDialog;

	public static void showToast(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	/** action 接口的 param：所有值都是字符串的 JSON 对象 */
	public static String map2JsonString(Map<String, String> map) {
		return JSON.toJSONString(map);
	}

	public static void hiddenSoftKeyboard(Context ctx, View view) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftKeyboard(Context ctx, View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/** 以对话框显示 view，同一时间只有一个，cancelAlertDialog 关闭它 */
	public static void showAlertDialog(Context ctx, View view, boolean cancelable, boolean canceledOnTouchOutside) {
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
