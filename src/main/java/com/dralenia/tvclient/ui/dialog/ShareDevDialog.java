/*
 * Loads the devices the logged-in account may share with the friend in toUserId, shows them with
 * an empty-state text when there are none, and sends the ticked ids as one share request.
 * requestData serves both calls and branches on requestId 2 (list) or 3 (share), while listdl is
 * the state shared by the adapter, the item clicks and the submit handler. Item clicks flip
 * isChecked in the data and refresh the adapter; handler message 1 then recolours the submit
 * button, and message 2 sets the title from the list size. One click listener serves the submit
 * button and the close icon, told apart by view id.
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
import android.widget.ImageView;
import android.widget.ListView;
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
public class ShareDevDialog extends Dialog implements OnItemClickListener, OnClickListener{
	private ListView listv;
	private Window window;
	private JSONObject mJson = null;
	public ShareDevsAttrBean shareDevsAttrBean;
	private RequestParams requestParams;
	private MyProgressDialog myProgressDialog;
	private List<DeviceLong> listdl = new ArrayList<DeviceLong>();
	private ShareDevDigAdapter sdda;
	private Button submit_share_btn;
	private TextView title_tv;
	/**分享的好友的id*/
	public String toUserId;
	/**
	 * Cleared on each item click and set true by message 1 when any entry is ticked; it decides
	 * highlight or grey for the submit button.
	 */
	public boolean selectCount;
	private ImageView ivClose;
	private TextView tvNoDevice;
	private Context mContext;

	public ShareDevDialog(Context mContext, String toUserId) {
		super(mContext, R.style.contextmenu);
		this.mContext = mContext;
		this.toUserId = toUserId;
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_sharedevice);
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
		tvNoDevice = (TextView) findViewById(R.id.dialog_sharedev_tvNoDevice);
		ivClose = (ImageView) findViewById(R.id.dialog_sharedev_ivClose);

	}

	/**
	 * The dialog itself is the click listener for both the submit button and the close icon;
	 * onClick branches on the view id.
	 */
	public void initListeners(OnItemClickListener itemClickListener) {
		listv.setOnItemClickListener(itemClickListener);
		submit_share_btn.setOnClickListener(this);
		ivClose.setOnClickListener(this);
	}

	public void loadLongDevice() {
		Account account = TvClientApplication.getInstanse().getmAccount();
		if (account != null) {
			requestParams = new RequestParams();
			requestParams.addBodyParameter("userId", account.getId());
			requestParams.addBodyParameter("toUserId", toUserId);
			// Request id 2 sends the response to the list branch in requestData.
			requestParams.requestId = 2;
			requestData(requestParams,"http://tvclient.example:8080/zhiKey/foundController/getCanSharedDevices.do");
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
		// Request id 3 sends the response to the branch that shows the server message and closes
		// the dialog; the body carries only user, device ids and friend id.
		requestParams.requestId = 3;
		requestParams.addBodyParameter("userId", userId);
		requestParams.addBodyParameter("deviceIds", deviceIds);
		requestParams.addBodyParameter("toUserId", friendIds);
		requestData(requestParams,"http://tvclient.example:8080/zhiKey/foundController/shareDeviceReq.do");
	}

	public void requestData(final RequestParams params, String url) {
		MyHttpRequest.sendPost(params, url, new ManagerCallBack<String>() {
			@Override
			public void onSuccess(String returnContent) {
				super.onSuccess(returnContent);
				myProgressDialog.dismiss();
				ResponseBean responseBean = JSON.parseObject(returnContent,ResponseBean.class);
				// The attributes are parsed on every success, but the branches below decide
				// everything from listdl and msg.
				shareDevsAttrBean = JSON.parseObject(responseBean.attributes, ShareDevsAttrBean.class);
				if(params.requestId == 2){
					// Cleared before refilling, so a reload replaces earlier entries and their
					// ticks.
					listdl.clear();
					listdl.addAll(JSON.parseArray(responseBean.obj,DeviceLong.class));
					sdda = new ShareDevDigAdapter(mContext, listdl);
					// An empty result shows the empty-state text and hides the list; otherwise the
					// reverse, and the adapter is set in both cases.
					if (listdl.size() == 0) {
						tvNoDevice.setVisibility(View.VISIBLE);
						listv.setVisibility(View.GONE);
					} else {
						tvNoDevice.setVisibility(View.GONE);
						listv.setVisibility(View.VISIBLE);
					}
					listv.setAdapter(sdda);
					handler.sendEmptyMessage(2);
				}else if(params.requestId == 3){
					if(StringUtil.isNotEmpty(responseBean.msg)){
						CustomToast.show(responseBean.msg, Toast.LENGTH_LONG);
					}
					dismiss();
				}
			}

			@Override
			public void onFailure(String msg) {
				// A failure closes only the progress dialog and toasts the message; the dialog and
				// listdl stay as they were.
				super.onFailure(msg);
				myProgressDialog.dismiss();
				Tool.showToast(mContext, "" + msg);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The tick state lives in the data, and notifyDataSetChanged makes the adapter redraw rows
		// from it.
		if (listdl.get(position).isChecked) {
			listdl.get(position).isChecked = false;
		} else {
			listdl.get(position).isChecked = true;
		}
		selectCount = false;
		sdda.notifyDataSetChanged();
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_share_btn:
			myProgressDialog.show();
			StringBuffer devicesIds = new StringBuffer();
			// Builds a comma list of checked ids, e.g. 5 and 9 give "5,9," and the substring drops
			// the trailing comma to send "5,9".
			for (DeviceLong deviceLong : listdl) {
				if (deviceLong.isChecked) {
					devicesIds.append(deviceLong.getId());
					devicesIds.append(",");
				}
			}
			String temp = devicesIds.toString();
			if (temp.length() > 0) {
				shareDevices(TvClientApplication.getInstanse().getmAccount().getId(),
						temp.substring(0, temp.length() - 1), toUserId);
			} else {
				myProgressDialog.dismiss();
				CustomToast.show("无可用设备", Toast.LENGTH_LONG);
			}
			// Runs on both branches, so the dialog closes straight after the request is sent,
			// without waiting for the response; the progress dialog stays up until the callback
			// closes it.
			dismiss();
			break;
		case R.id.dialog_sharedev_ivClose:
			dismiss();
			break;
		default:
			break;
		}		
	}
	
	/**
	 * Bound to the looper of the thread that builds the dialog, because no Looper is passed in.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// When the friend id equals the logged-in account id, only a toast is shown and the
			// button colour is left unchanged.
			case 1:
				if(toUserId.equals(TvClientApplication.
						getInstanse().getmAccount().getId())){
					CustomToast.show("不能分享设备给自己", Toast.LENGTH_LONG); 
				}else{
					for (DeviceLong deviceLong : listdl) {
						if(deviceLong.isChecked){
							selectCount=true;
							submit_share_btn.setTextColor(Color.parseColor("#D80169"));
							break;
						}
					}
					if(!selectCount){
						submit_share_btn.setTextColor(Color.parseColor("#999999"));
					}
				}
				break;
				
			case 2:
				// The title depends only on whether the loaded list has any entries.
				if(listdl.size()>0){
					title_tv.setText("请选择分享给对方的设备");
				}else{					
					title_tv.setText("无可用分享设备");
				}	
				break;
			}
		};
	};

}
