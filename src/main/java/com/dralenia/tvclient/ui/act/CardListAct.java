/*
 * Shows the purchasable service cards in two lists: an ordinary list for types 0 and 1 and an
 * enterprise list for types 2 and 3. onCreate sends a single request, whose reply is a JSON object
 * keyed by card type with an int for each key. Those entries are sorted into cardTypeList1 and
 * cardTypeList2, and dataChanged then binds or refreshes the adapters. Tapping a row opens
 * BuyCardDetailActivity with that row's card flag as the "cardtype" extra.
 */
package com.dralenia.tvclient.ui.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.beans.ServiceCardBean;
import com.dralenia.tvclient.constants.HttpApi;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.adapter.ServiceCardAdapter;
import com.dralenia.tvclient.utils.ListViewUtils;
import com.dralenia.tvsdk.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务卡 套餐列表界面
 */
public class CardListAct extends BaseActivity implements DialogInterface.OnCancelListener, AdapterView.OnItemClickListener {
    private ListView card_list_ordinary;
    private ListView card_list_enterprise;
    private RequestParams requestParams;
    /**
     * Ordinary cards, types 0 and 1, in the order their keys are read from the reply.
     */
    private List<ServiceCardBean> cardTypeList1 = new ArrayList<ServiceCardBean>();
    /**
     * Enterprise cards, with index 0 reserved for type 2 and type 3 appended after it.
     */
    private List<ServiceCardBean> cardTypeList2 = new ArrayList<ServiceCardBean>();
    private ServiceCardAdapter cardAdapter1, cardAdapter2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ui_card_list_layout);
        dealIntent();
        initViews();
        initListeners();
        getServiceCardList();
    }

    /**
     * The first call creates each adapter over its list object, so later calls only need
     * notifyDataSetChanged. Both list views are then passed to
     * ListViewUtils.setListViewHeightBasedOnChildren after every change.
     */
    private void dataChanged() {
        if (cardAdapter1 == null) {
            cardAdapter1 = new ServiceCardAdapter(this, cardTypeList1);
            card_list_ordinary.setAdapter(cardAdapter1);
        } else {
            cardAdapter1.notifyDataSetChanged();
        }
        if (cardAdapter2 == null) {
            cardAdapter2 = new ServiceCardAdapter(this, cardTypeList2);
            card_list_enterprise.setAdapter(cardAdapter2);
        } else {
            cardAdapter2.notifyDataSetChanged();
        }
        ListViewUtils.setListViewHeightBasedOnChildren(card_list_ordinary);
        ListViewUtils.setListViewHeightBasedOnChildren(card_list_enterprise);
    }


    @Override
    protected void initViews() {
        super.initViews();
        iv_left_title.setVisibility(View.VISIBLE);
        tv_center_title.setText("购买");
        tv_center_title.setVisibility(View.VISIBLE);
        card_list_ordinary = (ListView) findViewById(R.id.card_list_ordinary);
        card_list_enterprise = (ListView) findViewById(R.id.card_list_enterprise);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void getServiceCardList() {
        requestParams = new RequestParams();
        requestParams.requestId = 1;
        // Sets requestId 1, the only id that onSuccess handles.
        requestData(requestParams, HttpApi.getUrl("cardController/getAllTypeOfCardsBuyTimes.do"));
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        tv_left_title_layout.setOnClickListener(this);
        card_list_ordinary.setOnItemClickListener(this);
        card_list_enterprise.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_left_title_layout://返回键
                finish();
                break;
        }
    }


    public void requestData(final RequestParams params, String url) {
        MyHttpRequest.sendPost(params, url, new ManagerCallBack<String>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String returnContent) {
                super.onSuccess(returnContent);
                // The dialog is removed on both paths, although this method does not show one
                // itself.
                removeProgressDialog();
                ResponseBean responseBean = JSON.parseObject(returnContent, ResponseBean.class);
                if (params.requestId == 1) {
                    try {
                        // Keys are card-type numbers, and a number other than 0 to 3 is skipped by
                        // the switch. For example, {"0":5,"2":3,"3":1} gives list 1 [0] and list 2
                        // [2, 3]; if no "2" key arrives, the empty bean added below stays as the
                        // first enterprise row.
                        JSONObject jObj = new JSONObject(responseBean.obj);
                        Iterator<String> i = jObj.keys();
                        // Placeholder so that card type 2 always sits first in the enterprise list
                        cardTypeList2.add(new ServiceCardBean());
                        while (i.hasNext()) {
                            String key = i.next();
                            ServiceCardBean scb;
                            switch (Integer.parseInt(key)) {
                                case 0:
                                    scb = new ServiceCardBean("0", jObj.getInt(key));
                                    cardTypeList1.add(scb);
                                    break;
                                case 1:
                                    scb = new ServiceCardBean("1", jObj.getInt(key));
                                    cardTypeList1.add(scb);
                                    break;
                                case 2:
                                    scb = new ServiceCardBean("2", jObj.getInt(key));
                                    // set replaces the placeholder rather than appending, so type
                                    // 2 keeps index 0 even when key "3" is read before it.
                                    cardTypeList2.set(0, scb);
                                    break;
                                case 3:
                                    scb = new ServiceCardBean("3", jObj.getInt(key));
                                    cardTypeList2.add(scb);
                                    break;
                            }
                        }
                        dataChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                removeProgressDialog();
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancelling a dialog shown by this screen also clears the progress dialog.
        removeProgressDialog();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id of the list that was tapped picks which list the position indexes. The card flag,
        // a string "0" to "3", becomes the extra that BuyCardDetailActivity parses to choose its
        // price and description.
        Intent intent = new Intent(this, BuyCardDetailActivity.class);
        switch (parent.getId()) {
            case R.id.card_list_ordinary:
                intent.putExtra("cardtype", cardTypeList1.get(position).getCardFlag());
                break;
            case R.id.card_list_enterprise:
                intent.putExtra("cardtype", cardTypeList2.get(position).getCardFlag());
                break;
        }
        startActivity(intent);
    }
}
