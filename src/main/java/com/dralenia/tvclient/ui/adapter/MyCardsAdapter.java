/*
 * Fills a three-part card screen from one list. Element 0 shows the service card header: card
 * number, validity, remaining uses, a warranty label and a top-up button. Element 1 only turns on
 * a history heading, and each later element shows one order's id and date. All rows use one
 * layout, and getView picks the section by position by setting the visibility of three
 * sub-layouts, so orders begin at index 2.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.beans.ServiceCardHisBean;
import com.dralenia.tvclient.ui.act.CardInstructionsActivity;
import com.dralenia.tvclient.ui.act.TopUpActivity;
import com.dralenia.tvsdk.utils.StringUtil;

import java.util.List;

public class MyCardsAdapter extends BaseAdapter {
	private final String tag = MyCardsAdapter.class.getSimpleName();
	private Context ctx;
	private LayoutInflater inflater;
	private List<ServiceCardHisBean> consums;

	public MyCardsAdapter(Context ctx, List<ServiceCardHisBean> consums) {
		this.ctx = ctx;
		this.consums = consums;
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return consums.size();
	}

	@Override
	public Object getItem(int position) {
		return consums.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = inflater.inflate(R.layout.my_cards_item_layout, null);
			holder.head_view_layout = (LinearLayout) contentView
					.findViewById(R.id.head_view_layout);
			holder.order_detail_his_layout = (RelativeLayout) contentView
					.findViewById(R.id.order_detail_his_layout);
			holder.order_detail_layout = (RelativeLayout) contentView
					.findViewById(R.id.order_detail_layout);
			holder.order_id_tv = (TextView) contentView
					.findViewById(R.id.order_id_tv);
			holder.order_date_tv = (TextView) contentView
					.findViewById(R.id.order_date_tv);
			holder.card_num_tv = (TextView) contentView
					.findViewById(R.id.card_num_tv);
			holder.validity_date_tv = (TextView) contentView
					.findViewById(R.id.validity_date_tv);
			holder.left_count_tv = (TextView) contentView
					.findViewById(R.id.left_count_tv);
			holder.tvIntriduce = (TextView) contentView.findViewById(R.id.mycard_tvInstructions);
			holder.tvBao = (TextView) contentView.findViewById(R.id.item_card_tvBao);
			holder.charge_btn = (Button) contentView
					.findViewById(R.id.charge_btn);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		// The instructions link is wired on every row, whichever section is visible.
		holder.tvIntriduce.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ctx.startActivity(new Intent(ctx, CardInstructionsActivity.class));
			}
		});
		// Each branch sets all three sub-layouts, so a reused view from another section never
		// shows two sections at once.
		if (position == 0) {
			holder.head_view_layout.setVisibility(View.VISIBLE);
			holder.order_detail_his_layout.setVisibility(View.GONE);
			holder.order_detail_layout.setVisibility(View.GONE);
			if (consums.get(position).card != null) {
				if (StringUtil.isNotEmpty(consums.get(position).card.cardSer)) {
					String temp = "";
					// Splits cardSer into groups of four and rounds up for a shorter last group. A
					// 10-character number gives 10 / 4 = 2 with remainder 2, so 3 groups, shown as
					// NO.1234 5678 90 with a space after every group, the last one included.
					int length = consums.get(position).card.cardSer.length() / 4;
					if (consums.get(position).card.cardSer.length() % 4 != 0) {
						length++;
					}
					for (int i = 0; i < length; i++) {
						if (i != (length - 1)) {
							temp += consums.get(position).card.cardSer
									.substring(i * 4, i * 4 + 4)
									+ " ";
						} else {
							temp += consums.get(position).card.cardSer
									.substring(i * 4,
											consums.get(position).card.cardSer
													.length())
									+ " ";
						}
					}
					// The warranty label shows only for a cardCash of exactly 600 or 300, and it
					// is checked only when cardSer is non-empty. A cardCash of 600 with
					// warrantyExtensionNum 1 gets the first label; every other shown case gets the
					// second, including 600 with any other count.
					if ("600".equals(consums.get(position).card.cardCash) || "300".equals(consums.get(position).card.cardCash)) {
						holder.tvBao.setVisibility(View.VISIBLE);
						if ("600".equals(consums.get(position).card.cardCash) && 1 == consums.get(position).card.warrantyExtensionNum) {
							holder.tvBao.setText("全家延保");
						}
						else {
							holder.tvBao.setText("指定延保");
						}
					}
					else {
						holder.tvBao.setVisibility(View.GONE);
					}
					holder.card_num_tv.setText("NO." + temp);
				}
				// Keeps only the text of deadlineTime before its first space.
				if (StringUtil.isNotEmpty(consums.get(position).card.deadlineTime)) {
					holder.validity_date_tv.setText("有效期："
							+ consums.get(position).card.deadlineTime
									.split(" ")[0]);
				}
				if (StringUtil.isNotEmpty(consums.get(position).card.surplusNum)) {
					holder.left_count_tv.setText("剩余消费次数："
							+ consums.get(position).card.surplusNum);
				}
			}

			// Only the header row gets a top-up listener.
			holder.charge_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ctx.startActivity(new Intent(ctx, TopUpActivity.class));
				}
			});
		} else if (position == 1) {
			// Element 1 supplies no data; only its position matters.
			holder.head_view_layout.setVisibility(View.GONE);
			holder.order_detail_his_layout.setVisibility(View.VISIBLE);
			holder.order_detail_layout.setVisibility(View.GONE);
		} else {
			holder.head_view_layout.setVisibility(View.GONE);
			holder.order_detail_his_layout.setVisibility(View.GONE);
			holder.order_detail_layout.setVisibility(View.VISIBLE);
			// Order id and date are each written only when non-empty.
			if (StringUtil.isNotEmpty(consums.get(position).orderId)) {
				holder.order_id_tv.setText(consums.get(position).orderId);
			}
			if (StringUtil.isNotEmpty(consums.get(position).consumptionDate)) {
				holder.order_date_tv
						.setText(consums.get(position).consumptionDate);
			}
		}
		return contentView;
	}

	public static class ViewHolder {
		public LinearLayout head_view_layout;
		public RelativeLayout order_detail_his_layout;
		public RelativeLayout order_detail_layout;
		// 充值订单号
		public TextView order_id_tv;
		// 下单日期
		public TextView order_date_tv;

		/*
		 * 服务卡数据：cardSer 卡号，deadlineTime 有效期，surplusNum 剩余消费次数
		 */
		// 卡号
		public TextView card_num_tv;
		// 有效期
		public TextView validity_date_tv;
		// 剩余消费次数
		public TextView left_count_tv;
		// 卡类型介绍
		public TextView tvIntriduce;
		//保修类型
		public TextView tvBao;
		// 充值按钮
		public Button charge_btn;
	}
}
