/*
 * Shows the user agreement screen from its layout under the shared title bar from BaseActivity.
 * Tapping the left title area closes the screen.
 */
package com.dralenia.tvclient.ui.act;

import android.os.Bundle;
import android.view.View;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.BaseActivity;

/**
 * 用户协议
 */
public class ACCPrulesActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accprules);
		initViews();
		tv_center_title.setText("用户协议");
		tv_left_title_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_left_title_layout) {
			finish();
		}
	}
}
