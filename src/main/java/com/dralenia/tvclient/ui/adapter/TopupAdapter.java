/*
 * Shows top-up options as list rows, each with the price and desc strings of one TopupBeans entry.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.beans.TopupBeans;

import java.util.List;

/**
 * 充值项列表：价格和说明
 */
public class TopupAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<TopupBeans> list;

	public TopupAdapter(Context ctx, List<TopupBeans> list) {
		this.list = list;
		inflater = LayoutInflater.from(ctx);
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

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// Recycled rows are reused, and both text views are rewritten on every bind, so no old
		// values survive. The id lookups run on every call because no holder is kept.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.listview_item_topup, null);
		}
		((TextView) contentView.findViewById(R.id.item_topup_tvPrice)).setText(list.get(position).price);
		((TextView) contentView.findViewById(R.id.item_topup_tvDesc)).setText(list.get(position).desc);
		return contentView;
	}
}
