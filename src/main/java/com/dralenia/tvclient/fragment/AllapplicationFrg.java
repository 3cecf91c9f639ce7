/*
 * Lists the apps installed on the TV: loadData reads the device IP from AudioVedioPicList, POSTs
 * to port 7766 at getappinfo, and parses the reply as a JSON array into list, which AppAdapter
 * shows. A failed request or a missing IP leaves the refresh text visible, and tapping it calls
 * loadData again, while a success hides it. When no IP is known, the first attempt stays silent
 * and every later one opens a device search dialog, counted by showdig.
 */
package com.dralenia.tvclient.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.BaseFragment;
import com.dralenia.tvclient.push.AudioVedioPicList;
import com.dralenia.tvclient.ui.adapter.AppAdapter;
import com.dralenia.tvclient.ui.dialog.SearchDeviceDialog;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.HttpUtils;
import com.dralenia.tvsdk.exception.HttpException;
import com.dralenia.tvsdk.http.ResponseInfo;
import com.dralenia.tvsdk.http.callback.RequestCallBack;
import com.dralenia.tvsdk.http.client.HttpRequest;
import com.dralenia.tvsdk.utils.StringUtil;

import java.net.Socket;

/**
 * 获取TV端应用列表
 */
public class AllapplicationFrg extends BaseFragment implements View.OnClickListener {
    private final String tag = AllapplicationFrg.class.getSimpleName();
    private ListView listv;
    private View view;
    private static Socket client;
    private String applist;
    private Context ctx;
    private JSONArray list;
    private TextView tvRefersh;
    private AppAdapter aa;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_all_apps, null);
        }
        // Detaches an earlier view from its old parent; the view returned below is always freshly
        // inflated.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        view = inflater.inflate(R.layout.fragment_all_apps, null);
        // The application context is kept for the toast shown from the response callback.
        ctx = getActivity().getApplicationContext();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tvRefersh = (TextView) view.findViewById(R.id.allfragment_tvRefersh);
        tvRefersh.setOnClickListener(this);
        listv = (ListView) view.findViewById(R.id.listv);
        // The adapter holds this array, so onSuccess clears and refills it in place and then
        // notifies the adapter.
        list = new JSONArray();
        aa = new AppAdapter(getActivity(), list);
        listv.setAdapter(aa);
        loadData();
    }

    private void loadData() {
        showProgressDialog();
        try {
            String ip = AudioVedioPicList.getip();

            // A null IP means no device is known yet.
            if (ip != null) {
                String url = "http://" + ip + ":7766/getappinfo";
                Log.d(tag, url);
                HttpUtils hu = new HttpUtils();

                hu.send(HttpRequest.HttpMethod.POST, url, null, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        applist = responseInfo.result;
                        list.clear();
                        // An empty reply shows a toast saying the TV has no apps and leaves the
                        // list empty.
                        if (StringUtil.isNotEmpty(applist)) {
                            // The reply must parse as a JSON array, because of the cast.
                            JSONArray beans = (JSONArray) JSON.parse(applist);
                            list.addAll(beans);
                            aa.notifyDataSetChanged();
                        } else {
                            Tool.showToast(ctx, "TV端没有下载应用");
                        }
                        removeProgressDialog();
                        tvRefersh.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        removeProgressDialog();
                        tvRefersh.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // 第一次没有设备时不弹出搜索设备对话框
                if (showdig == 0) {
                    // Only the first missing-IP attempt increments the counter; every later one
                    // shows the dialog.
                    showdig++;
                } else {
                    SearchDeviceDialog sdd = new SearchDeviceDialog(getActivity());
                    sdd.showWindow();
                }
                removeProgressDialog();
                tvRefersh.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    int showdig = 0;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    Toast.makeText(getActivity(), "请先连接设备", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.allfragment_tvRefersh:
                loadData();
                break;

            default:
                break;
        }
    }


}
