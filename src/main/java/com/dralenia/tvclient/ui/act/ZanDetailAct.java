/*
 * Shows pushed comment or like messages for one user in a pull-to-refresh list. The intent extra
 * judge selects the mode (0 for comments, any other value for likes), and user_id selects the
 * user. Each request posts the user id and a time cursor: pulling down reloads from an empty
 * cursor and clears the list, while pulling up passes the date of the last loaded item. Responses
 * are routed by requestId: 3 for comments and 1 for likes. After a like page loads, a request with
 * id 2 marks the notices as read.
 */
package com.dralenia.tvclient.ui.act;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.Account;
import com.dralenia.tvclient.beans.PersonAttributesBean;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.beans.ZanBean;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.adapter.ZanAdapter;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshBase;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论、赞的推送消息详情
 */
public class ZanDetailAct extends BaseActivity implements
        DialogInterface.OnCancelListener, PullToRefreshBase.OnRefreshListener<ListView> {

    private ZanAdapter zanAdapter;
    private ArrayList<ZanBean> zanBeans;
    private PullToRefreshListView zan_list;
    private LinearLayout top_layout;
    private RequestParams requestParams;

    private int judgeFlag = 0;                // 0 : 评论推送消息    1 ：赞的推送消息
    private String lastItemPushTime = "";      //加载数据的时间标记
    private String user_id;                    //当前用户的id

    private Account accounts = null;
    private PersonAttributesBean attributesBean = null;
    private boolean isPullDown = false;        //是否是下拉刷新

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ui_msg_detail_layout);
        initParams();
        initViews();
        initListeners();
        // The first load uses the empty cursor and appends to the list, since isPullDown starts
        // false.
        getData(judgeFlag, lastItemPushTime, user_id);
    }
    
    /**
     * Builds new params on each call. The URL and requestId come from the judgeFlag field, not
     * from the type argument.
     */
    public void getData(int type, String lastItemPushTime, String user_id) {
        requestParams = new RequestParams();
        requestParams.addBodyParameter("userId", user_id);
        requestParams.addBodyParameter("time", lastItemPushTime);
        if (judgeFlag == 0) {
        	requestParams.requestId = 3;
            requestData(requestParams, "http://tvserver.example:8080/zhiKey/personController/getMsgComments.do");
        } else {
        	requestParams.requestId = 1;
        	requestData(requestParams, "http://tvserver.example:8080/zhiKey/clickpraiseController/getPostNextPraisesPage.do");
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        iv_left_title.setVisibility(View.VISIBLE);

        if (judgeFlag == 0) {
            tv_center_title.setText("评论");
        } else {
            tv_center_title.setText("赞的");
        }

        tv_center_title.setVisibility(View.VISIBLE);

        top_layout = (LinearLayout) findViewById(R.id.top_layout);
        zan_list = (PullToRefreshListView) findViewById(R.id.zan_list);
        // BOTH enables the header (reload) and footer (load more) gestures that onRefresh
        // distinguishes.
        zan_list.setMode(PullToRefreshBase.Mode.BOTH);
        zan_list.setOnRefreshListener(this);
        zanBeans = new ArrayList<ZanBean>();
        // The adapter shares zanBeans, so changes to that list appear after notifyDataSetChanged.
        zanAdapter = new ZanAdapter(this, zanBeans, judgeFlag);
        zan_list.setAdapter(zanAdapter);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        tv_left_title_layout.setOnClickListener(this);
    }

    @Override
    protected void initParams() {
        super.initParams();
        // Missing extras are caught and printed. judgeFlag then stays 0 and user_id stays null.
        try {
            judgeFlag = getIntent().getExtras().getInt("judge");
            user_id = getIntent().getExtras().getString("user_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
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
    
    public void requestData(final RequestParams params, String url) {
        MyHttpRequest.sendPost(params, url, new ManagerCallBack<String>() {
			@Override
			public void onSuccess(String returnContent) {
				super.onSuccess(returnContent);
				removeProgressDialog();
				ResponseBean responseBean = JSON.parseObject(returnContent, ResponseBean.class);
				// Only list requests (ids 1 and 3) change the list. Responses to id 2 only dismiss
				// the progress dialog.
				if (params.requestId == 1 || params.requestId == 3) {
			        if(isPullDown){
			        	zanBeans.clear();
			        }
			        // obj is parsed as an array of ZanBean. The date of the last item becomes the
			        // next cursor, e.g. items dated d1 to d10 leave d10. An empty page keeps the
			        // previous cursor.
			        List<ZanBean> zans = JSON.parseArray(responseBean.obj, ZanBean.class);
			        if (zans != null && zans.size() > 0) {
			            lastItemPushTime = zans.get(zans.size() - 1).date;
			            zanBeans.addAll(zans);
			        }
			        zanAdapter.notifyDataSetChanged();
			        zan_list.onRefreshComplete();
			        // Only like pages clear unread flags. That request uses id 2, so its response
			        // does not come back through this branch.
			        if (params.requestId == 1) {
			        	clearNewNoticeFlags();
			        }
				} else if (params.requestId == 2) {
					
				}
			}
			@Override
			public void onFailure(String msg) {
				super.onFailure(msg);
				removeProgressDialog();
				zan_list.onRefreshComplete();
			}
		});
    }

    public void clearNewNoticeFlags() {        //清除未读标志位
        showProgressDialog(this);
        // Replaces the shared requestParams field. Each callback keeps its own params reference,
        // so routing of requests already sent is unaffected.
        requestParams = new RequestParams();
        requestParams.addBodyParameter("userId", user_id);
        requestParams.requestId = 2;//请求2， 没什么业务处理，不用在onSuccess里面回调
        requestData(requestParams, "http://tvserver.example:8080/zhiKey/clickpraiseController/setPostIsReadState.do");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        removeProgressDialog();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        showProgressDialog(this);
        // The header means pull-down: clear the list and reload from the start. The footer means
        // pull-up: append more items using lastItemPushTime.
        if (zan_list.isHeaderShown()) {//下拉刷新
            isPullDown = true;
            getData(judgeFlag, "", user_id);
        } else if (zan_list.isFooterShown()) {//上拉刷新
            isPullDown = false;
            getData(judgeFlag, lastItemPushTime, user_id);
        }
    }
}
