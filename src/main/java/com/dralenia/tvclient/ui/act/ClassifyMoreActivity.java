/*
 * Lists the apps of one category, named by the "classify" intent extra, in a list that pages with
 * pull gestures. loadData posts the category and a start row as JSON and appends the reply's obj
 * items to listdata. HotAdapter reads listdata by reference, so notifyDataSetChanged is enough to
 * show them. Before each request onRefresh sets isPullDown and row: pulling down resets row to 0
 * and makes the reply replace the list, while pulling up sets row to the current size so the reply
 * adds the next page. Tapping an item opens AppDetailAct with that app's id.
 */
package com.dralenia.tvclient.ui.act;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.AppInfo;
import com.dralenia.tvclient.beans.OtherAppListReturn;
import com.dralenia.tvclient.ui.adapter.HotAdapter;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.HttpUtils;
import com.dralenia.tvsdk.exception.HttpException;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.http.ResponseInfo;
import com.dralenia.tvsdk.http.callback.RequestCallBack;
import com.dralenia.tvsdk.http.client.HttpRequest;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshBase;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshListView;
import com.dralenia.tvsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassifyMoreActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, DialogInterface.OnCancelListener,
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Log tag for the item count printed after each successful load.
	 */
	private final String tag = ClassifyMoreActivity.class.getSimpleName();

	private Context ctx;
	/* 下拉listview */
	private PullToRefreshListView pullListv;
	/* 包裹的LinearLayout */
	private LinearLayout llMainContent;
	/* 加载失败重新刷新的文本 */
	private TextView tvRefersh;
	/* 加载数据的等待条 */
	private ProgressBar pbLoad;
	/* 向服务器请求的资源的分类标签 */
	private String classify;
	/* 列表数据源 */
	private List<AppInfo> listdata = new ArrayList<AppInfo>();
	/**
	 * Shares listdata by reference, so appending to listdata and notifying is enough to refresh
	 * the rows.
	 */
	private HotAdapter iada;
	/* 是否是下拉刷新的数据 */
	public boolean isPullDown = false;
	/* 分页请求的起始行 */
	public int row = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classifymore);
		ctx = this;
		getIntentdata();
		initViews();
		initView();
		showProgressDialog(this);
		// The first load runs with row 0 and isPullDown false, so it only appends to the empty
		// list.
		loadData();
		initListener();
	}

	/**
	 * 获取意图携带的数据
	 */
	private void getIntentdata() {
		classify = this.getIntent().getExtras().getString("classify");
	}

	/**
	 * 实例化控件
	 */
	private void initView() {
		tv_center_title.setText("" + classify);
		tv_left_title_layout.setOnClickListener(this);
		pullListv = (PullToRefreshListView) findViewById(R.id.classifymore_listv);
		// BOTH enables the pull-down header and the pull-up footer that onRefresh tells apart.
		pullListv.setMode(PullToRefreshBase.Mode.BOTH);
		llMainContent = (LinearLayout) findViewById(R.id.classifymore_mainllContent);
		tvRefersh = (TextView) findViewById(R.id.classifymore_tvRefersh);
		pbLoad = (ProgressBar) findViewById(R.id.classifymore_pbLoad);
		iada = new HotAdapter(listdata, ctx);
		pullListv.setAdapter(iada);
	}

	/**
	 * 监听事件
	 */
	public void initListener() {
		pullListv.setOnRefreshListener(this);
		tvRefersh.setOnClickListener(this);
		pullListv.setOnItemClickListener(this);
	}

	/**
	 * 网络加载数据
	 */
	public void loadData() {
		Map<String, Object> paramsValue = new HashMap<String, Object>();
		// The two values travel as one JSON object in the "param" body field, e.g. category X at
		// row 20 sends softclassify X and row 20.
		paramsValue.put("softclassify", classify);
		paramsValue.put("row", row);
		String paramsValueJson = JSON.toJSONString(paramsValue);
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "1050");
		params.addBodyParameter("param", paramsValueJson);
		HttpUtils hu = new HttpUtils();
		hu.send(HttpRequest.HttpMethod.POST,
				"http://tvclient-api.example:8080/zhiKey/appController.do?enterVipService",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						removeProgressDialog();
						// The list is cleared only once the reply arrives, so a failed pull-down
						// leaves the old items in place.
						if (isPullDown) {
							listdata.clear();
						}
						pbLoad.setVisibility(View.GONE);
						llMainContent.setVisibility(View.VISIBLE);
						tvRefersh.setVisibility(View.GONE);
						OtherAppListReturn returnContent = JSON.parseObject(
								responseInfo.result, OtherAppListReturn.class);
						// A reply without obj adds nothing but still ends the refresh below.
						if (returnContent.getObj() != null) {
							listdata.addAll(returnContent.getObj());
						}
						LogUtil.d(tag, "数量" + listdata.size());
						iada.notifyDataSetChanged();
						// Stops the pull header or footer animation; the failure path calls it
						// too, so it is stopped on both outcomes.
						pullListv.onRefreshComplete();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						removeProgressDialog();
						pbLoad.setVisibility(View.GONE);
						llMainContent.setVisibility(View.GONE);
						// The content is hidden and the retry text shown; the retry in onClick
						// resends with the same row and isPullDown.
						tvRefersh.setVisibility(View.VISIBLE);
						Tool.showToast(ctx, "" + msg);
						pullListv.onRefreshComplete();
					}
				});
	}

	/**
	 * 刷新适配器数据
	 */
	private void dataChanged() {
		if (iada == null) {
			iada = new HotAdapter(listdata, ctx);
			pullListv.setAdapter(iada);
		} else {
			iada.notifyDataSetChanged();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// 下拉从头重新加载，上拉接着加载下一页
		if (pullListv.isHeaderShown()) {
			// Example: after two pages of 20 items, pulling down sets row 0 and the reply replaces
			// all 40 items.
			isPullDown = true;
			row = 0;
			loadData();
		} else if (pullListv.isFooterShown()) {
			isPullDown = false;
			// The next page starts after the items now held.
			row = listdata.size();
			loadData();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the dialog only removes it; nothing here stops the pending request.
		removeProgressDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left_title_layout:
			finish();
			break;
		case R.id.classifymore_tvRefersh:
			// 重试：等待条代替重试文本，重发失败的那次请求
			pbLoad.setVisibility(View.VISIBLE);
			tvRefersh.setVisibility(View.GONE);
			loadData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, AppDetailAct.class);
		// position is one past the listdata index, so position 1 reads listdata.get(0).
		intent.putExtra("appId", listdata.get(position - 1).softid);
		startActivity(intent);
	}
}
