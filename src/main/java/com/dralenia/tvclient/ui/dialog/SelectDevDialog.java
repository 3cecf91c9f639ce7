/*
 * Shows the devices the logged-in account can share with one friend, lets the user tick them, and
 * posts the ticked ids in a single share request. Both network calls go through requestData, which
 * tells them apart by requestId (2 for the list, 3 for the share) on the params object its
 * callback captures, and every success replaces shareDevsAttrBean from the response attributes.
 * listdl is the shared state: the adapter shows it, item clicks set isChecked on its entries, and
 * onClick reads those flags back. The handler's message 1 recolours the submit button after a tick
 * changes, and message 2 sets the title once the list has loaded.
 */
package com.dralenia.tvclient.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.beans.Account;
import com.dralenia.tvclient.beans.DeviceLong;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.beans.ShareDevsAttrBean;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.adapter.ShareDevDigAdapter;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择设备分享好友
 */
public class SelectDevDialog extends Dialog implements OnItemClickListener,
		OnClickListener {
	private ListView listv;
	private Window window;
	private JSONObject mJson = null;
	public ShareDevsAttrBean shareDevsAttrBean;
	private RequestParams requestParams;
	private MyProgressDialog myProgressDialog;
	/**
	 * The same list object lives for the whole dialog; loads clear and refill it in place, and the
	 * adapter is built over it.
	 */
	private List<DeviceLong> listdl = new ArrayList<DeviceLong>();
	private ShareDevDigAdapter sdda;
	private Button submit_share_btn;
	private TextView title_tv;
	public String toUserId;
	/**
	 * Cleared by every item click and set true by handler message 1 when any entry is checked; its
	 * final value picks the highlight or grey button colour.
	 */
	public boolean selectCount;

	private Context mContext;

	/**
	 * The device list is requested from the constructor, so the progress dialog is shown first and
	 * is closed by either request callback, or at once when no one is logged in. toUserId is
	 * assigned first so that the list request carries the friend's id.
	 */
	public SelectDevDialog(Context mContext, String toUserId) {
		super(mContext, R.style.contextmenu);
		this.mContext = mContext;
		this.toUserId = toUserId;
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.select_sharedevice);
		initViews();
		initListeners(this);
		myProgressDialog.show();
		loadLongDevice();
	}

	private void initViews() {
		listv = (ListView) findViewById(R.id.dialog_sharedev_listv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		submit_share_btn = (Button) findViewById(R.id.submit_share_btn);
		myProgressDialog = new MyProgressDialog(mContext);
	}

	public void initListeners(OnItemClickListener itemClickListener) {
		listv.setOnItemClickListener(itemClickListener);
		submit_share_btn.setOnClickListener(this);
	}

	/**
	 * Sends the list request only when the application holds an account; otherwise the progress
	 * dialog opened by the constructor is closed here and a login toast is shown.
	 */
	public void loadLongDevice() {
		Account account = TvClientApplication.getInstanse().getmAccount();
		if (account != null) {
			requestParams = new RequestParams();
			requestParams.addBodyParameter("userId", account.getId());
			requestParams.addBodyParameter("toUserId", toUserId);
			// Request id 2 routes the response to the list branch of requestData.
			requestParams.requestId = 2;
			requestData(requestParams, "http://tvclient.example:8080/zhiKey/foundController/getCanSharedDevices.do");
		} else {
			myProgressDialog.dismiss();
			Tool.showToast(mContext, "请先登录");
		}

	}

	/**
	 * 分享操作设备给好友
	 * 
	 * @param userId
	 * @param deviceIds
	 * @param friendIds
	 */
	public void shareDevices(String userId, String deviceIds, String friendIds) {
		requestParams = new RequestParams();
		// Request id 3 routes the response to the branch that shows the server message and closes
		// the dialog.
		requestParams.requestId = 3;
		requestParams.addBodyParameter("userId", userId);
		requestParams.addBodyParameter("deviceIds", deviceIds);
		requestParams.addBodyParameter("toUserId", friendIds);
		// Reads the attribute bean stored by an earlier successful response, so a list load must
		// have succeeded first; the value 1 is sent as the text "true" and any other value as
		// "false".
		if (shareDevsAttrBean.shareOwnDevice == 1) {
			requestParams.addBodyParameter("shareOwnDevice", "" + true);
		} else {
			requestParams.addBodyParameter("shareOwnDevice", "" + false);
		}
		requestData(requestParams, "http://tvclient.example:8080/zhiKey/foundController/shareDeviceReq.do");
	}

	public void requestData(final RequestParams params, String url) {
		MyHttpRequest.sendPost(params, url, new ManagerCallBack<String>() {
			@Override
			public void onSuccess(String returnContent) {
				super.onSuccess(returnContent);
				myProgressDialog.dismiss();
				// The progress dialog is closed before parsing, so it is gone even if parsing
				// throws; the body is parsed once into ResponseBean and its attributes string
				// again into ShareDevsAttrBean.
				ResponseBean responseBean = JSON.parseObject(returnContent,
						ResponseBean.class);
				shareDevsAttrBean = JSON.parseObject(
						responseBean.attributes, ShareDevsAttrBean.class);
				if (params.requestId == 2) {
					// The list is cleared and then refilled, so a reload replaces entries instead
					// of appending; ticks from before the reload are dropped with the old entries.
					listdl.clear();
					listdl.addAll(JSON.parseArray(responseBean.obj,
							DeviceLong.class));
					sdda = new ShareDevDigAdapter(mContext, listdl);
					listv.setAdapter(sdda);
					// Posted after shareDevsAttrBean has been assigned above, so message 2 reads
					// the attributes of this response.
					handler.sendEmptyMessage(2);
				} else if (params.requestId == 3) {
					if (StringUtil.isNotEmpty(responseBean.msg)) {
						CustomToast.show(responseBean.msg, Toast.LENGTH_LONG);
					}
					dismiss();
				}
			}

			@Override
			public void onFailure(String msg) {
				super.onFailure(msg);
				myProgressDialog.dismiss();
				Tool.showToast(mContext, "" + msg);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Assumes each row is a RelativeLayout whose child at index 2 is the CheckBox; the box is
		// toggled on screen and its new state is copied into the entry at position.
		RelativeLayout rl = (RelativeLayout) view;
		CheckBox box = (CheckBox) rl.getChildAt(2);
		box.setChecked(!box.isChecked());
		// Reset so that message 1 recomputes it from the current ticks.
		selectCount = false;
		listdl.get(position).isChecked = box.isChecked();
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onClick(View v) {
		myProgressDialog.show();
		// Joins checked ids with commas, e.g. ids 5 and 9 give "5,9," and the substring below
		// drops the trailing comma to give "5,9"; with nothing checked the progress dialog is
		// closed and no request is sent.
		StringBuffer devicesIds = new StringBuffer();
		for (DeviceLong deviceLong : listdl) {
			if (deviceLong.isChecked) {
				devicesIds.append(deviceLong.getId());
				devicesIds.append(",");
			}
		}
		String temp = devicesIds.toString();
		if (temp.length() > 0) {
			shareDevices(TvClientApplication.getInstanse().getmAccount().getId(), temp.substring(0,temp.length()-1), toUserId);
		} else {
			myProgressDialog.dismiss();
		}
	}

	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that builds
	 * the dialog, and messages run there later.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The first checked entry is enough to highlight the button, so the loop stops
				// there; if none is found, selectCount stays false and the button turns grey.
				for (DeviceLong deviceLong : listdl) {
					if (deviceLong.isChecked) {
						selectCount = true;
						submit_share_btn.setTextColor(Color
								.parseColor("#D80169"));
						break;
					}
				}
				if (!selectCount) {
					submit_share_btn.setTextColor(Color.parseColor("#999999"));
				}
				break;
			case 2:
				// shareOwnDevice 1 and 2 select two different prompt titles, and any other value
				// shows the no-devices title.
				if(shareDevsAttrBean.shareOwnDevice==1){
					title_tv.setText("请选择分享给对方的设备");
				}else if(shareDevsAttrBean.shareOwnDevice==2){
					title_tv.setText("请选择要分享对方的设备");
				}else{
					title_tv.setText("无可用分享设备");
				}
				break;
			default:
				break;
			}
		}
	};

}
