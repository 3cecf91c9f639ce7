/*
 * Single-choice dialog content: a title and a ListView whose adapter and item-click listener the
 * caller supplies through chainable setters. When DialogSingleChoiceGenderAdapter is used, the
 * clicked row's tag holds its menu item.
 */
package com.dralenia.tvclient.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralenia.tvclient.R;

/**
 * 单选对话框的内容：标题加一个列表，由 Tool.showAlertDialog 显示
 */
public class DialogSingleChoice extends LinearLayout {
	private TextView tvTitle;
	private ListView lvItems;

	public DialogSingleChoice(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.dialog_single_choice, this);
		tvTitle = (TextView) findViewById(R.id.dialog_single_choice_tvTitle);
		lvItems = (ListView) findViewById(R.id.dialog_single_choice_lv);
	}

	public DialogSingleChoice setTitleText(String title) {
		tvTitle.setText(title);
		return this;
	}

	public DialogSingleChoice setAdapter(ListAdapter adapter) {
		lvItems.setAdapter(adapter);
		return this;
	}

	/**
	 * The listener receives the clicked row view, its position and its id from the ListView.
	 */
	public DialogSingleChoice setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		lvItems.setOnItemClickListener(listener);
		return this;
	}
}
