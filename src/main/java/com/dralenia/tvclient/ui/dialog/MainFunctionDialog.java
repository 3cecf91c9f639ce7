/*
 * Popup function menu whose three entries report clicks to the one listener given through
 * setOnListeners, so that listener tells them apart by view id. On any dismiss, including a tap
 * outside, it hides the close image and shows the function image again.
 */
package com.dralenia.tvclient.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.dralenia.tvclient.R;

/**
 * 发现页右上角的功能菜单：聊天、扫一扫、我的好友。关闭时把菜单按钮换回来
 */
public class MainFunctionDialog extends Dialog {

	public MainFunctionDialog(Context context, final ImageView ivFunction, final ImageView ivClose) {
		super(context, R.style.contextmenu);
		setContentView(R.layout.dialog_main_function);
		setCanceledOnTouchOutside(true);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				ivClose.setVisibility(View.GONE);
				ivFunction.setVisibility(View.VISIBLE);
			}
		});
	}

	public void setOnListeners(View.OnClickListener listener) {
		findViewById(R.id.ll_chart).setOnClickListener(listener);
		findViewById(R.id.ll_saoyisao).setOnClickListener(listener);
		findViewById(R.id.ll_myFriends).setOnClickListener(listener);
	}
}
