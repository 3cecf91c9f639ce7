/*
 * Manages home addresses. It loads the user's saved addresses into a list, lets the user add one
 * typed address, and picking a row makes that address the current one. Both server calls go
 * through requestData, which shares one callback and tells them apart by RequestParams.requestId:
 * 1 for the list and 2 for a save. The picked address id and text go into the "userinfo"
 * preferences, where the installation booking screen reads them, and the screen returns RESULT_OK.
 */
package com.dralenia.tvclient.ui.act.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.MyAddressBean;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.constants.HttpApi;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.adapter.AddressAdapter;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭地址：选一个已有地址，或者添加新地址。选中的地址存进 userinfo 的 addressId、address
 */
public class NewOrderActivity extends BaseActivity implements DialogInterface.OnCancelListener, AdapterView.OnItemClickListener {
	private ListView listv;
	private EditText edtAddress;
	/**
	 * The adapter holds this same list instance, so requestData edits it in place and then
	 * notifies the adapter. Assigning a new list to the field would leave the adapter on the old
	 * one.
	 */
	private List<MyAddressBean> addresses = new ArrayList<MyAddressBean>();
	private AddressAdapter adapter;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_order);
		sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		initViews();
		initListeners();
		// Loading starts after the views exist because the callback updates the adapter and the
		// input field.
		getAddresses();
	}

	@Override
	protected void initViews() {
		super.initViews();
		tv_center_title.setText("家庭地址");
		listv = (ListView) findViewById(R.id.neworder_listv);
		edtAddress = (EditText) findViewById(R.id.neworder_edtAddress);
		adapter = new AddressAdapter(this, addresses);
		listv.setAdapter(adapter);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
		findViewById(R.id.neworder_tvAdd).setOnClickListener(this);
		listv.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_left_title_layout:
			finish();
			break;
		case R.id.neworder_tvAdd:
			String address = edtAddress.getText().toString().trim();
			if (StringUtil.isEmpty(address)) {
				Tool.showToast(this, "请输入详细地址");
			} else {
				saveAddress(address);
			}
			break;
		}
	}

	private void getAddresses() {
		RequestParams params = new RequestParams();
		// requestId 1 makes the shared callback replace the whole list with the response.
		params.requestId = 1;
		params.addBodyParameter("userId", TvClientApplication.getInstanse().getUserId_2());
		requestData(params, HttpApi.getUrl("addressAndElecController/getAddressListOfMine.do"));
	}

	/** 新地址的坐标取当前定位 */
	private void saveAddress(String address) {
		TvClientApplication app = TvClientApplication.getInstanse();
		RequestParams params = new RequestParams();
		// requestId 2 makes the callback append the one saved address and clear the input.
		params.requestId = 2;
		params.addBodyParameter("userId", app.getUserId_2());
		params.addBodyParameter("address", address);
		// Coordinates are the application's current latitude and longitude fields, sent as their
		// decimal text.
		params.addBodyParameter("latitude", "" + app.latitude);
		params.addBodyParameter("longitude", "" + app.longitude);
		requestData(params, HttpApi.getUrl("addressAndElecController/saveAddress.do"));
	}

	/**
	 * params is final because the callback reads its requestId to decide how to apply the response
	 * obj.
	 */
	private void requestData(final RequestParams params, String url) {
		showProgressDialog(this);
		MyHttpRequest.sendPost(params, url, new ManagerCallBack<String>() {
			@Override
			public void onSuccess(String returnContent) {
				super.onSuccess(returnContent);
				removeProgressDialog();
				ResponseBean responseBean = JSON.parseObject(returnContent, ResponseBean.class);
				if (params.requestId == 1) {
					List<MyAddressBean> beans = JSON.parseArray(responseBean.obj, MyAddressBean.class);
					addresses.clear();
					// A null parse result leaves the list empty rather than failing.
					if (beans != null) {
						addresses.addAll(beans);
					}
				} else {
					addresses.add(JSON.parseObject(responseBean.obj, MyAddressBean.class));
					edtAddress.setText("");
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String msg) {
				super.onFailure(msg);
				removeProgressDialog();
				Tool.showToast(NewOrderActivity.this, msg);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MyAddressBean bean = addresses.get(position);
		// commit writes synchronously, so the values are stored before RESULT_OK is returned and
		// the screen closes.
		sp.edit().putString("addressId", bean.id).putString("address", bean.address).commit();
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Cancelling the progress dialog only hides it; a late response still updates the list.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		removeProgressDialog();
	}
}
