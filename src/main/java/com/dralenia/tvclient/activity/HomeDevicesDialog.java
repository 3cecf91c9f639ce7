/*
 * Lists household devices in a grid. Devices passed in as a serializable "devices" extra are shown
 * directly. Only when none are passed does it start an asynchronous POST carrying this device's
 * registration ID. On success, the parsed list replaces both the field and the grid's adapter.
 * Until that reply arrives, the grid holds an adapter over an empty list.
 */
package com.dralenia.tvclient.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.adapter.HomeDevicesGvAdapter;
import com.dralenia.tvclient.bean.HomeDeviceBean;
import com.dralenia.tvclient.bean.ResponseBean;
import com.dralenia.tvclient.utils.NetConstants;
import com.dralenia.tvsdk.HttpUtils;
import com.dralenia.tvsdk.exception.HttpException;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.http.ResponseInfo;
import com.dralenia.tvsdk.http.callback.RequestCallBack;
import com.dralenia.tvsdk.http.client.HttpRequest;
import com.dralenia.tvsdk.utils.MDMUtils;

import java.util.ArrayList;

public class HomeDevicesDialog extends Activity {

	private GridView devices_gv;
	private ArrayList<HomeDeviceBean> devices;
	private HomeDevicesGvAdapter devicesGvAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_device_dialog_layout);
		devices_gv = (GridView) findViewById(R.id.devices_grid);
		initData();
	}

	private void initData() {
		// The extra is cast unchecked, so whatever is stored under "devices" must be an ArrayList
		// of HomeDeviceBean.
		devices = (ArrayList<HomeDeviceBean>) getIntent().getSerializableExtra(
				"devices");
		if (devices == null) {
			devices = new ArrayList<HomeDeviceBean>();
			// The request runs asynchronously, so the adapter below is first built over the empty
			// list and is swapped out later in the callback.
			getHomeDevcies();
		}
		devicesGvAdapter = new HomeDevicesGvAdapter(HomeDevicesDialog.this,
				devices);
		devices_gv.setAdapter(devicesGvAdapter);
		devices_gv.setSelector(R.drawable.home_devices_item_focus_bg);
	}

	private void getHomeDevcies() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The value from MDMUtils is sent as the "registrationID" body field.
		final String tvId = MDMUtils.getDevicesType(HomeDevicesDialog.this);
		params.addBodyParameter("registrationID", tvId);
		try {
			httpUtils.send(HttpRequest.HttpMethod.POST,
					NetConstants.URL + "addressAndElecController/getAllElecsForTv.do", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							// The reply is a ResponseBean whose obj string is itself JSON, so it
							// is parsed a second time into the device list.
							ResponseBean responseBean = JSON.parseObject(
									responseInfo.result.toString(),
									ResponseBean.class);
							devices = (ArrayList<HomeDeviceBean>) JSON
									.parseArray(responseBean.obj,
											HomeDeviceBean.class);
							devicesGvAdapter = new HomeDevicesGvAdapter(
									HomeDevicesDialog.this, devices);
							devices_gv.setAdapter(devicesGvAdapter);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// On failure the grid keeps its empty list, and the error is only
							// logged.
							Log.d("HomeDevicesDialog",
									"xxx getImageByFileKey   onFailure  error: "
											+ error.toString());
						}
					});
		} catch (Exception e) {
			Log.d("HomeDevicesDialog",
					"xxx getImageByFileKey   onFailure  error: "
							+ e.toString());
		}
	}

}
