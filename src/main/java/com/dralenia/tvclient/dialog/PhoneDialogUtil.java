/*
 * Presents a centred phone-number entry dialog on a transparent window with a submit button, and
 * exposes the EditText so callers can read the number when their click listener runs. Both
 * constructors open a DbUtils handle on the activity. Only the one-argument form inflates the
 * layout and finds the views, so setOnClickListeners needs that form.
 */
package com.dralenia.tvclient.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.dralenia.tvclient.R;
import com.dralenia.tvsdk.DbUtils;

import reco.frame.tv.view.TvButton;

public class PhoneDialogUtil extends Dialog {
	
	private TvButton submit_btn;
	
	public EditText phone_num_edit;
	
	private DbUtils db = null;
	
	private Activity context;
	
	public PhoneDialogUtil(Activity context){
		super(context, R.style.phoneNumStyle);
		this.context = context;
		db = DbUtils.create(this.context);
		setContentView(R.layout.guanlian_dialog_view);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		// A transparent window background lets the layout draw its own shape instead of showing a
		// solid window fill behind it.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
		initViews();
	}
	
	public PhoneDialogUtil(Activity context, int theme){
		super(context, theme);
		this.context = context;
		db = DbUtils.create(this.context);
	}
	
	private final void initViews(){
		phone_num_edit = (EditText) findViewById(R.id.phone_num_edit);
		submit_btn = (TvButton) findViewById(R.id.submit_btn);
	}
	
	/**
	 * Only the submit button gets the listener, and this class does not dismiss the dialog on
	 * click, so the listener must do that itself.
	 */
	public void setOnClickListeners(View.OnClickListener mListener){
		submit_btn.setOnClickListener(mListener);
	}
	
	@Override
	public void setOnCancelListener(DialogInterface.OnCancelListener mCancel){
		super.setOnCancelListener(mCancel);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public boolean isShowing() {
		return super.isShowing();
	}
}
