/*
 * Shows the buy-card dialog screen and fills its title view with the "title" string from the
 * starting intent.
 */
package com.dralenia.tvclient.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dralenia.tvclient.R;

/* 充值  buy card dialog */
public class BuyCardDialogAct extends Activity {

	TextView titleTxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_card_layout);
		initView();
	}

	private void initView() {
		String title = getIntent().getStringExtra("title");
		// The view is looked up only after setContentView in onCreate, because before that
		// findViewById has no layout to search.
		titleTxt = (TextView)findViewById(R.id.buy_card_title);
		titleTxt.setText(title);
	}
}
