/*
 * A menu screen whose three rows each start another account activity, while the title-bar back
 * area finishes this one. Every click is routed to the single onClick, which picks the action by
 * view id.
 */
package com.dralenia.tvclient.ui.act.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.BaseActivity;

public class MyinstallActivity extends BaseActivity {

	private Context ctx;
	private RelativeLayout rlEngineer;
	private RelativeLayout rlInstall;
	private RelativeLayout rlOrder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinstall);
		ctx = this;
		initViews();
		initView();
		initListener();
	}

	private void initView() {
		tv_center_title.setText("个人安装");
		rlEngineer = (RelativeLayout) findViewById(R.id.myinstall_rlEngineer);
		rlInstall = (RelativeLayout) findViewById(R.id.myinstall_rlAppoinstall);
		rlOrder = (RelativeLayout) findViewById(R.id.myinstall_rlMyorder);
	}

	private void initListener() {
		rlEngineer.setOnClickListener(this);
		rlInstall.setOnClickListener(this);
		tv_left_title_layout.setOnClickListener(this);
		rlOrder.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Runs the base handler first and then dispatches on the view id; any id not listed falls
		// to default and does nothing.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.myinstall_rlEngineer:
				startActivity(new Intent(ctx,MyEngineAct.class));
				break;
			case R.id.myinstall_rlAppoinstall:
				startActivity(new Intent(ctx,AppoInstallActivity.class));
				break;
			case R.id.tv_left_title_layout:
				finish();
				break;
				// The order row opens MyOrderActivity, which loads page 1 of the user's orders
				// each time it resumes.
				case R.id.myinstall_rlMyorder:
					startActivity(new Intent(ctx,MyOrderActivity.class));
					break;
			default:
				break;
		}
	}
}
