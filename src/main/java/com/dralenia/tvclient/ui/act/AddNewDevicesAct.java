/*
 * Lets the user choose device categories for an address and save the choice. On create it reads
 * selectAddressId, backs a pull-to-refresh list with tags through FlowLayoutAdapter, and requests
 * all categories (request id 2); a pull from the top repeats that request. Tapping the right title
 * collects every checked classify entry and posts it with the address (request id 1). requestData
 * routes both responses by requestId, and a successful save closes the screen.
 */
package com.dralenia.tvclient.ui.act;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.NewDevicesBean;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.adapter.FlowLayoutAdapter;
import com.dralenia.tvclient.ui.dialog.CustomToast;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshBase;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class AddNewDevicesAct extends BaseActivity implements DialogInterface.OnCancelListener, PullToRefreshBase.OnRefreshListener<ListView> {
    private PullToRefreshListView add_new_devices_list;
    private RequestParams requestParams;
    /**
     * Shared with flowLayoutAdapter; each category response replaces its contents in place, so the
     * adapter keeps the same list object.
     */
    public List<NewDevicesBean> tags = new ArrayList<>();
    private FlowLayoutAdapter flowLayoutAdapter;
    String[] titles = new String[]{"康佳", "乐视", "创维", "小米", "海信", "TCL", "长虹", "索尼", "其他"};
    /**
     * Starts empty, but dealIntent overwrites it with null when the extra is absent, because
     * getStringExtra returns null for a missing key.
     */
    public String selectAddressId = "";//选择的地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_add_new_devices_layout);
        // The intent is read before views are built, and the category load starts only after
        // listeners are attached.
        dealIntent();
        initParams();
        initViews();
        initListeners();
        getData();
    }

    @Override
    protected void dealIntent() {
        try {
            selectAddressId = getIntent().getStringExtra("selectAddressId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.dealIntent();
    }

    private void getData() {
        showProgressDialog(this);
        requestParams = new RequestParams();
        requestParams.requestId = 2;
        requestData(requestParams, "electricalController/allBreed.do");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initParams() {
        super.initParams();
    }

    @Override
    protected void initViews() {
        super.initViews();
        tv_center_title.setText("添加");
        tv_right_title.setText("确定");
        tv_right_title.setTextColor(Color.parseColor("#ffD8006C"));
        add_new_devices_list = (PullToRefreshListView) findViewById(R.id.add_new_devices_list);
        // Only pulling from the top is enabled, which is the case onRefresh checks for.
        add_new_devices_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        flowLayoutAdapter = new FlowLayoutAdapter(this, tags);
        add_new_devices_list.setAdapter(flowLayoutAdapter);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        iv_left_title.setOnClickListener(this);
        tv_right_title.setOnClickListener(this);
        add_new_devices_list.setOnRefreshListener(this);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_left_title:
                finish();
                break;
            // The right title works as the confirm button and saves the current selection.
            case R.id.tv_right_title:
                saveBreed();
                break;
            default:
                break;
        }
    }

    /**
     * Walks each category's classify list and joins the ids of checked entries, each followed by a
     * comma: checked ids 3 and 7 give "3,7,", and no selection sends an empty string. It reads the
     * adapter's tags, so the check states held by the adapter are what gets saved.
     */
    public void saveBreed() {
        showProgressDialog(this);
        StringBuffer deviceIds = new StringBuffer();
        for (int i = 0; i < flowLayoutAdapter.tags.size(); i++) {
            for (int j = 0; j < flowLayoutAdapter.tags.get(i).classify.size(); j++) {
                if (flowLayoutAdapter.tags.get(i).classify.get(j).isChecked()) {
                    deviceIds.append(flowLayoutAdapter.tags.get(i).classify.get(j).id);
                    deviceIds.append(",");
                }
            }
        }
        requestParams = new RequestParams();
        requestParams.requestId = 1;
        requestParams.addBodyParameter("addressid", selectAddressId);
        requestParams.addBodyParameter("eleids", deviceIds.toString());
        requestData(requestParams, "electricalController/saveBreed.do");

    }

    /**
     * Posts to the base path plus url. Every success dismisses the dialog and ends the
     * pull-refresh indicator before parsing, whichever request it was.
     */
    public void requestData(final RequestParams params, String url) {
        MyHttpRequest.sendPost(params, "http://tvserver.example:8080/zhiKey/" + url, new ManagerCallBack<String>() {
            @Override
            public void onSuccess(String returnContent) {
                super.onSuccess(returnContent);
                removeProgressDialog();
                add_new_devices_list.onRefreshComplete();
                ResponseBean responseBean = JSON.parseObject(returnContent, ResponseBean.class);
                if (params.requestId == 2) {
                    List<NewDevicesBean> beans = JSON.parseArray(responseBean.obj, NewDevicesBean.class);
                    // A null parse keeps the previous categories but still notifies the adapter.
                    if (beans != null) {
                        tags.clear();
                        tags.addAll(beans);
                    }
                    flowLayoutAdapter.notifyDataSetChanged();
                } else if (params.requestId == 1) {
                    // A save response shows the "saved" toast and closes the screen without
                    // reading the response body.
                    CustomToast.show("保存成功！", Toast.LENGTH_SHORT);
                    finish();
                }
            }

            @Override
            public void onFailure(String msg) {
                // On failure the dialog is hidden, and the list and its check states stay as they
                // were.
                super.onFailure(msg);
                removeProgressDialog();
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        removeProgressDialog();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Reloads the category list only for a pull from the top.
        if (add_new_devices_list.isHeaderShown()) {
            getData();
        }
    }
}
