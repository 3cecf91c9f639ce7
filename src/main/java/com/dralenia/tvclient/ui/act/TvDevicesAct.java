/*
 * Lets the user pick service items for one home device and then opens ConfirmOrderForm. The intent
 * supplies the device bean and address data; service types for the device's breed are fetched and
 * shown through TvFlowLayoutAdapter. The adapter's checked items are collected into a single
 * string. A broadcast with action "close.priv.activity" finishes the screen. onCreate reads the
 * intent before initViews and getData, because both use devicesBean, and it loads data only after
 * the adapter exists.
 */
package com.dralenia.tvclient.ui.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.DevicesServiceBean;
import com.dralenia.tvclient.beans.HomeDevicesBean;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.act.account.ConfirmOrderForm;
import com.dralenia.tvclient.ui.adapter.TvFlowLayoutAdapter;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshListView;
import com.dralenia.tvsdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class TvDevicesAct extends BaseActivity implements DialogInterface.OnCancelListener {

    private PullToRefreshListView add_new_devices_list;

    private RequestParams requestParams;

    /**
     * Same list instance handed to flowLayoutAdapter, so it is refilled in place rather than
     * replaced.
     */
    private List<DevicesServiceBean> tags = new ArrayList<DevicesServiceBean>();

    private HomeDevicesBean devicesBean;

    private TvFlowLayoutAdapter flowLayoutAdapter;

    /**
     * Passed through unchanged to ConfirmOrderForm; these become null if the intent lacks the
     * extras.
     */
    private String address = "";
    private String addressId = "";
    private String breed = "";

    // 收到广播时关闭该页面
    BroadcastReceiver br;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_select_tv_problem_layout);
        dealIntent();
        initParams();
        initViews();
        initListeners();
        getData();
        initBroadcast();
    }

    @Override
    protected void dealIntent() {
        super.dealIntent();
        try {
            devicesBean = (HomeDevicesBean) getIntent().getSerializableExtra("deviceBean");
            address = getIntent().getStringExtra("address");
            addressId = getIntent().getStringExtra("addressId");
            breed = getIntent().getStringExtra("breed");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the service types for the device's breed; the progress dialog is closed in both
     * callbacks.
     */
    private void getData() {
        showProgressDialog(this);
        requestParams = new RequestParams();
        requestParams.requestId = 1;
        requestParams.addBodyParameter("breed", devicesBean.breed);
        requestData(requestParams, "electricalController/serviceType.do");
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
        tv_center_title.setText(devicesBean.elecname);
        add_new_devices_list = (PullToRefreshListView) findViewById(R.id.add_new_devices_list);
        flowLayoutAdapter = new TvFlowLayoutAdapter(TvDevicesAct.this, tags);
        add_new_devices_list.setAdapter(flowLayoutAdapter);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        iv_left_title.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_left_title:
                finish();
                break;
            default:
                break;
        }
    }

    public void requestData(final RequestParams params, String url) {
        MyHttpRequest.sendPost(params, "http://tvclient.example:8080/zhiKey/" + url, new ManagerCallBack<String>() {
            @Override
            public void onSuccess(String returnContent) {
                super.onSuccess(returnContent);
                removeProgressDialog();
                ResponseBean responseBean = JSON.parseObject(returnContent, ResponseBean.class);
                // Only requestId 1 is handled; a parse that yields null beans leaves the current
                // tags shown.
                if (responseBean.success.equals("true")) {
                    if (params.requestId == 1) {
                        List<DevicesServiceBean> beans = JSON.parseArray(responseBean.obj, DevicesServiceBean.class);
                        if (beans != null) {
                            // Clear then addAll keeps the adapter's list reference valid before
                            // notifying it.
                            tags.clear();
                            tags.addAll(beans);
                            flowLayoutAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                Log.d("xxx", " onFailure  msg = " + msg);
                removeProgressDialog();
            }
        });

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        removeProgressDialog();
    }

    public void cancel(View view) {

        finish();
    }

    /**
     * Walks every tag and every classify entry. A checked entry appends its repair text, preceded
     * by "elecname installtype " the first time that installtype text appears in the buffer.
     * Example: elecname "TV" with type "X" and checked repairs "a" and "b" gives "TV X a b ". The
     * header check is a substring test on the whole buffer.
     */
    public void confirm(View v) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < flowLayoutAdapter.tags.size(); i++) {
            for (int j = 0; j < flowLayoutAdapter.tags.get(i).classify.size(); j++) {
                if (flowLayoutAdapter.tags.get(i).classify.get(j).isChecked()) {
                    if (!(sb.toString().contains(flowLayoutAdapter.tags.get(i).installtype))) {
                        sb.append(devicesBean.elecname).append(" ");
                        sb.append(flowLayoutAdapter.tags.get(i).installtype).append(" ");
                    }
                    sb.append(flowLayoutAdapter.tags.get(i).classify.get(j).repair);
                    sb.append(" ");
                }
            }
        }
        // With nothing checked the buffer is empty after trimming, so the user gets "请选择后再提交"
        // (please select before submitting) and no screen opens.
        if (StringUtil.isEmpty(sb.toString().trim())) {
            Toast.makeText(TvDevicesAct.this, "请选择后再提交", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(TvDevicesAct.this, ConfirmOrderForm.class);

            intent.putExtra("list", sb.toString());
            intent.putExtra("devicesBean", devicesBean);
            intent.putExtra("address", address);
            intent.putExtra("addressId", addressId);
            intent.putExtra("breed", breed);
            // repair is 0 when any collected text contains "安装" (install) and 1 otherwise, so a
            // single install item marks the whole order as 0.
            if (sb.toString().contains("安装")) {
                intent.putExtra("repair", 0);
            } else {
                intent.putExtra("repair", 1);
            }
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initBroadcast, which onCreate always calls.
        unregisterReceiver(br);
    }

    private void initBroadcast() {
        // 用于关闭该界面
        IntentFilter filter = new IntentFilter();
        // Another screen can close this one by sending this action, for example after an order is
        // placed.
        filter.addAction("close.priv.activity");
        br = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(br, filter);
    }
}
