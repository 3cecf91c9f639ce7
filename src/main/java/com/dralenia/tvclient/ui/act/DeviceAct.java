/*
 * Shows two lists of playback targets: devices on the local network found through UPnP, and remote
 * devices tied to the logged-in account that are fetched from a server. onCreate builds the views
 * and then calls initParams, which starts a UPnP search thread and fills the local list from
 * DLNAContainer, and loadLongDevice, which posts the account id to fetch the remote list. Tapping
 * a row in either list marks it in that list's adapter and hands the device to AudioVedioPicList
 * as the current target. Scanning a code that starts with TVID links that device to the account
 * through requestData, which reloads the remote list on success.
 */
package com.dralenia.tvclient.ui.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.Account;
import com.dralenia.tvclient.beans.DeviceBean;
import com.dralenia.tvclient.beans.DeviceLong;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.push.AudioVedioPicList;
import com.dralenia.tvclient.push.DLNAContainer;
import com.dralenia.tvclient.push.SearchThread;
import com.dralenia.tvclient.ui.adapter.ConnectingDevAdapter;
import com.dralenia.tvclient.ui.adapter.LongDevConnectingAdapter;
import com.dralenia.tvclient.ui.dialog.MyProgressDialog;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.HttpUtils;
import com.dralenia.tvsdk.exception.HttpException;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.http.ResponseInfo;
import com.dralenia.tvsdk.http.callback.RequestCallBack;
import com.dralenia.tvsdk.http.client.HttpRequest;
import com.dralenia.tvsdk.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;

/* 连接设备界面 */
public class DeviceAct extends BaseActivity implements View.OnClickListener {

	private Button btnRefershLong;																	//远程设备刷新
	private ListView connecting_device_list;														//本地局域网设备ListView
	private TextView no_device_tv, no_device_tvLong;												//无设备提示
	private ConnectingDevAdapter connectingDevAdapter;												//本地局域网设备ListView适配器
	private LinearLayout progress_layout, progress_layoutLong;										//加载中提示，本地局域网和远程设备分别提示

	private ArrayList<Device> devices;																//发现的设备
	private ArrayList<DeviceBean> connectedDevices;													//已连接设备
	private SearchThread mSearchThread;																//upnp搜索线程

	private ControlPoint mControlPoint;																//upnp的控制点
	private SharedPreferences mySharedPreferences;
	/**
	 * Holds the last scanned string; the confirm button of the link dialog reads it later, so it
	 * must still hold the scan when that button is pressed.
	 */
	private String result = "";
	private Context ctx;																			//上下文

