/*
 * Bottom-anchored, full-width dialog with two options, taking a picture or selecting one. Both
 * options are wired through setOnClickListeners to a single listener, which tells them apart by
 * view id.
 */
package com.dralenia.tvclient.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.dralenia.tvclient.R;

/**
 * 修改头像：拍照或从相册选择，点击由调用者通过 setOnClickListeners 处理
 */
public class XgHeadDialogUtil extends Dialog {
	private View take_pics_layout, select_pics_layout;

	public XgHeadDialogUtil(Context context) {
		super(context, R.style.contextmenu);
		setContentView(R.layout.dialog_xg_head);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);
		take_pics_layout = findViewById(R.id.take_pics_layout);
		select_pics_layout = findViewById(R.id.select_pics_layout);
	}

	/**
	 * Until this is called, tapping either option does nothing.
	 */
	public void setOnClickListeners(View.OnClickListener mListener) {
		take_pics_layout.setOnClickListener(mListener);
		select_pics_layout.setOnClickListener(mListener);
	}
}
