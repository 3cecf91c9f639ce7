/*
 * Date-picking dialog content with a title, a DatePicker and two buttons, whose text and listeners
 * the caller sets through chainable setters. Year, month and day can be set one at a time. Each
 * setter keeps the other two fields and goes through update, which clamps the day to the target
 * month's length. Months are 1-based in this class's API and are converted to and from the
 * picker's 0-based months.
 */
package com.dralenia.tvclient.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralenia.tvclient.R;

import java.util.Calendar;

/**
 * 选择日期的对话框内容：标题、年月日选择、左右两个按钮，由 Tool.showAlertDialog 显示。月份从 1 开始
 */
public class DialogDatePicker extends LinearLayout {
	private TextView tvTitle, tvLeft, tvRight;
	private DatePicker datePicker;

	public DialogDatePicker(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.dialog_date_picker, this);
		tvTitle = (TextView) findViewById(R.id.dialog_date_picker_tvTitle);
		datePicker = (DatePicker) findViewById(R.id.dialog_date_picker_dp);
		tvLeft = (TextView) findViewById(R.id.dialog_date_picker_tvLeft);
		tvRight = (TextView) findViewById(R.id.dialog_date_picker_tvRight);
	}

	public DialogDatePicker setTitleText(String title) {
		tvTitle.setText(title);
		return this;
	}

	public DialogDatePicker setLeftBtnContent(String text) {
		tvLeft.setText(text);
		return this;
	}

	public DialogDatePicker setRightBtnContent(String text) {
		tvRight.setText(text);
		return this;
	}

	public DialogDatePicker setLeftBtnOnClickListener(View.OnClickListener l) {
		tvLeft.setOnClickListener(l);
		return this;
	}

	public DialogDatePicker setRightBtnOnClickListener(View.OnClickListener l) {
		tvRight.setOnClickListener(l);
		return this;
	}

	public void setYear(int year) {
		update(year, datePicker.getMonth(), datePicker.getDayOfMonth());
	}

	public void setMonth(int month) {
		// Example: setMonth(2) passes 1, which is February, to the picker.
		update(datePicker.getYear(), month - 1, datePicker.getDayOfMonth());
	}

	public void setDate(int date) {
		update(datePicker.getYear(), datePicker.getMonth(), date);
	}

	/** 日超出该月天数时取该月最后一天，不跳到下个月 */
	private void update(int year, int month, int date) {
		Calendar calendar = Calendar.getInstance();
		// Clearing removes the current time fields, and day 1 is always valid, so getActualMaximum
		// reads the length of exactly the requested month.
		calendar.clear();
		calendar.set(year, month, 1);
		// Example: day 31 with month 1 (February) in a leap year becomes 29.
		datePicker.updateDate(year, month, Math.min(date, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
	}

	public int getYear() {
		return datePicker.getYear();
	}

	public int getMonth() {
		// Converts back to 1-based, so February reads as 2.
		return datePicker.getMonth() + 1;
	}

	public int getDate() {
		return datePicker.getDayOfMonth();
	}
}
