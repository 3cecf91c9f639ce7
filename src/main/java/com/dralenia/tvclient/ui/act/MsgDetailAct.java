/*
 * Shows a paged list of either comments or likes for one user, chosen by the "judge" extra (0 for
 * comments, anything else for likes), with the user taken from "user_id". initParams must run
 * before initViews because the title and the adapter mode depend on judgeFlag. onRefresh decides
 * between a pull-down that restarts from an empty time and a pull-up that continues from
 * lastItemPushTime. getData then picks the endpoint, and requestData's callback either replaces or
 * extends zanBeans. The date of the last item received becomes the cursor for the next pull-up.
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
import com.dralenia.tvclient.beans.PingLunBean;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.adapter.PingLunAdapter;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshBase;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MsgDetailAct extends BaseActivity implements DialogInterface.OnCancelListener, PullToRefreshBase.OnRefreshListener<ListView> {

    private PullToRefreshListView zan_list;
    private PingLunAdapter zanAdapter;
    private ArrayList<PingLunBean> zanBeans;

    private LinearLayout top_layout;
    private RequestParams requestParams;

    private int judgeFlag = 0;//判断是赞    还是评论
    private String user_id;
    /**
     * Paging cursor sent as "time"; an empty string asks for the first page.
     */
    private String lastItemPushTime = "";
    private Account accounts = null;
    private PersonAttributesBean attributesBean = null;
    private boolean isPullDown = false;//判断是否是下拉刷新

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ui_msg_detail_layout);
        initParams();
        initViews();
        initListeners();
        // The first load runs without a progress dialog and with isPullDown false, so it appends
        // to the empty list.
        getData(judgeFlag, lastItemPushTime, user_id);
    }

    /**
     * The endpoint is picked from the judgeFlag field: comments get requestId 2 and likes get
     * requestId 1, though requestData does not read that id.
     */
    public void getData(int type, String lastItemPushTime, String user_id) {
        requestParams = new RequestParams();
        requestParams.addBodyParameter("userId", user_id);
        requestParams.addBodyParameter("time", lastItemPushTime);
        if (judgeFlag == 0) {
            requestParams.requestId = 2;
            requestData(requestParams, "http://service.example:8080/zhiKey/personController/getMsgComments.do");
        } else {
            requestParams.requestId = 1;
            requestData(requestParams, "http://service.example:8080/zhiKey/clickpraiseController/getPostNextPraisesPage.do");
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
        zan_list.setMode(PullToRefreshBase.Mode.BOTH);
        zan_list.setOnRefreshListener(this);
        zanBeans = new ArrayList<>();
        zanAdapter = new PingLunAdapter(this, zanBeans, judgeFlag);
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
        try {
            // If the extras are missing the exception is caught, judgeFlag stays 0 (comments) and
            // user_id stays null.
            judgeFlag = this.getIntent().getExtras().getInt("judge");
            user_id = this.getIntent().getExtras().getString("user_id");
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

    public void requestData(final RequestParams params, final String url) {
        MyHttpRequest.sendPost(params, url, new ManagerCallBack<String>() {
            @Override
            public void onSuccess(String returnContent) {
                super.onSuccess(returnContent);
                removeProgressDialog();
                ResponseBean responseBean = JSON.parseObject(returnContent, ResponseBean.class);
                // A pull-down clears the list so the fresh first page replaces it; a pull-up keeps
                // what is loaded and appends.
                if (isPullDown) {
                    zanBeans.clear();
                }
                List<PingLunBean> beans = JSON.parseArray(responseBean.obj, PingLunBean.class);
                // An empty page leaves the cursor unchanged, so another pull-up sends the same
                // time again.
                if (beans.size() > 0) {
                    lastItemPushTime = beans.get(beans.size() - 1).date;
                }
                zanBeans.addAll(beans);
                zanAdapter.notifyDataSetChanged();
                // The refresh indicator is closed on both success and failure so the list can be
                // pulled again.
                zan_list.onRefreshComplete();
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                removeProgressDialog();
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
        // Every pull shows the progress dialog, which the callback removes.
        showProgressDialog(this);
        if (zan_list.isHeaderShown()) {
            isPullDown = true;
            // The field lastItemPushTime is not reset here; it is overwritten by the last date of
            // the new first page when the reply arrives.
            getData(judgeFlag, "", user_id);
        } else if (zan_list.isFooterShown()) {
            isPullDown = false;
            getData(judgeFlag, lastItemPushTime, user_id);
        }

    }
}
