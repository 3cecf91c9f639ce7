/*
 * Shows a paged list of notices for the current user with pull-to-refresh at both ends. onCreate
 * wires the list, shows a progress dialog and loads the first page with an empty time value;
 * onRefresh reloads from the start on a pull-down or asks for the page after the last loaded item
 * on a pull-up. requestData posts to the server and, on success, parses the reply into NoticeBean
 * items appended to the noticeBeans list that backs the adapter. isPullDown and lastItemPushTime
 * carry state from the gesture into the asynchronous callback.
 */
package com.dralenia.tvclient.ui.act;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.NoticeBean;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.adapter.NoticeAdapter;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshBase;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NoticeDetailAct extends BaseActivity implements DialogInterface.OnCancelListener,
		PullToRefreshBase.OnRefreshListener<ListView> {
	private ArrayList<NoticeBean> noticeBeans;
	private PullToRefreshListView zan_list;
	private NoticeAdapter noticeAdapter;
	/**
	 * Date of the last loaded notice, sent as the time cursor for the next page; it is empty on
	 * first load and on pull-down.
	 */
	private String lastItemPushTime = "";//推送时间
	
	private RequestParams requestParams;
	private LinearLayout top_layout;
	/**
	 * Read in the success callback rather than at request time to decide between replacing and
	 * appending the list; it starts false so the first load appends to the empty list.
	 */
	private boolean isPullDown = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ui_notice_detail_layout);
		initParams();
		initViews();
		initListeners();
		showProgressDialog(this);
		getNotice(lastItemPushTime);		
	}

	@Override
	protected void initViews() {
		super.initViews();
		
		iv_left_title.setVisibility(View.VISIBLE);
		tv_center_title.setText("通知");
		tv_center_title.setVisibility(View.VISIBLE);
		
		top_layout = (LinearLayout) findViewById(R.id.top_layout);
		zan_list = (PullToRefreshListView) findViewById(R.id.zan_list);
		// BOTH enables the header (pull-down) and footer (pull-up) gestures that onRefresh tells
		// apart.
		zan_list.setMode(PullToRefreshBase.Mode.BOTH);
		zan_list.setOnRefreshListener(this);
		noticeBeans = new ArrayList<NoticeBean>();
		// The adapter holds this same list instance, so later clear and addAll calls followed by
		// notifyDataSetChanged update the view without a new adapter.
		noticeAdapter = new NoticeAdapter(this, noticeBeans);
		zan_list.setAdapter(noticeAdapter);
		
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		
		tv_left_title_layout.setOnClickListener(this);	
	}

	@Override
	protected void initParams() {
		super.initParams();		
	}
	
	public void getNotice(String lastItemPushTime) {
		requestParams = new RequestParams();
		requestParams.addBodyParameter("userId", TvClientApplication.getInstanse().getUserId_2());
		requestParams.addBodyParameter("time", lastItemPushTime);
		requestParams.requestId = 1;
		requestData(requestParams, "getMsgNotifys.do");
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.tv_left_title_layout:
			finish();
			break;

		default:
			break;
		}
	}
	
	public void requestData(RequestParams params, String url) {
		MyHttpRequest.sendPost(params, "http://api.example:8080/zhiKey/personController/" + url,
				new ManagerCallBack<String>() {

					@Override
					public void onSuccess(String returnContent) {
						super.onSuccess(returnContent);
						removeProgressDialog();
						ResponseBean responseBean = JSON.parseObject(returnContent, ResponseBean.class);
						// Clearing only after the reply arrives keeps the old items visible while
						// a pull-down is in flight; on failure the list is left as it was.
						if(isPullDown) {
							noticeBeans.clear();
						}
						
						List<NoticeBean> beans = JSON.parseArray(responseBean.obj, NoticeBean.class);
						// An empty page leaves the cursor unchanged, so a further pull-up sends
						// the same time value again.
						if(beans.size()>0){
							lastItemPushTime = beans.get(beans.size()-1).date;
						}								
						noticeBeans.addAll(beans);
						noticeAdapter.notifyDataSetChanged();
						// The refresh spinner is ended on both the success and failure paths so
						// the pull gesture can be used again.
						zan_list.onRefreshComplete();		
					}

					@Override
					public void onFailure(String msg) {
						super.onFailure(msg);
						removeProgressDialog();
						// The progress dialog shown before each request is removed here as well as
						// on success.
						zan_list.onRefreshComplete();
					}
		});
		
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		removeProgressDialog();
		
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		showProgressDialog(this);
		if (zan_list.isHeaderShown()) {
			isPullDown = true;
			// Pull-down restarts paging with an empty time; pull-up continues from the last item's
			// date, e.g. if the last loaded notice has date D the next request posts time=D and
			// its results are appended.
			getNotice("");
		} else if (zan_list.isFooterShown()) {
			isPullDown = false;
			getNotice(lastItemPushTime);
		}	
	}
}
