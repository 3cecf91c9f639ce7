/*
 * Shows a full-screen popup of four wheels (month, day, hour, minute) whose ranges begin at the
 * present moment, so only times from now on can be picked, always within the current year. The
 * constructor inflates the layout, wraps it in a PopupWindow and calls initView, which finds the
 * views and has getDataPick read the clock and fill every wheel. After the month, day or hour
 * wheel stops scrolling, the shared listener rebuilds the wheels to its right from the new choice.
 * Callers attach one click listener with setOnListeners, then read the public wheels.
 */
package com.dralenia.tvclient.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.widget.datewheelview.OnWheelScrollListener;
import com.dralenia.tvclient.widget.datewheelview.WheelView;
import com.dralenia.tvclient.widget.datewheelview.adapter.NumericWheelAdapter;

import java.util.Calendar;

public class MyDatePickerDialog {

	private View v; // 实例化父类界面视图(弹出框视图)
	private PopupWindow window;
	private Context context;
	private Button confirm_btn;
	private Button cancel_btn;
	private TextView empty_tv;
	// 年月日时分的默认初始值为1,在getDataPick中重新赋值为当前日期
	public WheelView months, days, hours, minutes;
	/**
	 * Placeholders until getDataPick overwrites them; mCurrentMonth then holds the zero-based
	 * Calendar.MONTH, and mCurrentHour holds one past the current hour.
	 */
	private int mCurrentYear = 1996, mCurrentMonth = 1, mCurrentDay = 1,
			mCurrentHour = 1, mCurrentMinute = 1;
	/**
	 * With mMonth 0 and mDay 1, getDataPick selects item 0 on both wheels, which is the current
	 * month and today.
	 */
	private int mMonth = 0;
	private int mDay = 1;

	/**
	 * Registered on the month, day and hour wheels only, because the minute choice narrows no
	 * other wheel.
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			Calendar calendar = Calendar.getInstance();
			int n_year = calendar.get(Calendar.YEAR);
			// Each index is offset by today's value, so n_month is zero-based; item 1 in March
			// (mCurrentMonth 2) gives 3, which is April.
			int n_month = months.getCurrentItem() + mCurrentMonth;
			int n_days = days.getCurrentItem() + mCurrentDay;
			int n_hours = hours.getCurrentItem() + mCurrentHour;
			// Only today keeps the hours from now on: a later month or day starts at 0.
			boolean later = n_month > mCurrentMonth || n_days != mCurrentDay;
			// getDay takes a one-based month, hence the +1. A later month lists its days from 1,
			// and the current month lists them from today.
			initDay(n_year, n_month + 1, n_month > mCurrentMonth ? 1
					: mCurrentDay);
			initHours(later ? 0 : mCurrentHour);
			initMinute(later || n_hours != mCurrentHour ? 0 : mCurrentMinute);
		}
	};

	public MyDatePickerDialog(Context context) {
		super();
		this.context = context;
		v = LayoutInflater.from(context).inflate(R.layout.date_picker_dialog,
				null);
		window = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		window.setTouchable(true);
		// A background drawable is what lets outside touches and the back key close a PopupWindow
		// on older platform versions; a transparent one leaves the layout's own look intact.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		initView();

	}

	public void setOnClickListeners(OnClickListener mListener) {

	}

	public void show(View parent) {
		// The parent view only supplies the window token; the popup is placed at the bottom centre
		// with no offset.
		window.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void dismiss() {
		window.dismiss();
	}
	/**
	 * Valid right after construction, since the constructor already found these views; one
	 * listener serves all three, so it must tell them apart by view id.
	 */
	public void setOnListeners(OnClickListener clickListener){
		confirm_btn.setOnClickListener(clickListener);
		cancel_btn.setOnClickListener(clickListener);
		empty_tv.setOnClickListener(clickListener);
	}
	public void initView() {
		months = (WheelView) v.findViewById(R.id.months);
		days = (WheelView) v.findViewById(R.id.days);
		hours = (WheelView) v.findViewById(R.id.hours);
		minutes = (WheelView) v.findViewById(R.id.minutes);
		empty_tv = (TextView) v.findViewById(R.id.empty_tv);
		confirm_btn = (Button) v.findViewById(R.id.confirm_btn);
		cancel_btn = (Button) v.findViewById(R.id.cancel_btn);
		getDataPick();
	}

	private void getDataPick() {
		Calendar c = Calendar.getInstance();
		mCurrentYear = c.get(Calendar.YEAR);
		mCurrentMonth = c.get(Calendar.MONTH);
		mCurrentDay = c.get(Calendar.DAY_OF_MONTH);
		// The earliest hour offered is the next one; at 23:xx the +1 would give 24, so it is
		// capped at 23.
		mCurrentHour = c.get(Calendar.HOUR_OF_DAY) + 1;
		if (mCurrentHour > 23)
			mCurrentHour = 23;
		mCurrentMinute = c.get(Calendar.MINUTE);
		int curMonth = (mMonth + 1);
		int curDate = mDay;

		// Months run from the current one (one-based) to 12, so months already past are not
		// offered.
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(
				context, mCurrentMonth + 1, 12, "%02d");
		numericWheelAdapter1.setLabel("月");
		months.setViewAdapter(numericWheelAdapter1);
		months.setCyclic(false);
		months.addScrollingListener(scrollListener);

		// 日
		initDay(mCurrentYear, mCurrentMonth + 1, mCurrentDay);
		days.setCyclic(false);
		days.addScrollingListener(scrollListener);
		// 时
		initHours(mCurrentHour);
		hours.setCyclic(false);
		hours.addScrollingListener(scrollListener);
		// 分
		initMinute(mCurrentMinute);
		minutes.setCyclic(false);

		months.setVisibleItems(5);
		days.setVisibleItems(5);
		hours.setVisibleItems(5);
		minutes.setVisibleItems(5);

		months.setCurrentItem(curMonth - 1);
		days.setCurrentItem(curDate - 1);
	}

	private void initDay(int year, int month, int currentDay) {
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(context, currentDay,
				getDay(year, month),"%02d");
		numericWheelAdapter2.setLabel("日");
		days.setViewAdapter(numericWheelAdapter2);
	}

	/**
	 * Returns the number of days in a one-based month. February follows the Gregorian leap rule:
	 * 2024 and 2000 give 29, 1900 gives 28. Any other month, including values outside 1 to 12,
	 * gives 30.
	 */
	private int getDay(int year, int month) {
		int day = 30;
		boolean flag = false;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			flag = (year % 4 == 0 && year % 100 != 0 || year % 400 == 0);
			day = flag ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}

	/**
	 * Public so callers can reset the range; the wheel then offers currentHour to 23.
	 */
	public void initHours(int currentHour) {
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(
				context, currentHour, 23, "%02d");
		numericWheelAdapter.setLabel("");
		hours.setViewAdapter(numericWheelAdapter);
	}

	/**
	 * The minute wheel offers currentMinute to 59; a later hour or day passes 0 for the full
	 * range.
	 */
	public void initMinute(int currentMinute) {
		NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(context,
				currentMinute, 59, "%02d");
		minuteAdapter.setLabel("");
		minutes.setViewAdapter(minuteAdapter);
	}
}
