/*
 * Lists the service card of the address passed as selectAddressId, together with its consumption
 * records, and reloads them from the server each time the screen resumes. The title bar's right
 * button opens CardListAct to buy a card. consums is cleared and refilled in place, and the
 * adapter is notified afterwards.
 */
package com.dralenia.tvclient.ui.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.beans.ServiceCardHisBean;
import com.dralenia.tvclient.constants.HttpApi;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.adapter.MyCardsAdapter;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员卡：这个家庭地址的服务卡和它的消费记录；没有卡时去购买
 */
public class MyCardsAct extends BaseActivity implements DialogInterface.OnCancelListener {
	private ListView listv;
	private View tvEmpty;
	/**
	 * Passed to MyCardsAdapter in initViews and refilled in place by getCards.
	 */
	private List<ServiceCardHisBean> consums = new ArrayList<ServiceCardHisBean>();
	private MyCardsAdapter adapter;
	private String selectAddressId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_cards);
		selectAddressId = getIntent().getStringExtra("selectAddressId");
		initViews();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		tv_center_title.setText("会员卡");
		tv_right_title.setText("购买");
		listv = (ListView) findViewById(R.id.mycards_listv);
		tvEmpty = findViewById(R.id.mycards_tvEmpty);
		adapter = new MyCardsAdapter(this, consums);
		listv.setAdapter(adapter);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
		tv_right_title_layout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here also refreshes the list when the user returns from the purchase screen.
		getCards();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_left_title_layout:
			finish();
			break;
		case R.id.tv_right_title_layout:
			startActivity(new Intent(this, CardListAct.class));
			break;
		}
	}

	/** 服务器按时间返回：第一条是卡本身，后面是它的消费记录；第二行是记录的标题 */
	private void getCards() {
		showProgressDialog(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("addressId", selectAddressId);
		MyHttpRequest.sendPost(params, HttpApi.getUrl("cardController/getCardOfAddress.do"), new ManagerCallBack<String>() {
			@Override
			public void onSuccess(String returnContent) {
				super.onSuccess(returnContent);
				removeProgressDialog();
				// The response's obj field holds the JSON array of records.
				List<ServiceCardHisBean> beans = JSON.parseArray(
						JSON.parseObject(returnContent, ResponseBean.class).obj, ServiceCardHisBean.class);
				consums.clear();
				if (beans != null && !beans.isEmpty()) {
					consums.addAll(beans);
					// The placeholder goes in only when at least one record arrived, so an empty
					// answer leaves the list empty and shows the empty view. Records A and B
					// become A, placeholder, B.
					consums.add(1, new ServiceCardHisBean());
				}
				tvEmpty.setVisibility(consums.isEmpty() ? View.VISIBLE : View.GONE);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String msg) {
				super.onFailure(msg);
				removeProgressDialog();
				Tool.showToast(MyCardsAct.this, msg);
			}
		});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Only removes the dialog. The request is not cancelled, so its callback can still update
		// the list.
		removeProgressDialog();
	}
}
