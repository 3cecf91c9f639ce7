/*
 * Shows a pull-to-refresh list of apps fetched by one POST request, and opens a detail screen with
 * the tapped app's softid. onCreateView hands back a single cached view. onActivityCreated then
 * binds widgets, shows a progress dialog and sends the request. On success the shared list is
 * refilled and the adapter is created once or notified; on failure the content is hidden and a
 * retry text is shown. Pulling from either end and tapping the retry text all resend the same
 * request and reload the whole list.
 */
package com.dralenia.tvclient.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.BaseFragment;
import com.dralenia.tvclient.beans.AppInfo;
import com.dralenia.tvclient.beans.OtherAppListReturn;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.act.AppDetailAct;
import com.dralenia.tvclient.ui.adapter.HotAdapter;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshBase;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshListView;
import com.dralenia.tvsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门应用Fragment
 */
public class HotFragment extends BaseFragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {
	private final String tag = HotFragment.class.getSimpleName();
	private View	mainView;
	private HotAdapter iada;
	private PullToRefreshListView listv;
	private List<AppInfo> listdata = new ArrayList<AppInfo>();
	private Context ctx;

	TextView tvRefersh;						// 重新加载
	LinearLayout llMainContent;				// 主要内容

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The layout is inflated only on the first call and kept in mainView for later view
		// creations.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.fragment_hot, null);
		}
		// A kept view can still be attached to its old container, and adding a view that already
		// has a parent throws, so it is detached first.
		ViewGroup parent = (ViewGroup) mainView.getParent();
		if (parent != null) {
			parent.removeView(mainView);
		}
		ctx = getActivity();
		return mainView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Widgets must be bound before initData, because its callbacks use listv, tvRefersh and
		// llMainContent.
		initView();
		showProgressDialog();
		initData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// 不保存视图状态
	}

	private void initView() {
		listv = (PullToRefreshListView) mainView.findViewById(R.id.hot_listv);
		tvRefersh = (TextView) mainView.findViewById(R.id.hot_tvRefersh);
		llMainContent = (LinearLayout) mainView.findViewById(R.id.hot_mainContent);
		// 监听
		this.tvRefersh.setOnClickListener(this);
		this.listv.setOnRefreshListener(this);
		// BOTH enables header and footer pulls; onRefresh treats them alike, so there is no
		// paging.
		this.listv.setMode(PullToRefreshBase.Mode.BOTH);
		this.listv.setOnItemClickListener(this);
	}

	private void initData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "1010");
		MyHttpRequest.sendPost(params, "http://api.tvclient.example:8080/zhiKey/appController.do?enterVipService", new ManagerCallBack<String>(){

			@Override
			public void onSuccess(String returnContent) {
				super.onSuccess(returnContent);
				removeProgressDialog();
				llMainContent.setVisibility(View.VISIBLE);
				tvRefersh.setVisibility(View.GONE);

				OtherAppListReturn oar = JSON.parseObject(returnContent, OtherAppListReturn.class);
				// With a null obj the old rows stay, but the adapter is still refreshed and the
				// pull indicator is stopped.
				if (oar.getObj() != null) {
					// Refilled in place: the adapter holds this list.
					listdata.clear();
					listdata.addAll(oar.getObj());
					LogUtil.d(tag, "数量" + listdata.size());
				}
				LogUtil.d(tag, "结果" + oar);
				dataChanged();
				listv.onRefreshComplete();	// 刷新停止
			}

			@Override
			public void onFailure(String msg) {
				super.onFailure(msg);

				listv.onRefreshComplete();
				removeProgressDialog();
				llMainContent.setVisibility(View.GONE);
				tvRefersh.setVisibility(View.VISIBLE);
				Tool.showToast(ctx, msg);	// 显示失败原因
			}
		});
	}

	private void dataChanged() {
		// The adapter is created on the first successful load and keeps the listdata reference;
		// later loads only notify it.
		if (iada == null) {
			iada = new HotAdapter(listdata, ctx);
			listv.setAdapter(iada);
		} else {
			iada.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.hot_tvRefersh:
			initData();
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		
		// Both branches reload the full list, so the footer pull behaves like a header pull.
		if (listv.isHeaderShown()) {
			initData();
		} else if (listv.isFooterShown()) {
			initData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(getActivity(), AppDetailAct.class);
		// Positions are shifted by one against listdata, so a tap at position 3 opens
		// listdata.get(2).
		intent.putExtra("appId", listdata.get(arg2 - 1).softid);
		startActivity(intent);
	}

}
