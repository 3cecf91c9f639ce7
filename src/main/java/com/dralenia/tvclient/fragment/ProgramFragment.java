/*
 * Shows recommended videos from a single POST response: the top list feeds a header view and the
 * middle list feeds a grid below it. The view is cached and reused as in the other fragments.
 * loadData skips the network when top data is already held and no refresh is forced; otherwise it
 * sends the request. On success dataChanged builds the adapter and header once, and afterwards
 * only pushes the new lists into them. A grid tap reads the VideoCommend stored in the cell's tag
 * and opens the player with its video address.
 */
package com.dralenia.tvclient.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.BaseFragment;
import com.dralenia.tvclient.beans.VideoCommend;
import com.dralenia.tvclient.beans.VideoCommendListReturn;
import com.dralenia.tvclient.beans.middleClass;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.act.PlayActivity;
import com.dralenia.tvclient.ui.adapter.CommendAdapter;
import com.dralenia.tvclient.ui.widget.CommendHeaderView;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.pulltorefresh.library.GridViewWithHeaderAndFooter;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshBase;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;

public class ProgramFragment extends BaseFragment implements View.OnClickListener,
														AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener<GridViewWithHeaderAndFooter>{
	private static final String tag = ProgramFragment.class.getSimpleName();

	private View mainView;
	private PullToRefreshGridView gvCommend;
	private GridViewWithHeaderAndFooter gridViewWithHeaderAndFooter;
	// 推荐视频
	private List<VideoCommend> toplist;
	private List<middleClass>  midlist;

	private CommendAdapter commendAdapter;
	private CommendHeaderView commendHeaderView;
	// 视图
	private LinearLayout llMain;
	private TextView tvRefersh;

	Context ctx;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating only once keeps the grid, header and loaded lists across view recreation; the
		// parent check below detaches the kept view before it is returned again.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.fragment_commend, container, false);
		}
		ViewGroup parent = (ViewGroup) mainView.getParent();
		if (parent != null) {
			parent.removeView(mainView);
		}
		ctx = getActivity();
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initListener();
		// 显示进度
		showProgressDialog();
		// Passing false sends the request only while toplist is still null, so a recreated view
		// with data already loaded keeps it.
		loadData(false);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// 不保存视图状态
	}
	/**
	 * 更新数据
	 */
	private void dataChanged() {
		// The header view and adapter are created once, on the first successful load; the header
		// is added to the grid before the adapter is set.
		if (commendAdapter == null) {
			commendAdapter = new CommendAdapter(midlist, getActivity());
			commendHeaderView = new CommendHeaderView(getActivity());
			commendHeaderView.setDataList(toplist);
			gridViewWithHeaderAndFooter.addHeaderView(commendHeaderView);	// 添加头部视图
			gridViewWithHeaderAndFooter.setAdapter(commendAdapter);

			Log.d(tag, "加载Adapter_");
		} else {
			// Later loads replace the data inside the existing adapter and header instead of
			// adding a second header.
			commendAdapter.setData(midlist);
			commendHeaderView.setDataList(toplist);
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData(boolean isRefresh) {
		// The refresh indicator starts on every call, and every branch below ends it with
		// onRefreshComplete.
		this.gvCommend.setRefreshing();
		// For example, the first load has toplist null and sends the request, while a footer pull
		// after a successful load only stops the indicator.
		if (toplist != null && !isRefresh) {	// ！=null 且不刷新  就不加载
			this.gvCommend.onRefreshComplete();
		}else{
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "1003");
			MyHttpRequest.sendPost(params, "http://api.tvclient.example:8080/zhiKey/appController.do?enterVipService", new ManagerCallBack<String>(){
				@Override
				public void onSuccess(String returnContent) {
					super.onSuccess(returnContent);

					llMain.setVisibility(View.VISIBLE);
					tvRefersh.setVisibility(View.GONE);
					removeProgressDialog();

					VideoCommendListReturn vcr = JSON.parseObject(returnContent,VideoCommendListReturn.class);

					// Both lists are taken by reference from the parsed response and replace the
					// previous ones.
					toplist = vcr.getObj().getTop();			// 获取置顶数据
					midlist = vcr.getObj().getMid();			// 获取中间数据

					dataChanged();
					gvCommend.onRefreshComplete();
					Log.d(tag, "加载推荐视频成功：" + toplist.size()+"|"+midlist.size());
				}

				@Override
				public void onFailure(String msg) {
					super.onFailure(msg);
					Tool.showToast(ctx, msg);
					gvCommend.onRefreshComplete();

					llMain.setVisibility(View.GONE);
					tvRefersh.setVisibility(View.VISIBLE);
					removeProgressDialog();
				}
			});
		}
	}
	private void initView() {
		this.gvCommend = (PullToRefreshGridView) mainView.findViewById(R.id.gvCommend);
		this.gvCommend.setMode(PullToRefreshBase.Mode.BOTH);
		this.gvCommend.setOnRefreshListener(this);
		this.gridViewWithHeaderAndFooter = this.gvCommend.getRefreshableView();
		this.gridViewWithHeaderAndFooter.setOnItemClickListener(this);
		// Main
		this.llMain = (LinearLayout) mainView.findViewById(R.id.commend_llMain);
		this.tvRefersh = (TextView) mainView.findViewById(R.id.commend_refersh);
		this.tvRefersh.setOnClickListener(this);
	}

	private void initListener() {
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.commend_refersh:
			// The retry text shows only after a failed request, so a retry always sends one, even
			// when an earlier load is kept.
			loadData(true);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		// The item comes from the tag stored on the cell view, not from the position, so the
		// header row does not shift it; views without that tag are ignored.
		VideoCommend videoCommend = (VideoCommend) arg1.getTag(R.string.tag_video_commend);
		if (videoCommend != null) {
			Intent intent = new Intent(getActivity(), PlayActivity.class);
			intent.putExtra("httpUrl", videoCommend.getVideo());
			// The player receives this extra value to tell this screen's launches apart.
			intent.putExtra("chatorprogram", "program");		// 标签
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {

		// Starting at true means a refresh with neither header nor footer shown still forces a
		// request.
		boolean isRefresh = true;
		if (gvCommend.isHeaderShown()) {		// 下拉刷新
			Log.d(tag,"头部刷新");
			isRefresh = true;
		} else if (gvCommend.isFooterShown()) {	// 上拉刷新
			Log.d(tag,"底部刷新");
			isRefresh = false;					// 已有数据时不重新加载
		}
		loadData(isRefresh);
	}

}
