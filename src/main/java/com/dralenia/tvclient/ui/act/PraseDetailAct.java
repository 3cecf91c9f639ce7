/*
 * Lists the users who praised one image, loaded page by page from
 * commentController/getNewPraisePersons.do. The intent supplies imgId and user_id. Every request
 * also sends lastItemPushTime, the date of the last entry in the previous answer, plus an isMore
 * flag. Pulling down sets isPullDown and asks with isMore false, and the answer replaces the list;
 * pulling up asks with isMore true, and the answer is appended. A progress dialog is shown before
 * each request and removed in either callback.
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
import com.dralenia.tvclient.beans.PraseBean;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.constants.HttpApi;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.adapter.PraseAdapter;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshBase;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞的人
 */
public class PraseDetailAct extends BaseActivity implements DialogInterface.OnCancelListener, PullToRefreshBase.OnRefreshListener<ListView> {

    private PullToRefreshListView zan_list;
    /**
     * Handed to praseAdapter; onSuccess clears or appends to this same list, then calls
     * notifyDataSetChanged.
     */
    private ArrayList<PraseBean> zanBeans;
    private PraseAdapter praseAdapter;
    private LinearLayout top_layout;
    /**
     * Paging cursor: empty before the first answer, then the date of the last entry in the latest
     * non-empty answer.
     */
    private String lastItemPushTime = "";
    private RequestParams requestParams;
    /**
     * True after a pull-down, so the next success replaces the list; false after a pull-up, so it
     * appends.
     */
    private boolean isPullDown = false;
    private String imgId = "";
    private String user_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ui_prase_detail_layout);
        // initParams must run before the first getPraisePersons so that imgId and user_id go into the
        // request. The dialog shown here is removed on success or failure.
        initParams();
        initViews();
        initListeners();
        showProgressDialog(this);
        getPraisePersons(lastItemPushTime, true);
    }

    @Override
    protected void initViews() {
        super.initViews();
        iv_left_title.setVisibility(View.VISIBLE);
        tv_center_title.setText("赞的人");
        tv_center_title.setVisibility(View.VISIBLE);
        top_layout = (LinearLayout) findViewById(R.id.top_layout);
        zan_list = (PullToRefreshListView) findViewById(R.id.zan_list);
        // BOTH allows pulling from the top and from the bottom; onRefresh tells them apart by
        // which indicator is shown.
        zan_list.setMode(PullToRefreshBase.Mode.BOTH);
        zan_list.setOnRefreshListener(this);
        zanBeans = new ArrayList<>();
        praseAdapter = new PraseAdapter(PraseDetailAct.this, zanBeans);
        zan_list.setAdapter(praseAdapter);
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
            // getStringExtra gives null for a missing extra, replacing the empty default.
            imgId = getIntent().getStringExtra("imgId");
            user_id = getIntent().getStringExtra("user_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void getPraisePersons(String lastItemPushTime, boolean isMore) {
        requestParams = new RequestParams();
        requestParams.addBodyParameter("userId", user_id);
        requestParams.addBodyParameter("imgId", imgId);
        requestParams.addBodyParameter("time", lastItemPushTime);
        // isMore is sent as the string "true" or "false".
        requestParams.addBodyParameter("isMore", "" + isMore);
        requestParams.requestId = 1;
        requestData(requestParams, "commentController/getNewPraisePersons.do");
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

    public void requestData(RequestParams params, String url) {
        MyHttpRequest.sendPost(params, HttpApi.getUrl(url), new ManagerCallBack<String>() {
                    @Override
                    public void onSuccess(String returnContent) {
                        super.onSuccess(returnContent);
                        removeProgressDialog();
                        ResponseBean responseBean = JSON.parseObject(returnContent, ResponseBean.class);
                        if (isPullDown) {
                            // Clearing waits for a successful answer and happens just before the
                            // new entries are added.
                            zanBeans.clear();
                        }
                        List<PraseBean> beans = JSON.parseArray(responseBean.obj, PraseBean.class);
                        if (beans.size() > 0) {
                            // The cursor moves to the last entry's date before the user_id filter,
                            // so it advances even if that entry is dropped, and an empty answer
                            // leaves it unchanged. For example, an answer with dates d1, d2, d3
                            // makes the next request send d3.
                            lastItemPushTime = beans.get(beans.size() - 1).date;
                        }
                        for (int i = 0; i < beans.size(); i++) {
                            // Entries whose id equals the user_id extra are left out of the list.
                            if (!beans.get(i).id.equals(user_id))
                                zanBeans.add(beans.get(i));
                        }
                        praseAdapter.notifyDataSetChanged();
                        // Stops the pull indicator for either direction.
                        zan_list.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(String msg) {
                        super.onFailure(msg);
                        // On failure the dialog is dismissed and the pull indicator stops; the
                        // list, cursor and isPullDown keep their values.
                        removeProgressDialog();
                        zan_list.onRefreshComplete();
                    }
                }

        );
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only removes the dialog; this method does not touch the request already sent by
        // requestData.
        removeProgressDialog();
    }


    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        showProgressDialog(PraseDetailAct.this);
        // Both directions send the current cursor and differ only in isMore and isPullDown. For
        // example, after a load ending at date d3, a pull-down sends d3 with isMore false and
        // clears the list on success, while a pull-up sends d3 with isMore true and appends.
        if (zan_list.isHeaderShown()) {
            isPullDown = true;
            getPraisePersons(lastItemPushTime, false);
        } else if (zan_list.isFooterShown()) {
            isPullDown = false;
            getPraisePersons(lastItemPushTime, true);
        }
    }

}
