/*
 * Shows a fixed price list for top-ups in a ListView. initViews sets the title "充值" (Top up) and
 * builds the four TopupBeans entries in initData. dataChanged then attaches a TopupAdapter on the
 * first call and only refreshes it on later calls. The left title button closes the screen.
 */
package com.dralenia.tvclient.ui.act;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.TopupBeans;
import com.dralenia.tvclient.ui.adapter.TopupAdapter;
import com.dralenia.tvsdk.DbUtils;

import java.util.ArrayList;
import java.util.List;

public class TopUpActivity extends BaseActivity {
	private TopupAdapter topupAdapter;
	private List<TopupBeans> list;
	private ListView listv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topup);
		initViews();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		tv_center_title.setText("充值");
		listv = (ListView) findViewById(R.id.topup_listv);
		DbUtils.create(this);
		initData();
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		iv_left_title.setOnClickListener(this);
	}
	
	/**
	 * Entries are hard-coded; each one passes a display price, a description and a plain amount
	 * string such as "360".
	 */
	private void initData(){
		list = new ArrayList<TopupBeans>();
		list.add(new TopupBeans("￥360/万", "家电价格在10000以上，价格每增加10000", "360"));
		list.add(new TopupBeans("￥360/年", "延长延保年限", "360"));
		list.add(new TopupBeans("￥360/件", "增加延保家电数量", "360"));
		list.add(new TopupBeans("￥100/年", "购买日期超过5年，每超过一年", "100"));
		dataChanged();
	}
	
	/**
	 * The first call creates the adapter and attaches it to listv; later calls only notify, so
	 * list must stay the same instance the adapter was built with.
	 */
	private void dataChanged(){
		if(topupAdapter == null){
			topupAdapter = new TopupAdapter(this, list);
			listv.setAdapter(topupAdapter);
		}else{
			topupAdapter.notifyDataSetChanged();
		}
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


}
