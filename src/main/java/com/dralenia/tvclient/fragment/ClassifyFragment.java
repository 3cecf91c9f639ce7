/*
 * Loads the list of app categories from the server and shows it in a list view, with a tappable
 * refresh text for failed loads. The inflated view is kept across view recreations. Once the
 * activity exists, initView wires the refresh text, shows the progress dialog and calls initData.
 * On success, initData's callback shows the list and passes the parsed categories to dataChanged.
 * On failure it hides the list and shows the refresh text, whose click runs initData again.
 */
package com.dralenia.tvclient.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.BaseFragment;
import com.dralenia.tvclient.beans.classifyAppinfoReturn;
import com.dralenia.tvclient.beans.classifyObj;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.adapter.ClassifyAdapter;
import com.dralenia.tvsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ClassifyFragment extends BaseFragment implements View.OnClickListener{
	private View mainView;
	private Context ctx;
	ClassifyAdapter cfa;
	ListView listv;
	TextView tvRefersh;
	private List<classifyObj> listdata = new ArrayList<classifyObj>();
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (mainView == null) {
			// Inflated without a parent, so no container applies the root's layout attributes from
			// the XML.
			mainView = inflater.inflate(R.layout.fragment_classify, null);
		}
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
		initView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		tvRefersh=(TextView) mainView.findViewById(R.id.classify_tvRefersh);
		tvRefersh.setOnClickListener(this);
		listv = (ListView) mainView.findViewById(R.id.classify_listv);
		// Both callbacks remove the dialog, so it closes whether the request succeeds or fails.
		showProgressDialog();
		initData();
	}
	/**
	 * 请求应用分类列表
	 */
	private void initData() {
		MyHttpRequest.sendPost(null, "http://appserver.example:8080/zhiKey/softController.do?getSoftService", new ManagerCallBack<String>() {
			@Override
			public void onSuccess(String returnContent) {
				super.onSuccess(returnContent);
				tvRefersh.setVisibility(View.GONE);
				removeProgressDialog();
				listv.setVisibility(View.VISIBLE);
				classifyAppinfoReturn car = JSON.parseObject(returnContent,	classifyAppinfoReturn.class);
				// A response without obj keeps the earlier list.
				if (car.getObj() != null) {
					listdata = car.getObj();
				}
				dataChanged();
			}

			@Override
			public void onFailure(String msg) {
				super.onFailure(msg);
				removeProgressDialog();
				listv.setVisibility(View.GONE);
				tvRefersh.setVisibility(View.VISIBLE);
				LogUtil.d(msg, msg == null ? "网络连接失败" : msg);
			}
		});

	}

	/**
	 * 数据填充
	 */
	private void dataChanged() {
		// The adapter is built on the first successful load, with the screen width in pixels from
		// the default display; later loads only notify it.
		if (cfa == null) {
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			cfa = new ClassifyAdapter(listdata, ctx, dm.widthPixels);
			listv.setAdapter(cfa);
		} else {
			cfa.notifyDataSetChanged();
		}
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.classify_tvRefersh:
			// A retry doesn't show the progress dialog again.
			initData();
				break;
	default:
		break;
		}
	}
}
