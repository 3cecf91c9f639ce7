/*
 * Shows one order passed as the "orderbean" extra: id, info, address, phone, order time, a state
 * label and whether the visit fee was paid.
 */
package com.dralenia.tvclient.ui.act.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.OrderBean;

/**
 * 订单详情，订单从 extra orderbean 传入
 */
public class OrderDetailActivity extends BaseActivity {
	/**
	 * Indexed directly by orderState, so only values 0 to 3 have a label.
	 */
	private static final String[] STATES = { "待分配", "已分配", "已提交待付款", "已完成" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initViews();
		tv_left_title_layout.setOnClickListener(this);
		OrderBean ob = (OrderBean) getIntent().getSerializableExtra("orderbean");
		setText(R.id.orderdetail_tvOrderId, "订单号：" + ob.getOrderId());
		setText(R.id.orderdetail_tvInfo, ob.getOrderInfo());
		setText(R.id.orderdetail_tvAddress, "地址：" + ob.getHomeAddress());
		setText(R.id.orderdetail_tvPhone, "电话：" + ob.getPhone());
		setText(R.id.orderdetail_tvTime, "下单时间：" + ob.getOrderTime());
		int state = ob.getOrderState();
		// Out-of-range states, e.g. -1 or 4, show an empty label instead of throwing.
		setText(R.id.orderdetail_tvState, state >= 0 && state < STATES.length ? STATES[state] : "");
		// Counts as paid when isUseCardPay is 1, or when it is 0 and cardServiceFeeIsPay is 2. For
		// example, 0 with a fee flag of 1 shows unpaid, and any other isUseCardPay value also
		// shows unpaid.
		boolean paid = ob.getIsUseCardPay() == 1 || (ob.getIsUseCardPay() == 0 && ob.getCardServiceFeeIsPay() == 2);
		setText(R.id.orderdetail_tvPayWay, paid ? "已支付上门费" : "未支付上门费");
	}

	@Override
	protected void initViews() {
		super.initViews();
		tv_center_title.setText("订单详情");
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tv_left_title_layout) {
			finish();
		}
	}
}
