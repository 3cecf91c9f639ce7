/*
 * Shows upload progress for work run by an UploadHeadManager, with a spinning image started on
 * every show and a percentage text set by updateDialog. The back key marks the manager as
 * cancelled and closes the dialog. showWindow is another way to open it, full width at the bottom
 * with a window animation; the plain show keeps the centred gravity set in the constructor.
 */
package com.dralenia.tvclient.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.manager.UploadHeadManager;

public class UploadPicsDialog extends Dialog {
	private Context context;
	private ImageView progressBar;
	private Window window;
	private UploadHeadManager manager;
	
	private TextView upload_size;

	/**
	 * Sets only the theme; context, manager, content view and child views stay unset, so show,
	 * updateDialog and onKeyDown work only after the other constructor.
	 */
	public UploadPicsDialog(Context context, int theme) {
		super(context, theme);
	}

	public UploadPicsDialog(Context context,UploadHeadManager manager) {
		super(context, R.style.shakeDialogStyle);
		this.context = context;
		this.manager=manager;
		setContentView(R.layout.upload_pics_layout);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		setCanceledOnTouchOutside(false);
		initViews();
	}

	private final void initViews() {
		progressBar = (ImageView) findViewById(R.id.progress);
		upload_size = (TextView) findViewById(R.id.upload_size);
	}
	
	/**
	 * Writes the percentage into the label, e.g. 42 gives text ending in "42%"; no range check is
	 * made.
	 */
	public void updateDialog(int progress){
		upload_size.setText("推送进度"+progress+"%");
	}

	public void show() {
		super.show();
		// The animation is loaded and restarted on each show, using the context saved by the
		// constructor.
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.progressbar);
		progressBar.startAnimation(anim);
	}

	public void showWindow() {
		// 获取window对象，然后设置窗口出现的位置以及动画
		window = getWindow();
		window.setWindowAnimations(R.style.mypopwindow_anim_style);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;// 这里要设置，不然window默认是有一个边距的
		wl.gravity = Gravity.BOTTOM;
		window.setAttributes(wl);
		this.show();
	}

	public void dismiss() {
		super.dismiss();
	}

	@Override
	public boolean isShowing() {
		return super.isShowing();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {// 按返回直接关闭
            // Sets the manager's flag before closing, so the manager can see that the user
            // cancelled; the key is still reported as unhandled.
            manager.isCancelled=true;
            dismiss();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	
	public interface onCallBackListener{
		void leftBtn(UploadPicsDialog dialog);
		void rightBtn(UploadPicsDialog dialog);
        void closeBtn(UploadPicsDialog dialog);
	}
}
