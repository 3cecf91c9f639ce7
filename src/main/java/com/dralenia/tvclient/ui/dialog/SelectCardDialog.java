/*
 * Shows a dialog with two purchase buttons. Views are found in the constructor right after the
 * layout is set, so setOnListeners can be called as soon as the dialog exists. One listener serves
 * both buttons and must tell them apart by view id.
 */
package com.dralenia.tvclient.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.dralenia.tvclient.R;

public class SelectCardDialog extends Dialog {
	private Context context;
	private Button buy_btn1;
	private Button buy_btn2;

	public SelectCardDialog(Context context) {
		super(context,R.style.shakeDialogStyle);
		setContentView(R.layout.select_card_dialog_layout);
		this.context = context;
		initView();
	}

	public void setOnListeners(View.OnClickListener clickListener){
		buy_btn1.setOnClickListener(clickListener);
		buy_btn2.setOnClickListener(clickListener);
	}
	public void initView(){
		buy_btn1 = (Button) findViewById(R.id.buy_btn1);
		buy_btn2 = (Button) findViewById(R.id.buy_btn2);
	}

	@Override
	public void cancel() {
		super.cancel();
	}
}
