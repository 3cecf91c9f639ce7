/*
 * Base activity with three shared parts: a title bar binding, a lazily built progress dialog that
 * is reused, and session hooks for two analytics agents. initParams, initListeners, dealIntent and
 * onClick are empty hooks for subclasses to override; this class never calls the first three.
 */
package com.dralenia.tvclient.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.ui.dialog.MyProgressDialog;
import com.dralenia.tvsdk.utils.MDMUtils;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	private MyProgressDialog mProgressDialog;
	protected TextView tv_center_title, tv_right_title;
	protected ImageView iv_left_title;
	protected View tv_left_title_layout, tv_right_title_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs before any subclass code that follows its super.onCreate call.
		MDMUtils.initScreenSize(this);
	}
	
	protected void initParams() {
	}
	
	/**
	 * Binds the title bar; a layout without one leaves these fields null.
	 */
	protected void initViews() {
		tv_center_title = (TextView) findViewById(R.id.tv_center_title);
		iv_left_title = (ImageView) findViewById(R.id.tv_left_title);
		tv_left_title_layout = findViewById(R.id.tv_left_title_layout);
		tv_right_title = (TextView) findViewById(R.id.tv_right_title);
		tv_right_title_layout = findViewById(R.id.tv_right_title_layout);
	}
	
	protected void initListeners() {
	}
	
	protected void dealIntent() {
	}
	
	@Override
	public void onClick(View v) {
	}
	

	/**
	 * The dialog is created once and kept. Each call replaces its cancel listener, and showing is
	 * skipped while the activity is finishing.
	 */
	public final void showProgressDialog (DialogInterface.OnCancelListener mCancel) {
		if (mProgressDialog == null) {
			mProgressDialog = new MyProgressDialog(BaseActivity.this);
		}
		// A touch outside cannot close it; only a back-press cancel can, and that reaches mCancel.
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(mCancel);
		if (!isFinishing()) {
			mProgressDialog.show();
		}
	}
	
	public final boolean isProgressShowing() {
		return mProgressDialog != null ? mProgressDialog.isShowing() : false;
	}

	/**
	 * Dismissing keeps the instance, so the next showProgressDialog reuses it.
	 */
	public final void removeProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume is paired with the matching pause call for both agents, so sessions cover
		// only the visible period.
		MobclickAgent.onResume(this);
		TCAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		TCAgent.onPause(this);
	}
}
