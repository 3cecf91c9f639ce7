/*
 * Shows service cards in a list, choosing each row's image, service text, price and price colour
 * from the card's flag. getView parses getCardFlag() as an int and switches over four cases. The
 * purchase count is the only value taken from the bean, and the other texts are fixed literals per
 * case.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.beans.ServiceCardBean;

import java.util.List;

public class ServiceCardAdapter extends BaseAdapter {
	private Context ctx;
	private List<ServiceCardBean> cardBeans;
	private LayoutInflater inflater;

	public ServiceCardAdapter(Context ctx,List<ServiceCardBean> cardBeans) {
		this.ctx = ctx;
		this.cardBeans=cardBeans;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return cardBeans.size();
	}

	/**
	 * Returns the typed bean, so callers need no cast.
	 */
	@Override
	public ServiceCardBean getItem(int arg0) {
		return cardBeans.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}	

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		ViewHolder holder;
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.act_ui_service_card_list_item_layout, null);
			holder = new ViewHolder();
			holder.iv=(ImageView) contentView.findViewById(R.id.item_card_iv);
			holder.tvBuycount=(TextView) contentView.findViewById(R.id.item_card_buyCount);
			holder.tvPrice=(TextView) contentView.findViewById(R.id.item_card_tvPrice);
			holder.tvServiceCount=(TextView) contentView.findViewById(R.id.item_card_tvServiceCount);
			holder.yanbao_card_tv=(TextView) contentView.findViewById(R.id.yanbao_card_tv);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		ServiceCardBean scb=cardBeans.get(position);
		// A flag that is not a whole number throws NumberFormatException here. A number outside 0
		// to 3 matches no case, so none of the row's views are set for it.
		switch (Integer.parseInt(scb.getCardFlag())) {
		// Flags 0 and 1 use the red image and price colour and show yanbao_card_tv. Flags 2 and 3
		// use the yellow ones and hide it with GONE, which also removes its space.
		case 0:
			holder.tvBuycount.setText(scb.getPeopleCount()+"人买过");
			holder.tvServiceCount.setText("3次免费上门");
			holder.iv.setImageResource(R.drawable.fuwuka_hong);
			holder.yanbao_card_tv.setVisibility(View.VISIBLE);
			holder.tvPrice.setText("￥300");
			holder.tvPrice.setTextColor(ctx.getResources().getColor(R.color.cardlist_pricered));
			break;
		case 1:
			holder.tvBuycount.setText(scb.getPeopleCount()+"人买过");
			holder.tvServiceCount.setText("12次免费上门");
			holder.iv.setImageResource(R.drawable.fuwuka_hong);
			holder.yanbao_card_tv.setVisibility(View.VISIBLE);
			holder.tvPrice.setText("￥600");
			holder.tvPrice.setTextColor(ctx.getResources().getColor(R.color.cardlist_pricered));
			break;
		case 2:
			holder.tvBuycount.setText(scb.getPeopleCount()+"人买过");
			holder.tvServiceCount.setText("10次免费上门");
			holder.iv.setImageResource(R.drawable.fuwuka_huang);
			holder.yanbao_card_tv.setVisibility(View.GONE);
			holder.tvPrice.setText("￥960");
			holder.tvPrice.setTextColor(ctx.getResources().getColor(R.color.cardlist_priceyellow));
			break;
		case 3:
			holder.tvBuycount.setText(scb.getPeopleCount()+"人买过");
			holder.tvServiceCount.setText("20次免费上门");
			holder.iv.setImageResource(R.drawable.fuwuka_huang);
			holder.yanbao_card_tv.setVisibility(View.GONE);
			holder.tvPrice.setText("￥1680");
			holder.tvPrice.setTextColor(ctx.getResources().getColor(R.color.cardlist_priceyellow));
			break;
		}
		return contentView;
	}
	public static class ViewHolder {
		public ImageView iv;
		public TextView tvBuycount;
		public TextView tvServiceCount;
		public TextView tvPrice;
		public TextView yanbao_card_tv;
	}
	
}
