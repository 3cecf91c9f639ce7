package com.dralenia.tvclient;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dralenia.tvclient.dialog.MyProgressDialog;
import com.dralenia.tvsdk.utils.MDMUtils;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	private MyProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MDMUtils.initScreenSize(this);
	}
	
	protected void initParams() {
	}
	
	protected void initViews() {
	}
	
	protected void initListeners() {
	}
	
	protected void dealIntent() {
	}
	
	@Override
	public void onClick(View v) {
	}
	

	public final void showProgressDialog (DialogInterface.OnCancelListener mCancel) {
		if (mProgressDialog == null) {
			// Built once and reused; each call replaces the cancel listener, so only the latest
			// caller's listener runs.
			mProgressDialog = new MyProgressDialog(BaseActivity.this);
		}
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(mCancel);
		// A finishing activity keeps the configured dialog but never shows it, as its window is
		// going away.
		if (!isFinishing()) {
			mProgressDialog.show();
		}
	}
	
	public final boolean isProgressShowing() {
		return mProgressDialog != null ? mProgressDialog.isShowing() : false;
	}

	public final void removeProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause calls below to track sessions.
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
