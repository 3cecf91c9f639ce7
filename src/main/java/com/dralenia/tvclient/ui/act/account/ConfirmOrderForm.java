/*
 * Confirms a service order built on an earlier screen. The chosen items, address, address id,
 * breed, repair flag and optional device arrive as intent extras, and the phone is prefilled from
 * the logged-in account but stays editable. Confirming posts the order; on success a
 * "close.priv.activity" broadcast lets the selection screen close itself, and this screen
 * finishes.
 */
package com.dralenia.tvclient.ui.act.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.Account;
import com.dralenia.tvclient.beans.HomeDevicesBean;
import com.dralenia.tvclient.constants.HttpApi;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.utils.StringUtil;

/**
 * 确认订单：所选的服务项目、上门地址和联系电话，提交后关闭选服务的界面
 */
public class ConfirmOrderForm extends BaseActivity implements DialogInterface.OnCancelListener {
	private TextView tvItems, tvAddress;
	private EditText edtPhone;
	private String list, address, addressId, breed;
	private int repair;
	private HomeDevicesBean devicesBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);
		// dealIntent must run before initViews, which shows the list and address it stores.
		dealIntent();
		initViews();
		initListeners();
	}

	@Override
	protected void dealIntent() {
		super.dealIntent();
		Intent intent = getIntent();
		list = intent.getStringExtra("list");
		devicesBean = (HomeDevicesBean) intent.getSerializableExtra("devicesBean");
		address = intent.getStringExtra("address");
		addressId = intent.getStringExtra("addressId");
		breed = intent.getStringExtra("breed");
		// repair defaults to 1 when the caller sends no value; AppoInstallActivity posts "0" for
		// the same field.
		repair = intent.getIntExtra("repair", 1);
	}

	@Override
	protected void initViews() {
		super.initViews();
		tv_center_title.setText("确认订单");
		tvItems = (TextView) findViewById(R.id.confirmorder_tvItems);
		tvAddress = (TextView) findViewById(R.id.confirmorder_tvAddress);
		edtPhone = (EditText) findViewById(R.id.confirmorder_edtPhone);
		tvItems.setText(list);
		tvAddress.setText(address);
		Account account = TvClientApplication.getInstanse().getmAccount();
		if (account != null) {
			// With no account the phone field stays empty, and the user must type one before
			// confirming.
			edtPhone.setText(account.getPhone());
		}
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
		findViewById(R.id.confirmorder_tvConfirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_left_title_layout:
			finish();
			break;
		case R.id.confirmorder_tvConfirm:
			// Only the phone is checked; the other fields come from the intent as they are.
			if (StringUtil.isEmpty(edtPhone.getText().toString().trim())) {
				Tool.showToast(this, "请填写联系电话");
			} else {
				placeOrder();
			}
			break;
		}
	}

	private void placeOrder() {
		showProgressDialog(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", TvClientApplication.getInstanse().getUserId_2());
		params.addBodyParameter("addressId", addressId);
		params.addBodyParameter("homeAddress", address);
		params.addBodyParameter("phone", edtPhone.getText().toString().trim());
		params.addBodyParameter("orderInfo", list.trim());
		params.addBodyParameter("breed", breed);
		// The device id is sent as an empty string when no device bean was passed.
		params.addBodyParameter("elcDeviceId", devicesBean != null ? devicesBean.id : "");
		// repair is sent as its decimal text, e.g. 1 becomes "1".
		params.addBodyParameter("repair", "" + repair);
		MyHttpRequest.sendPost(params, HttpApi.getUrl("orderController/saveOrder.do"), new ManagerCallBack<String>() {
			@Override
			public void onSuccess(String returnContent) {
				super.onSuccess(returnContent);
				removeProgressDialog();
				Tool.showToast(ConfirmOrderForm.this, "下单成功");
				// Sent only on success; a failure keeps both screens open so the user can retry.
				sendBroadcast(new Intent("close.priv.activity"));
				finish();
			}

			@Override
			public void onFailure(String msg) {
				super.onFailure(msg);
				removeProgressDialog();
				Tool.showToast(ConfirmOrderForm.this, msg);
			}
		});
	}

	/**
	 * Cancelling the progress dialog only hides it; the request's callback may still run later.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		removeProgressDialog();
	}
}
