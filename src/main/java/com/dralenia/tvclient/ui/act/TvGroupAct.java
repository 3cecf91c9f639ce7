/*
 * Shows a paged list of images for one device group, with pull-to-refresh at both ends. The
 * GroupBean from the "tvId" extra gives the title and the tag used in every request. pageNum and
 * isRefresh are shared between onRefresh and the success callback. Pulling down reloads page 1 and
 * clears the list when the response arrives, and pulling up asks for the next page and appends it.
 * onCreate reads the intent before initViews and initParams, because both dereference deviceinfo.
 */
package com.dralenia.tvclient.ui.act;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.CirclePicsBean;
import com.dralenia.tvclient.beans.GroupBean;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.adapter.TvCircleDetailAdapter;
import com.dralenia.tvclient.ui.dialog.CustomToast;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.imageloader.core.listener.PauseOnScrollListener;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshBase;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class TvGroupAct extends BaseActivity implements DialogInterface.OnCancelListener, PullToRefreshBase.OnRefreshListener<ListView> {
    private PullToRefreshListView tv_circle_list;
    private RequestParams requestParams;
    private List<CirclePicsBean> picsBeans;
    private TvCircleDetailAdapter tvCircleDetailAdapter;
    private GroupBean deviceinfo;
    /**
     * 1-based page index sent as "pageNum"; it is reset by a pull-down and incremented by a
     * pull-up.
     */
    private int pageNum = 1;
    /**
     * When true, the next successful response replaces the list instead of appending to it. It
     * stays set until a pull-up clears it, and it is false for the first load.
     */
    public boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ui_tv_group_layout);
        dealIntent();
        initViews();
        initListeners();
        initParams();
    }

    @Override
    protected void initViews() {
        super.initViews();
        tv_circle_list = (PullToRefreshListView) findViewById(R.id.tv_circle_list);
        // BOTH enables the header (refresh) and the footer (load more); onRefresh tells them
        // apart.
        tv_circle_list.setMode(PullToRefreshBase.Mode.BOTH);
        tv_circle_list.setOnRefreshListener(this);
        // Passes the application's shared imageLoader so image loading is paused while the list
        // scrolls or flings.
        tv_circle_list.setOnScrollListener(new PauseOnScrollListener(TvClientApplication.mInstance.imageLoader, true, true));
        picsBeans = new ArrayList<CirclePicsBean>();
        tvCircleDetailAdapter = new TvCircleDetailAdapter(TvGroupAct.this, picsBeans);
        tv_circle_list.setAdapter(tvCircleDetailAdapter);
        // Needs deviceinfo, so dealIntent must already have run.
        tv_center_title.setText(deviceinfo.devicename);
        tv_center_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

    }

    @Override
    protected void dealIntent() {
        super.dealIntent();
        try {
            deviceinfo = (GroupBean) getIntent().getExtras().getSerializable("tvId");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        tv_left_title_layout.setOnClickListener(this);
    }

    @Override
    protected void initParams() {
        super.initParams();
        // First load: page 1 with isRefresh false, so the results are appended to the empty list.
        loadData(pageNum, deviceinfo.tag);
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

    /**
     * deviceTag is the group's tag; the page number is sent as a string.
     */
    public void loadData(int pageNum, String tvId) {
        showProgressDialog(this);
        requestParams = new RequestParams();
        requestParams.requestId = 1;
        requestParams.addBodyParameter("deviceTag", tvId);
        requestParams.addBodyParameter("pageNum", "" + pageNum);
        requestData(requestParams, "foundController/getTvClubImgs.do");
    }

    public void requestData(final RequestParams params, String url) {
        MyHttpRequest.sendPost(params, "http://tvclient.example:8080/zhiKey/" + url, new ManagerCallBack<String>() {
            @Override
            public void onSuccess(String returnContent) {
                super.onSuccess(returnContent);
                removeProgressDialog();
                // Ends the pull animation on both success and failure, so the list does not stay
                // in its refreshing state.
                tv_circle_list.onRefreshComplete();
                ResponseBean responseBean = JSON.parseObject(returnContent, ResponseBean.class);
                // Clearing happens before the new page is checked, so a refresh that returns
                // nothing leaves the list empty and shows "没有更多了" (no more).
                if (isRefresh) {
                    picsBeans.clear();
                    tvCircleDetailAdapter.notifyDataSetChanged();
                }
                if (params.requestId == 1) {
                    List<CirclePicsBean> beans = JSON.parseArray(responseBean.obj, CirclePicsBean.class);
                    // An empty or missing page is reported with a toast. pageNum is not rolled
                    // back, so the next pull-up asks for the page after it.
                    if (beans == null || beans.size() == 0) {
                        CustomToast.show("没有更多了", Toast.LENGTH_SHORT);
                    } else {
                        picsBeans.addAll(beans);
                        tvCircleDetailAdapter.notifyDataSetChanged();
                    }

                }
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                removeProgressDialog();
                tv_circle_list.onRefreshComplete();
            }
        });

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        removeProgressDialog();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (tv_circle_list.isHeaderShown()) {
            pageNum = 1;
            isRefresh = true;
            loadData(pageNum, deviceinfo.tag);
        } else if (tv_circle_list.isFooterShown()) {
            pageNum = pageNum + 1;
            isRefresh = false;
            loadData(pageNum, deviceinfo.tag);
        }
    }
}
