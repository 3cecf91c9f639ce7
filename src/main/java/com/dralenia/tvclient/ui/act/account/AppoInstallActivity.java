/*
 * Books an installation visit. The stored home address is shown, the user picks a visit time from
 * a wheel date picker and names the appliance, and confirming posts an order. The address and its
 * id are read from the "userinfo" preferences, which the address screen writes when an address is
 * picked. The picker dialog reports its buttons through this activity's onClick, and the progress
 * dialog reports cancellation through onCancel.
 */
package com.dralenia.tvclient.ui.act.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.Account;
import com.dralenia.tvclient.constants.HttpApi;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.dialog.MyDatePickerDialog;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvclient.widget.datewheelview.WheelView;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.utils.StringUtil;

/**
 * 预约安装：在家庭地址上选一个上门时间，下一张安装订单
 */
public class AppoInstallActivity extends BaseActivity implements DialogInterface.OnCancelListener {
	private TextView tvAddress, tvTime;
	private EditText edtContent;
	private MyDatePickerDialog datePickerDialog;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appoinstall);
		// Preferences must be loaded before initViews, which reads the saved address into the
		// label.
		sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		initViews();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		tv_center_title.setText("预约安装");
		tvAddress = (TextView) findViewById(R.id.appoinstall_tvAddress);
		tvTime = (TextView) findViewById(R.id.appoinstall_tvTime);
		edtContent = (EditText) findViewById(R.id.appoinstall_edtContent);
		tvAddress.setText(sp.getString("address", "请先在服务页添加家庭地址"));
		datePickerDialog = new MyDatePickerDialog(this);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
		tvTime.setOnClickListener(this);
		findViewById(R.id.appoinstall_tvConfirm).setOnClickListener(this);
		// The dialog gets this activity as its listener, so its confirm, cancel and empty-area
		// clicks arrive in onClick below.
		datePickerDialog.setOnListeners(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_left_title_layout:
			finish();
			break;
		case R.id.appoinstall_tvTime:
			datePickerDialog.show(v);
			break;
		case R.id.confirm_btn:
			// Builds the label from the wheels' current items as month, day, a space, then
			// hour:minute. The same text later goes into orderInfo.
			tvTime.setText(text(datePickerDialog.months) + text(datePickerDialog.days) + " "
					+ text(datePickerDialog.hours) + ":" + text(datePickerDialog.minutes));
			datePickerDialog.dismiss();
			break;
		case R.id.cancel_btn:
		case R.id.empty_tv:
			datePickerDialog.dismiss();
			break;
		case R.id.appoinstall_tvConfirm:
			// An empty addressId means no address was ever chosen. This is checked before the
			// appliance text, so only one toast shows.
			String addressId = sp.getString("addressId", "");
			if (StringUtil.isEmpty(addressId)) {
				Tool.showToast(this, "请先在服务页添加家庭地址");
			} else if (StringUtil.isEmpty(edtContent.getText().toString().trim())) {
				Tool.showToast(this, "请填写要安装的电器");
			} else {
				placeOrder(addressId);
			}
			break;
		}
	}

	/**
	 * Returns the label the wheel's adapter shows for its selected index.
	 */
	private static String text(WheelView wheel) {
		return wheel.getViewAdapter().getItemText(wheel.getCurrentItem());
	}

	private void placeOrder(String addressId) {
		showProgressDialog(this);
		Account account = TvClientApplication.getInstanse().getmAccount();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", TvClientApplication.getInstanse().getUserId_2());
		params.addBodyParameter("addressId", addressId);
		params.addBodyParameter("homeAddress", sp.getString("address", ""));
		params.addBodyParameter("phone", account != null ? account.getPhone() : "");
		// orderInfo packs the appliance text and whatever the time label currently shows into one
		// string. repair is always "0" here, while ConfirmOrderForm defaults to 1.
		params.addBodyParameter("orderInfo", "预约安装 " + edtContent.getText().toString().trim() + " "
				+ tvTime.getText().toString());
		params.addBodyParameter("repair", "0");
		MyHttpRequest.sendPost(params, HttpApi.getUrl("orderController/saveOrder.do"), new ManagerCallBack<String>() {
			@Override
			public void onSuccess(String returnContent) {
				super.onSuccess(returnContent);
				removeProgressDialog();
				Tool.showToast(AppoInstallActivity.this, "预约成功");
				finish();
			}

			@Override
			public void onFailure(String msg) {
				super.onFailure(msg);
				removeProgressDialog();
				Tool.showToast(AppoInstallActivity.this, msg);
			}
		});
	}

	/**
	 * showProgressDialog is given this activity, so cancelling the progress dialog lands here. It
	 * only hides the dialog and does not stop the pending request, whose callback can still toast
	 * or finish.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		removeProgressDialog();
	}
}
