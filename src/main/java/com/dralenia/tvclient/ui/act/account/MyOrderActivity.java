/*
 * Lists the user's orders in a pull-to-refresh list and opens an order's detail screen on tap.
 * requestData posts the user id from the "userinfo" preferences together with pageNum, and merges
 * the parsed orders into listOrder. headRefresh decides whether a response replaces the list or
 * extends it. onResume and a pull from the top reset to page 1 and replace the list, while a pull
 * from the bottom asks for the next page and appends it.
 */
package com.dralenia.tvclient.ui.act.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.OrderBean;
import com.dralenia.tvclient.constants.HttpApi;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.adapter.MyOrderAdapter;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshBase;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, DialogInterface.OnCancelListener {

	private Context ctx;
	private PullToRefreshListView plListv;
	private MyOrderAdapter myOrderAdapter;
	/**
	 * The adapter holds this list by reference, so rows change only by mutating it and then
	 * notifying the adapter.
	 */
	private List<OrderBean> listOrder = new ArrayList<OrderBean>(); 
	private SharedPreferences sp;
	private String userId;
	private int pageNum = 1;
	public boolean headRefresh = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivty_myorder);
		initViews();
		initListeners();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Falls back to an empty string when no id is stored; RegisterActivity writes this key
		// after a successful registration.
		userId = sp.getString("userid", "");
		ctx = this;
		tv_center_title.setText("我的订单");
		plListv = (PullToRefreshListView) findViewById(R.id.myorder_listv);
		myOrderAdapter = new MyOrderAdapter(ctx, listOrder);
		plListv.setAdapter(myOrderAdapter);
	}
	@Override
	protected void initListeners() {
		super.initListeners();
		plListv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ctx,OrderDetailActivity.class);
				Bundle bundle = new Bundle();
				// The click position is shifted down by one before indexing listOrder, matching a
				// leading header row; position 1 maps to listOrder.get(0).
				bundle.putSerializable("orderbean", listOrder.get(position-1));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// BOTH enables pulling from the top and from the bottom; onRefresh tells the two apart
		// with isHeaderShown.
		plListv.setMode(PullToRefreshBase.Mode.BOTH);
		plListv.setOnRefreshListener(this);
		tv_left_title_layout.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume rebuilds the list from page 1 instead of keeping earlier pages.
		pageNum = 1;
		headRefresh = true;
		requestData();
	}
	public void requestData() {
		showProgressDialog(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("pageNum", ""+pageNum);
		MyHttpRequest.sendPost(params, HttpApi.getUrl("personController/getOrdersOfMine.do"), new ManagerCallBack<String>() {
			@Override
			public void onSuccess(String returnContent) {
				super.onSuccess(returnContent);
				try {
					JSONObject jo = new JSONObject(returnContent);
					// The orders arrive as a JSON array string in the "obj" field, which fastjson
					// parses into OrderBean objects.
					String obj = jo.getString("obj");
					List<OrderBean> orders = JSON.parseArray(obj, OrderBean.class);
					if (headRefresh) {
						listOrder.clear();
					}
					// A null parse result leaves the list as it is after any clearing, so a
					// replacing load with no orders shows an empty list.
					if (orders != null) {
						listOrder.addAll(orders);
					}
					myOrderAdapter.notifyDataSetChanged();
					// The success, parse-error and failure paths all end the refresh animation and
					// remove the progress dialog, so neither indicator is left showing.
					plListv.onRefreshComplete();
					removeProgressDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					plListv.onRefreshComplete();
					removeProgressDialog();
				}
			}
			@Override
			public void onFailure(String msg) {
				super.onFailure(msg);
				Tool.showToast(ctx, msg);
				plListv.onRefreshComplete();
				removeProgressDialog();
			}
		});
		
	}
	/**
	 * Creates and attaches the adapter if none exists yet; otherwise it only tells the existing
	 * adapter that listOrder changed.
	 */
	public void dataChanged() {
		if (myOrderAdapter == null) {
			myOrderAdapter = new MyOrderAdapter(ctx, listOrder);
			plListv.setAdapter(myOrderAdapter);
		} else {
			myOrderAdapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if(plListv.isHeaderShown()){
			headRefresh = true;
			pageNum = 1;
		}else{
			// Example: with page 1 shown, a bottom pull sets pageNum to 2 and headRefresh to
			// false, so page 2's orders are appended below page 1's.
			pageNum ++;
			headRefresh = false;
		}
		requestData();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_left_title_layout:
				finish();
			break;
		}
		
	}

}
