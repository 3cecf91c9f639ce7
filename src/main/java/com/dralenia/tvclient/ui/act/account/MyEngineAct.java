/*
 * Screen listing the engineers related to the current user. onCreate builds the views and then
 * calls requestData, which posts the user id to personController/getRelationEngineers.do. On
 * success, the obj field of the JSON reply is parsed into MyEngineInfo items added to listdata,
 * and dataChanged binds or refreshes the MyEngineAdapter that shows them.
 */
package com.dralenia.tvclient.ui.act.account;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.MyEngineInfo;
import com.dralenia.tvclient.constants.HttpApi;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.adapter.MyEngineAdapter;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyEngineAct extends BaseActivity implements DialogInterface.OnCancelListener {

    private Context ctx;
    private ListView list_engineInfo;
    /**
     * Replaced with a new empty list on each requestData call; the adapter is built from it on the
     * first dataChanged.
     */
    private List<MyEngineInfo> listdata;
    private MyEngineAdapter adapter;
    private EditText nameOrNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_engine);

        // initView sets ctx, which the request callbacks and dataChanged use, so it must run
        // before requestData.
        initViews();
        initView();
        requestData();
    }

    private void initView() {
        ctx = this;
        tv_center_title.setText("我的工程师");
        list_engineInfo = (ListView) findViewById(R.id.list_engineInfo);
        nameOrNumber = (EditText) findViewById(R.id.engine_name_number);
        tv_left_title_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    private void requestData() {
        listdata = new ArrayList<MyEngineInfo>();
        RequestParams params = new RequestParams();
        // The user id is sent as a plain body parameter rather than wrapped in a JSON param field.
        params.addBodyParameter("userId", TvClientApplication.getInstanse().getUserId_2());
        MyHttpRequest.sendPost(params, HttpApi.getUrl("personController/getRelationEngineers.do"),
                new ManagerCallBack<String>() {
                    @Override
                    public void onSuccess(String returnContent) {
                        super.onSuccess(returnContent);
                        Log.d("MyEngineAct" , returnContent);
                        try {
                            // If the reply is not JSON or lacks obj, the JSONException is caught
                            // and nothing is added.
                            JSONObject jobj = new JSONObject(returnContent);
                            if (jobj != null) {
                                // Fastjson parses the array text under obj into MyEngineInfo
                                // objects; an empty array adds nothing.
                                listdata.addAll(JSON.parseArray(jobj.getString("obj"), MyEngineInfo.class));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even after a parse error, so the list is still bound and shows
                        // whatever listdata holds, possibly nothing.
                        dataChanged();
                    }

                    @Override
                    public void onFailure(String msg) {
                        super.onFailure(msg);
                        // On failure only a toast is shown; dataChanged is not called, so no
                        // adapter is set.
                        Tool.showToast(ctx, msg);
                    }
                });
    }

    public void dataChanged() {
        // The first call creates the adapter over listdata and attaches it to the list; later
        // calls only notify it.
        if (adapter == null) {
            adapter = new MyEngineAdapter(ctx, listdata);
            list_engineInfo.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
