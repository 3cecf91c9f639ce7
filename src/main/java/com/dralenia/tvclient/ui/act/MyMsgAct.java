/*
 * Message hub screen: after the shared translucent title-bar setup it looks up three rows and
 * routes each tap to a detail screen. The notice row opens NoticeDetailAct with no extras, while
 * the other two rows both open MsgDetailAct, passing the integer extra judge and the current user
 * id; the left title area closes the screen. initViews must run before initListeners because the
 * row fields stay null until they are looked up.
 */
package com.dralenia.tvclient.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvsdk.utils.MDMUtils;

/**
 * 我的消息
 */
public class MyMsgAct extends BaseActivity {
	private LinearLayout title_layout;
	private RelativeLayout judge_layout,zhan_layout,notice_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setContentView(R.layout.act_ui_my_msg_layout);
		initViews();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		
		title_layout = (LinearLayout) findViewById(R.id.title_layout);
		int sdkVersion = MDMUtils.getOsVersion();
		// For OS version 19 and up the title row is pushed below the translucent status bar by 40
		// px plus its height, e.g. a 60 px status bar yields a 100 px top margin.
		if (sdkVersion >= 19) {
			int statusHeight = MDMUtils.getStatusHeight(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 150);
			layoutParams.setMargins(0, 40 + statusHeight, 0, 0);
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			title_layout.setLayoutParams(layoutParams);
			
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp1.setMargins(60, 0, 0, 0);
			lp1.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			iv_left_title.setLayoutParams(lp1);
		}
		iv_left_title.setVisibility(View.VISIBLE);	
		iv_left_title.setBackgroundResource(R.drawable.back_btn_click);
		tv_center_title.setText("消息");
		judge_layout = (RelativeLayout) findViewById(R.id.judge_layout);
		zhan_layout = (RelativeLayout) findViewById(R.id.zhan_layout);
		notice_layout = (RelativeLayout) findViewById(R.id.notice_layout);
	}

	@Override
	protected void initListeners() {	
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
		judge_layout.setOnClickListener(this);
		zhan_layout.setOnClickListener(this);
		notice_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// One Intent variable is shared by the branches; each case builds a fresh Intent before
		// starting it.
		Intent okIntent;
		switch (v.getId()) {
		/**通知*/
		case R.id.notice_layout:		
			okIntent = new Intent(this, NoticeDetailAct.class);
			startActivity(okIntent);
			break;
		/**评论*/
		case R.id.judge_layout:		
			okIntent = new Intent(this, MsgDetailAct.class);
			// judge 0 marks the comment row and the row below sends 1, so both rows reuse one
			// detail screen; the user id is read from the application singleton at tap time.
			okIntent.putExtra("judge", 0);
			okIntent.putExtra("user_id", TvClientApplication.getInstanse().getUserId_2());
			startActivity(okIntent);
			break;
		/**点赞*/
		case R.id.zhan_layout:		
			okIntent = new Intent(this, MsgDetailAct.class);
			okIntent.putExtra("judge", 1);
			okIntent.putExtra("user_id", TvClientApplication.getInstanse().getUserId_2());
			startActivity(okIntent);
			break;
		case R.id.tv_left_title_layout:
			finish();
			break;
			
		default:
			break;
		}
	}
}
