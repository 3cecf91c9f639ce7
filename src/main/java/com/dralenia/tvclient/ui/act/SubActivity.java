/*
 * Collects a Chinese and an English subtitle line and returns them trimmed, as the extras
 * chinese_sub_str and eng_sub_str, with RESULT_OK. The back area closes the screen with the
 * default cancelled result.
 */
package com.dralenia.tvclient.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.BaseActivity;

/**
 * 输入字幕：中文一行、英文一行，完成后交回 chinese_sub_str 和 eng_sub_str
 */
public class SubActivity extends BaseActivity {
	private EditText sub_chinese_edit, sub_eng_edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ui_sub_layout);
		initViews();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		tv_center_title.setText("编辑字幕");
		tv_right_title.setText("完成");
		sub_chinese_edit = (EditText) findViewById(R.id.sub_chinese_edit);
		sub_eng_edit = (EditText) findViewById(R.id.sub_eng_edit);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
		// The listener is on tv_right_title itself, so onClick matches that id rather than a
		// layout's.
		tv_right_title.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left_title_layout:
			finish();
			break;
		case R.id.tv_right_title:
			Intent data = new Intent();
			// Both values are trimmed and may be empty; an untouched field yields an empty string,
			// not null.
			data.putExtra("chinese_sub_str", sub_chinese_edit.getText().toString().trim());
			data.putExtra("eng_sub_str", sub_eng_edit.getText().toString().trim());
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}
}
