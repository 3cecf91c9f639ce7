/*
 * Binds a list of OrderBean records to order rows, one row per element, and reuses inflated rows
 * through a ViewHolder kept in each row's tag. For each row, getView copies the order's info,
 * address, phone, id and shortened time into text views. It then derives a fee-payment label from
 * the two card-payment fields and a coloured state label from the order state. The caller's list
 * is held directly, not copied.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.MyBaseAdapter;
import com.dralenia.tvclient.beans.OrderBean;

import java.util.List;

public class MyOrderAdapter extends MyBaseAdapter {
	private Context ctx;
	private List<OrderBean> list;
	private LayoutInflater inflate;

	public MyOrderAdapter(Context ctx, List<OrderBean> list) {
		this.ctx = ctx;
		this.list = list;
		inflate = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row is inflated only when no recycled view is passed in. Because a recycled row still
	 * shows its last order, every label below is set again on each call.
	 */
	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		ViewHolder holder;

		if (converView == null) {
			holder = new ViewHolder();
			converView = inflate.inflate(R.layout.listview_item_myorder, null);

			holder.tvAddress = (TextView) converView
					.findViewById(R.id.item_order_tvAddress);
			holder.tvName = (TextView) converView
					.findViewById(R.id.item_myorder_tvName);
			holder.tvPhone = (TextView) converView
					.findViewById(R.id.item_myorder_tvPhone);
			holder.tvState = (TextView) converView
					.findViewById(R.id.item_myorder_tvState);
			holder.tvTime = (TextView) converView
					.findViewById(R.id.item_order_tvTime);
			holder.tvPayway = (TextView) converView
					.findViewById(R.id.item_myorder_tvPayWay);
			holder.tvOrderId = (TextView) converView
					.findViewById(R.id.item_order_tvOrderid);

			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}
		OrderBean ob = (OrderBean) getItem(position);
		// Prefixing an empty string turns each value, including null, into a String.
		holder.tvName.setText("" + ob.getOrderInfo());
		holder.tvAddress.setText("" + ob.getHomeAddress());
		holder.tvPhone.setText("" + ob.getPhone());
		holder.tvOrderId.setText("" + ob.getOrderId());
		// Drops the last three characters of the order time, so a 19-character value keeps its
		// first 16. A value shorter than three characters makes substring throw.
		holder.tvTime.setText(ob.getOrderTime().substring(0,
				ob.getOrderTime().length() - 3));
		
		/*** 订单状态 */
		int orderState = ob.getOrderState();
		/*** 是否使用卡支付上门费 */
		int isUseCardPay = ob.getIsUseCardPay();
		/** 卡支付上门服务费的状态 */
		int cardServiceFeeIsPay = ob.getCardServiceFeeIsPay();

		// The paid label, in the normal colour, is shown when isUseCardPay is 1, or when it is 0
		// and cardServiceFeeIsPay is 2. Any other combination shows the unpaid label in red. For
		// example, 0 with a fee status of 1 shows unpaid, and so does any isUseCardPay of 2.
		if (isUseCardPay == 1) {
			holder.tvPayway.setText("已支付上门费");
			holder.tvPayway.setTextColor(ctx.getResources().getColor(
					R.color.mainlayout_textcolor33));
		} else if (isUseCardPay == 0 && cardServiceFeeIsPay == 2) {
			holder.tvPayway.setText("已支付上门费");
			holder.tvPayway.setTextColor(ctx.getResources().getColor(
					R.color.mainlayout_textcolor33));
		} else {
			holder.tvPayway.setText("未支付上门费");
			holder.tvPayway.setTextColor(ctx.getResources().getColor(
					R.color.main_color_red));
		}

		// States 0 to 2 are drawn in red and state 3 in the normal colour. Any other value only
		// clears the text.
		switch (orderState) {
		case 0:
			holder.tvState.setTextColor(ctx.getResources().getColor(
					R.color.main_color_red));
			holder.tvState.setText("待分配");
			break;
		case 1:
			holder.tvState.setTextColor(ctx.getResources().getColor(
					R.color.main_color_red));
			holder.tvState.setText("已分配");
			break;
		case 2:
			holder.tvState.setTextColor(ctx.getResources().getColor(
					R.color.main_color_red));
			holder.tvState.setText("已提交待付款");
			break;
		case 3:
			holder.tvState.setTextColor(ctx.getResources().getColor(
					R.color.mainlayout_textcolor33));
			holder.tvState.setText("已完成");
			break;
		default:
			holder.tvState.setText("");
			break;
		}
		return converView;
	}

	static class ViewHolder {

		TextView tvPayway;
		TextView tvName;
		TextView tvOrderId;
		TextView tvPhone;
		TextView tvTime;
		TextView tvAddress;
		TextView tvState;
	}
}
