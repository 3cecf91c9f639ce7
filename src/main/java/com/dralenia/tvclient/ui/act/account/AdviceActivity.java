/*
 * Shows the feedback screen: a titled list whose rows come from FeedbackAdapter, and the title
 * bar's left area closes it. Views must exist before listeners are attached, so onCreate calls
 * initViews before initListeners.
 */
package com.dralenia.tvclient.ui.act.account;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.ui.adapter.FeedbackAdapter;

/**
 * 问题反馈
 */
public class AdviceActivity extends BaseActivity {
	private ListView listv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice);
		initViews();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		tv_center_title.setText("问题反馈");
		listv = (ListView) findViewById(R.id.advice_listv);
		listv.setAdapter(new FeedbackAdapter(this));
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The base class sees the click first; only the left title area is acted on here.
		if (v.getId() == R.id.tv_left_title_layout) {
			finish();
		}
	}
}
