/*
 * Shows a centred modal prompt with a title, up to two buttons and a close image, and sends each
 * tap to a caller-supplied onCallBackListener. The one-argument constructor inflates the layout
 * and looks up the views, after which the caller sets the title, button texts and listeners. The
 * themed constructor inflates nothing and leaves the view fields null, so the setters need the
 * one-argument form.
 */
package com.dralenia.tvclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.tvclient.R;

public class CheckUpdateDialog extends Dialog {
	
	private ImageView close_img;
	private Button tip_left;
	private Button tip_right;
	private TextView tip_title;
	
	public CheckUpdateDialog(Context context, int theme){
		super(context, theme);
	}
	
	
	public CheckUpdateDialog(Context context){
		super(context, R.style.shakeDialogStyle);
		setContentView(R.layout.tip_dialog_view2);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		// Outside taps do not dismiss it, so the user must answer through a button or the close
		// image.
		setCanceledOnTouchOutside(false);
		initViews();
	}
	
	private final void initViews(){
		close_img= (ImageView) findViewById(R.id.close_img);
		tip_left = (Button) findViewById(R.id.left_btn);
		tip_right = (Button) findViewById(R.id.right_btn);
		tip_title = (TextView) findViewById(R.id.tip_title);
	}
	
	/**
	 * Each listener passes this dialog to the callback, which decides whether to dismiss it; no
	 * handler here dismisses on its own.
	 */
	public final void setListeners(final onCallBackListener mCallBackListener){
		tip_left.setOnClickListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mCallBackListener.leftBtn(CheckUpdateDialog.this);
			}
		});
		tip_right.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCallBackListener.rightBtn(CheckUpdateDialog.this);
			}
		});
		
		close_img.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCallBackListener.closeBtn(CheckUpdateDialog.this);
			}
		});
		
	}
	
	
	public void setTittle(String mTitle){
		tip_title.setText(mTitle);
	}
	
	/**
	 * A null or empty text hides its button; for example setBtnText("Update", "") shows only the
	 * left button. The text is set on both buttons either way.
	 */
	public void setBtnText(String confirm,String cancel){
		if(confirm!=null&&!"".equals(confirm)){
			tip_left.setVisibility(View.VISIBLE);
		}else{
			tip_left.setVisibility(View.GONE);
		}
		if(cancel!=null&&!"".equals(cancel)){
			tip_right.setVisibility(View.VISIBLE);
		}else{
			tip_right.setVisibility(View.GONE);
		}
		tip_left.setText(confirm);
		tip_right.setText(cancel);
	}

	public void setHideTittle(int visibility) {
		tip_title.setVisibility(visibility);
	}
	
	/**
	 * One callback per tappable view: left button, right button and close image.
	 */
	public interface onCallBackListener{
		public void leftBtn(CheckUpdateDialog mDialog);
		public void rightBtn(CheckUpdateDialog mDialog);
		public void closeBtn(CheckUpdateDialog mDialog);
		
	}


	public void show() {
		super.show();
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
