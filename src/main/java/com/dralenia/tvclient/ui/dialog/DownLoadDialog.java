/*
 * Shows a centered download progress dialog that outside touches cannot close. The one-argument
 * constructor inflates the layout and binds the bar and label, after which updateDialog sets both
 * from one percentage value.
 */
package com.dralenia.tvclient.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralenia.tvclient.R;

public class DownLoadDialog extends Dialog {
	
	private ProgressBar progressBar;
	private TextView down_size;
	
	public DownLoadDialog(Context context, int theme){
		super(context, theme);
	}
	
	
	/**
	 * updateDialog needs views that only this constructor sets up.
	 */
	public DownLoadDialog(Context context){
		super(context, R.style.shakeDialogStyle);
		setContentView(R.layout.float_window_layout);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		// Touches outside the dialog do not close it, so it stays up until dismiss is called or
		// the dialog is otherwise cancelled.
		setCanceledOnTouchOutside(false);
		initViews();
	}
	
	private final void initViews(){
		progressBar = (ProgressBar) findViewById(R.id.progress);
		// Max 100 makes progress a percentage: updateDialog(45) fills 45% and shows 正在下载45%.
		progressBar.setMax(100);
		down_size = (TextView) findViewById(R.id.down_size);
	}


	public interface onCallBackListener{
		public void leftBtn(DownLoadDialog mDialog);
		public void rightBtn(DownLoadDialog mDialog);
		public void closeBtn(DownLoadDialog mDialog);
		
	}


	/**
	 * The label prints the number as given, while the bar keeps its fill within its own 0 to 100
	 * range.
	 */
	public void updateDialog(int progress) {
		progressBar.setProgress(progress);
		down_size.setText("正在下载"+progress+"%");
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