	private ListView listvdl;																		//扫描的远程设备ListView
	private LongDevConnectingAdapter ldevconAda;													//扫描的远程设备ListView适配器
	private TextView tvNodevicel;																	//扫描的远程设备无数据提示
	private HttpUtils httpUtils;
	/**
	 * The link request built in the dialog; requestData's callback reads its requestId to decide
	 * what to do after a successful reply.
	 */
	private RequestParams params = null;
	private RequestParams requestParams;
	private MyProgressDialog myProgressDialog;
	private JSONObject mJson = null;
	/**
	 * Null until the first successful remote load; each success replaces it with a new list, which
	 * dataChange passes to the adapter.
	 */
	private List<DeviceLong> listdl;																//扫描的远程设备列表
	private ImageView scan_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_device_layout);

		initViews();
		initListeners();
		initParams();
		loadLongDevice();
	}

	@Override
	public void initViews() {

		super.initViews();

		httpUtils = new HttpUtils();
		ctx = DeviceAct.this;
		iv_left_title.setVisibility(View.VISIBLE);
		tv_center_title.setText("设备连接");
		tv_center_title.setVisibility(View.VISIBLE);
		connecting_device_list = (ListView) findViewById(R.id.connecting_device_list);
		progress_layout = (LinearLayout) findViewById(R.id.progress_layout);
		tv_right_title.setVisibility(View.VISIBLE);
		tv_right_title.setBackgroundResource(R.drawable.fresh_btn_click);

		no_device_tv = (TextView) findViewById(R.id.no_device_tv);
		no_device_tvLong = (TextView) findViewById(R.id.no_device_tvLong);
		progress_layoutLong = (LinearLayout) findViewById(R.id.progress_layoutlong);
		btnRefershLong = (Button) findViewById(R.id.fresh_btnlong);
		listvdl = (ListView) findViewById(R.id.uidevice_listvLongDevice);		//远程设备列表
		tvNodevicel = (TextView) findViewById(R.id.no_device_tvLong);
		scan_img=(ImageView) findViewById(R.id.scan_img);

	}

	@Override
	public void initListeners() {

		super.initListeners();

		tv_left_title_layout.setOnClickListener(this);
		tv_right_title.setOnClickListener(this);
		btnRefershLong.setOnClickListener(this);
		scan_img.setOnClickListener(this);

	}

	/* 加载远程设备列表 */
	public void loadLongDevice() {

		progress_layoutLong.setVisibility(View.VISIBLE);
		// Empties the old rows before a reload, but only once an adapter exists, so the first load
		// skips this step.
		if (listdl != null && ldevconAda != null) {

			ldevconAda.clearData();
		}

		Account account = TvClientApplication.getInstanse().getmAccount();

		// Without an account no request is sent; the empty hint and a login prompt are shown
		// instead.
		if (account != null) {										//用户已登录

			requestParams = new RequestParams();
			mJson = new JSONObject();
			// The body's "param" field is the JSON object {"id": account id}, and "action" selects
			// the server operation.
			mJson.put("id", account.getId());
			requestParams.addBodyParameter("action", "1060");
			requestParams.addBodyParameter("param", mJson.toJSONString());

			MyHttpRequest.sendPost(requestParams, "http://tvservice.example:8080/zhiKey/appController.do?enterVipService",
					new ManagerCallBack<String>() {

						@Override
						public void onSuccess(String returnContent) {

							super.onSuccess(returnContent);
							super.onSuccess(returnContent);
							// A new list is built for each response, filled from responseBean.obj,
							// which must hold a JSON array of DeviceLong objects.
							listdl = new ArrayList<DeviceLong>();
							ResponseBean responseBean = JSON.parseObject(returnContent, ResponseBean.class);
							listdl.addAll(JSON.parseArray(responseBean.obj, DeviceLong.class));

							// An empty array only shows the hint; the adapter was already cleared
							// at the start of the load, so no stale rows remain.
							if(listdl.size() == 0){									//无数据

								no_device_tvLong.setVisibility(View.VISIBLE);
							} else {												//有数据

								dataChange();
							}
							// The spinner is hidden on both branches, and also on failure below.
							progress_layoutLong.setVisibility(View.GONE);
						}

						@Override
						public void onFailure(String msg) {

							super.onFailure(msg);
							Toast.makeText(ctx, "获取远程设备失败" + msg, Toast.LENGTH_SHORT).show();
							no_device_tvLong.setVisibility(View.VISIBLE);
							progress_layoutLong.setVisibility(View.GONE);
						}

					});
		} else {													//用户未登录

			progress_layoutLong.setVisibility(View.GONE);
			no_device_tvLong.setVisibility(View.VISIBLE);
			Toast.makeText(ctx, "请先登录", Toast.LENGTH_SHORT).show();
		}

		// The listener is set again on every load, replacing the previous one; it reads listdl at
		// tap time, so it always sees the latest list.
		listvdl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (listdl.size() > 0) {

					ldevconAda.setPosConnected(position);
					AudioVedioPicList.setDevicel(listdl.get(position));
				}
			}
		});
	}

	/**
	 * Creates the adapter on the first non-empty load and swaps in the new list on later loads, so
	 * the ListView keeps a single adapter.
	 */
	public void dataChange() {

		if(ldevconAda == null){

			ldevconAda = new LongDevConnectingAdapter(ctx, listdl);
			listvdl.setAdapter(ldevconAda);
		}else{

			ldevconAda.setDevices(listdl);
		}
		no_device_tvLong.setVisibility(View.GONE);
	}

	@Override
	public void initParams() {

		super.initParams();

		// The search thread drives this control point; the devices it finds are read back through
		// DLNAContainer rather than from the thread.
		mControlPoint = new ControlPoint();
		mSearchThread = new SearchThread(mControlPoint);
		mSearchThread.start();
		// A snapshot taken when the screen opens; it can be empty because the search has only just
		// started, and the refresh button reads it again later.
		List<Device> listdevice = DLNAContainer.getInstance().getDevices();
		connectedDevices = new ArrayList<DeviceBean>();
		// devices is the adapter's backing list; the handler clears and refills this same object
		// instead of replacing it.
		devices = new ArrayList<Device>();

		if (listdevice != null && listdevice.size() > 0) {

			devices.addAll(listdevice);
			no_device_tv.setVisibility(View.INVISIBLE);
			connecting_device_list.setVisibility(View.VISIBLE);
		} else {

			no_device_tv.setVisibility(View.VISIBLE);
			connecting_device_list.setVisibility(View.INVISIBLE);
		}

		connectingDevAdapter = new ConnectingDevAdapter(DeviceAct.this, devices);
		connecting_device_list.setAdapter(connectingDevAdapter);
		connecting_device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				MobclickAgent.onEvent(DeviceAct.this, "romote_device_item_click");

				if (devices.size() > 0 && connectingDevAdapter != null) {

					connectingDevAdapter.setPosConnected(position);
					AudioVedioPicList.setDevice(devices.get(position));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.tv_left_title_layout:
				finish();

				break;
			case R.id.tv_right_title:

				// Refresh clears the chosen target, disables the button and empties the local
				// list, then waits 5000 ms so the search thread can collect replies before the
				// handler re-reads the container; the remote list is reloaded at the same time.
				AudioVedioPicList.clearDevice();
				tv_right_title.setClickable(false);
				progress_layout.setVisibility(View.VISIBLE);
				connectingDevAdapter.clearData();

				Message msg = new Message();
				msg.what = 1;
				myHandler.sendMessageDelayed(msg, 5000);
				loadLongDevice();

				break;

			case R.id.fresh_btnlong:

				loadLongDevice();

				break;
			case R.id.scan_img:
				MobclickAgent.onEvent(DeviceAct.this, "scan_link_device");

				if ( TvClientApplication.getInstanse().getmAccount()!= null) {
					Intent intent = new Intent(this, MipcaActivityCaptureAct.class);
					// Request code 1 is the value onActivityResult matches to handle the scan
					// result.
					startActivityForResult(intent, 1);
				} else {
					Toast.makeText(DeviceAct.this, "请先登录", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (data != null) {
				try {
					result = data.getStringExtra("result");
					if (StringUtil.isNotEmpty(result)) {
						// Only scans starting with TVID are treated as linkable devices; anything
						// else gets an error toast.
						if (result.startsWith("TVID")) {
							AlertDialog dig = new AlertDialog.Builder(ctx)
									.setTitle("确定关联此设备？")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											arg0.cancel();
											// Splits on every colon and sends the second piece as
											// the registration id, so "TVID:abc" gives "abc" and
											// "TVID:a:b" gives "a".
											String user_reg_id = result.split(":")[1];
											String user_phone = "";
											if (TvClientApplication.getInstanse().getmAccount() != null)
												user_phone = TvClientApplication.getInstanse().getmAccount().getPhone();

											Map<String, String> paramsValue = new HashMap<String, String>();
											paramsValue.put("registrationID", user_reg_id);
											paramsValue.put("phone", user_phone);
											// Location fields come from the application object as
											// they stand at this moment.
											paramsValue.put("devicelbs", TvClientApplication.getInstanse().devicelbs);
											paramsValue.put("longitude", TvClientApplication.getInstanse().longitude + "");
											paramsValue.put("latitude", TvClientApplication.getInstanse().latitude + "");

											String paramsValueJson = Tool.map2JsonString(paramsValue);

											params = new RequestParams();
											// requestId 1 tells requestData's success handler to
											// reload the remote list once the link succeeds.
											params.requestId = 1;
											params.addBodyParameter("action", "1030");
											params.addBodyParameter("param", paramsValueJson);

											myProgressDialog = new MyProgressDialog(DeviceAct.this);
											myProgressDialog.show();
											TvClientApplication.mLocationClient.start();
											requestData(params, "http://tvservice.example:8080/zhiKey/appController.do?enterVipService", user_reg_id, user_phone);

										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											arg0.cancel();
										}
									}).create();
							dig.show();

						} else {
							Toast.makeText(this, "无法识别该设备！", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, "扫描失败！", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ex) {
					Toast.makeText(this, "扫描失败！", Toast.LENGTH_SHORT).show();
					ex.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Sums the measured height of every row plus the dividers between them and sets that as the
	 * list's height, so the full list can show inside a scrolling parent.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {

		if (listView == null) {

			return;
		}
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {

			return;
		}
		int totalHeight = 0;
		View listItem = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {

			listItem = listAdapter.getView(i, null, listView);
			// Passing 0 for both specs means MeasureSpec UNSPECIFIED, so each row reports its
			// natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: three 100 px rows with a 2 px divider give 300 + 2 × 2 =
		// 304 px.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Built on the main thread, so handleMessage runs on the UI thread and can touch the views
	 * directly.
	 */
	private Handler myHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

				case 1:
					// Copies the container's list first, so the adapter never shares a list object
					// with DLNAContainer.
					ArrayList<Device> listdevice = new ArrayList<Device>();
					listdevice.addAll(DLNAContainer.getInstance().getDevices());
					devices.clear();
					devices.addAll(listdevice);
					if ((null == listdevice) || (listdevice.size() == 0)){

						no_device_tv.setVisibility(View.VISIBLE);
						connecting_device_list.setVisibility(View.INVISIBLE);
					} else {

						no_device_tv.setVisibility(View.INVISIBLE);
						connecting_device_list.setVisibility(View.VISIBLE);
						connectingDevAdapter.setDevices(listdevice);
					}
					// Ends the refresh started in onClick: re-enables the button and hides the
					// spinner whether or not any device was found.
					tv_right_title.setClickable(true);
					progress_layout.setVisibility(View.INVISIBLE);
					break;

			}
		}
	};

	/**
	 * Posts the link request and, on a successful reply, reloads the remote list so the newly
	 * linked device appears; the progress dialog is dismissed on every path.
	 */
	public void requestData(final RequestParams params, String url, final String registerId, final String phone) {

		try {

			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onLoading(long total, long current, boolean isUploading) {

				}

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {

					if (myProgressDialog != null)
						myProgressDialog.dismiss();
					// The reply body is parsed into ResponseBean, and success is compared as the
					// string "true", not as a boolean.
					ResponseBean responseBean = JSON.parseObject(responseInfo.result.toString(),ResponseBean.class);
					if (null != responseBean) {

						if(responseBean.success.equals("true")){

							// Only requestId 1 triggers a reload; other successful requests just
							// close the dialog.
							if (params.requestId == 1) {

								try {

									loadLongDevice();
								} catch (Exception e) {

									e.printStackTrace();
								}
							}
						} else {			//请求不成功

							if (null != responseBean.msg)
								Toast.makeText(DeviceAct.this, responseBean.msg, Toast.LENGTH_SHORT).show();
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {

					// Network failures only show a toast; the remote list keeps its current
					// contents.
					if (myProgressDialog != null)
						myProgressDialog.dismiss();
					Toast.makeText(DeviceAct.this, "请求数据失败，稍后重试！", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception ex) {

			// Catches exceptions thrown while the request is being set up; failures after sending
			// arrive in onFailure instead.
			Toast.makeText(this, "请求数据失败，稍后重试！", Toast.LENGTH_SHORT).show();
			if (myProgressDialog != null)
				myProgressDialog.dismiss();
			ex.printStackTrace();
		}
	}
}
