/*
 * Shows the outcome of a call. The intent's "isSuccess" flag picks which of two text views is
 * visible and hides the other; on failure, the "errorMsg" extra fills the failure text.
 */
package com.dralenia.tvclient.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralenia.tvclient.R;

/* 呼叫结果提示 */
public class CallResultDialog extends Activity {
	TextView successText;
	TextView failText;
	boolean isSuccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_result_layout);
		successText = (TextView)findViewById(R.id.success_text);
		failText = (TextView)findViewById(R.id.fail_text);
		
		// A missing flag defaults to false, so an intent without it is shown as a failure.
		isSuccess = getIntent().getBooleanExtra("isSuccess", false);
		if(isSuccess){
			successText.setVisibility(View.VISIBLE);
			failText.setVisibility(View.GONE);
		}else{
			String errorMsg = getIntent().getStringExtra("errorMsg");
			failText.setText(errorMsg);
			failText.setVisibility(View.VISIBLE);
			successText.setVisibility(View.GONE);
		}
	}

}
