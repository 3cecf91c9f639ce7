/*
 * Asks the server, with a POST, for the devices linked to the logged-in account, and lets the user
 * pick one as the push target. loadLongDevice runs at construction and again on each refresh tap.
 * It needs an account from TvClientApplication; without one it only shows a login prompt. On
 * success the response's obj field is parsed as a DeviceLong array and passed to the adapter
 * through dataChange. A tapped row is stored with AudioVedioPicList.setDevicel.
 */
package com.dralenia.tvclient.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.beans.Account;
import com.dralenia.tvclient.beans.DeviceLong;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.push.AudioVedioPicList;
import com.dralenia.tvclient.ui.adapter.LongDevConnectingAdapter;
import com.dralenia.tvsdk.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class SearchLongDevDialog extends Dialog implements View.OnClickListener {
	private Window window;
	private ListView device_list;
	private Button fresh_btn;
	private TextView no_device_tv;
	private ProgressBar progress;
	/**
	 * Stays null until the first successful response; each success replaces it with a new list.
	 */
	private List<DeviceLong> devicesL;
	private JSONObject mJson=null;
	private RequestParams requestParams;
	/**
	 * Created lazily by dataChange on the first non-empty result; before that it is null.
	 */
	private LongDevConnectingAdapter ldevconAda;
	private Context ctx;
	private LinearLayout progress_layout;//进度条显示界面
	public SearchLongDevDialog(Context context) {
		super(context,R.style.contextmenu);
		ctx=context;
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.search_device_dialog_layout);
		initViews();
		initListeners();
		loadLongDevice();
	}

	private void initViews() {
		device_list = (ListView) findViewById(R.id.device_list);
		fresh_btn = (Button) findViewById(R.id.fresh_btn);
		progress_layout = (LinearLayout) findViewById(R.id.progress_layout);
		no_device_tv = (TextView) findViewById(R.id.no_device_tv);
		progress = (ProgressBar) findViewById(R.id.progress);
	}
	public void initListeners(){
		fresh_btn.setOnClickListener(this);
	}
	/**
	 * 获取云端下挂设备
	 */
	public void loadLongDevice(){
		progress_layout.setVisibility(View.VISIBLE);
		// Both must exist for the old rows to be cleared; on the first load neither does.
		if(devicesL !=null && ldevconAda != null){
			ldevconAda.clearData();
		}
		Account account=TvClientApplication.getInstanse().getmAccount();
		if(account != null) {
			requestParams = new RequestParams();
			mJson = new JSONObject();
			// The request body is an action code plus a JSON object holding only the account id.
			mJson.put("id", account.getId());
			requestParams.addBodyParameter("action", "1060");
			requestParams.addBodyParameter("param", mJson.toJSONString());
			MyHttpRequest.sendPost(requestParams, "http://tvclient-server.example:8080/zhiKey/appController.do?enterVipService", new ManagerCallBack<String>() {
				@Override
				public void onSuccess(String returnContent) {
					super.onSuccess(returnContent);
					devicesL = new ArrayList<DeviceLong>();
					// Expects a ResponseBean whose obj field is a JSON array string of DeviceLong
					// objects; an empty array shows the "no device" text and leaves the adapter
					// untouched.
					ResponseBean responseBean = JSON.parseObject(returnContent, ResponseBean.class);
					devicesL.addAll(JSON.parseArray(responseBean.obj, DeviceLong.class));
					if (devicesL.size() == 0) {
						no_device_tv.setVisibility(View.VISIBLE);
					} else {
						dataChange();
					}
					progress.setVisibility(View.GONE);
					progress_layout.setVisibility(View.GONE);
				}

				@Override
				public void onFailure(String msg) {
					super.onFailure(msg);
					// A failure toast carries the callback's message; the "no device" text
					// replaces the spinner.
					Toast.makeText(ctx, "获取远程设备失败" + msg, Toast.LENGTH_SHORT).show();
					no_device_tv.setVisibility(View.VISIBLE);
					progress_layout.setVisibility(View.GONE);
				}
			});
		}else{
			progress_layout.setVisibility(View.GONE);
			no_device_tv.setVisibility(View.VISIBLE);
			Toast.makeText(ctx,"请先登录",Toast.LENGTH_SHORT).show();
		}
		// Attached again on every load, replacing the previous listener; the position indexes
		// devicesL, the same list the adapter was given.
		device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (devicesL.size()>0){
					ldevconAda.setPosConnected(position);
					AudioVedioPicList.setDevicel(devicesL.get(position));
				}
			}
		});
	}

	/**
	 * The first call builds the adapter and attaches it to the list view; later calls hand the new
	 * list to the existing adapter.
	 */
	public void dataChange(){
		if (ldevconAda == null) {
			ldevconAda = new LongDevConnectingAdapter(ctx, devicesL);
			device_list.setAdapter(ldevconAda);
		} else {
			ldevconAda.setDevices(devicesL);
		}
	}
	/**
	 * Sets the animation, full width and bottom gravity before show(), so the dialog appears at
	 * the screen's bottom edge.
	 */
	public void showWindow() {
		window = getWindow();
		window.setWindowAnimations(R.style.mypopwindow_anim_style); // 设置进入和退出的动画
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width=FrameLayout.LayoutParams.FILL_PARENT;
		wl.gravity = Gravity.BOTTOM;
		window.setAttributes(wl);
		show();
	}

	@Override
	public void dismiss(){
		super.dismiss();
	}
	public boolean isShowing(){
		return super.isShowing();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fresh_btn:
				// A refresh repeats the whole request, with the progress layout shown again until
				// the callback answers.
				loadLongDevice();
				break;
			default:
				break;
		}
	}
}
