/*
 * Shows the service card instructions under the shared title bar. The left title area closes the
 * screen after the base class has handled the click.
 */
package com.dralenia.tvclient.ui.act;

import android.os.Bundle;
import android.view.View;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.BaseActivity;

/**
 * 服务卡使用说明
 */
public class CardInstructionsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_instructions);
		initViews();
		tv_center_title.setText("使用说明");
		tv_left_title_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tv_left_title_layout) {
			finish();
		}
	}
}
