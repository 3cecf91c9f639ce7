/*
 * Plain dialog showing the dialog_progress layout in the shakeDialogStyle theme; callers show and
 * dismiss it.
 */
package com.dralenia.tvclient.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.dralenia.tvclient.R;

/**
 * 加载中的转圈对话框
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context) {
		super(context, R.style.shakeDialogStyle);
		setContentView(R.layout.dialog_progress);
	}
}
