/*
 * Text-input dialog content with a title, an EditText and two buttons. Callers configure it
 * through chainable setters and read the entered text with getEditContent.
 */
package com.dralenia.tvclient.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralenia.tvclient.R;

/**
 * 输入一行文字的对话框内容：标题、输入框、左右两个按钮，由 Tool.showAlertDialog 显示
 */
public class DialogTextEdit extends LinearLayout {
	private TextView tvTitle, tvLeft, tvRight;
	private EditText etContent;

	public DialogTextEdit(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.dialog_text_edit, this);
		tvTitle = (TextView) findViewById(R.id.dialog_text_edit_tvTitle);
		etContent = (EditText) findViewById(R.id.dialog_text_edit_et);
		tvLeft = (TextView) findViewById(R.id.dialog_text_edit_tvLeft);
		tvRight = (TextView) findViewById(R.id.dialog_text_edit_tvRight);
	}

	public DialogTextEdit setTitleText(String title) {
		tvTitle.setText(title);
		return this;
	}

	public DialogTextEdit setEditTextContent(String content) {
		etContent.setText(content);
		// Places the cursor after the preset text so that typing appends to it. The step is
		// skipped for null, where content.length() would throw.
		if (content != null) {
			etContent.setSelection(content.length());
		}
		return this;
	}

	public DialogTextEdit setEditTextHint(String hint) {
		etContent.setHint(hint);
		return this;
	}

	/**
	 * True limits input to one line; false allows several lines.
	 */
	public DialogTextEdit setSingleLine(boolean singleLine) {
		etContent.setSingleLine(singleLine);
		return this;
	}

	public DialogTextEdit setLeftBtnContent(String text) {
		tvLeft.setText(text);
		return this;
	}

	public DialogTextEdit setRightBtnContent(String text) {
		tvRight.setText(text);
		return this;
	}

	public DialogTextEdit setLeftBtnOnClickListener(View.OnClickListener l) {
		tvLeft.setOnClickListener(l);
		return this;
	}

	public DialogTextEdit setRightBtnOnClickListener(View.OnClickListener l) {
		tvRight.setOnClickListener(l);
		return this;
	}

	public String getEditContent() {
		// Returns the current text, which is an empty string when nothing was typed.
		return etContent.getText().toString();
	}

	/** 输入框，用来收起软键盘 */
	public View getFocusView() {
		return etContent;
	}
}
