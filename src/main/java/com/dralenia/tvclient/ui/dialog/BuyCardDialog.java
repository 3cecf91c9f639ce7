/*
 * Shows a buy prompt whose single tappable area, buy_layout, passes its clicks to a listener the
 * caller supplies through setOnListeners.
 */
package com.dralenia.tvclient.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.dralenia.tvclient.R;

public class BuyCardDialog extends Dialog {

	private Context context;
	private RelativeLayout buy_layout;
	
	public BuyCardDialog(Context context) {
		super(context, R.style.shakeDialogStyle);
		setContentView(R.layout.buy_card_dialog_layout);
		this.context = context;
		initView();
	}

	/**
	 * buy_layout is assigned by initView inside the constructor, so this can be called right after
	 * construction.
	 */
	public void setOnListeners(View.OnClickListener listener) {
		buy_layout.setOnClickListener(listener);
	}
	
	public void initView() {
		buy_layout=(RelativeLayout) findViewById(R.id.buy_layout);
	}
	
	
	@Override
	public void cancel() {
		super.cancel();
	}
}
