/*
 * Shows a titled screen with a back control: onCreate makes the status and navigation bars
 * translucent, inflates the layout, then runs initViews before initListeners so the inherited
 * title views are set up before a listener is attached to them. A tap on the left title area
 * closes the activity.
 */
package com.dralenia.tvclient.ui.act;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvsdk.utils.MDMUtils;

public class MyFunsAct extends BaseActivity {
	private LinearLayout title_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setContentView(R.layout.act_ui_my_funs_layout);
		initViews();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		
		title_layout = (LinearLayout) findViewById(R.id.title_layout);
		int sdkVersion = MDMUtils.getOsVersion();
		// With a translucent status bar the content starts under it, so the 150 px title row gets
		// a top margin of 40 plus the status bar height; a 50 px status bar gives a 90 px margin.
		if (sdkVersion >= 19) {
			int statusHeight = MDMUtils.getStatusHeight(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 150);
			layoutParams.setMargins(0, 40 + statusHeight, 0, 0);
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			title_layout.setLayoutParams(layoutParams);
			
			// Gives the back icon a 60 px left inset, vertically centred within the title row.
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp1.setMargins(60, 0, 0, 0);
			lp1.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			iv_left_title.setLayoutParams(lp1);
		}
		iv_left_title.setVisibility(View.VISIBLE);	
		iv_left_title.setBackgroundResource(R.drawable.back_btn_click);
		tv_center_title.setText("我的粉丝");
	}

	@Override
	protected void initListeners() {	
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_left_title_layout:
			finish();
			break;

		default:
			break;
		}
	}
}
