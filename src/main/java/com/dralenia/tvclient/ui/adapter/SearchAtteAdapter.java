/*
 * Lists DeviceLong entries as rows that show each device's name, with each row's views cached in a
 * ViewHolder. setDatalist swaps in a new list and redraws.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.beans.DeviceLong;

import java.util.ArrayList;
import java.util.List;

public class SearchAtteAdapter extends BaseAdapter{
	 private List<DeviceLong> list = new ArrayList<DeviceLong>();
	 private Context ctx;
	 private LayoutInflater inflater;
	 
	/**
	 * The caller's list is kept by reference, so changes made to it later show after
	 * notifyDataSetChanged.
	 */
	public SearchAtteAdapter(Context ctx, List<DeviceLong> list){
		this.ctx = ctx;
		this.list = list;
        inflater = LayoutInflater.from(ctx);
	}
	public void setDatalist(List<DeviceLong> list){
		this.list = list;
		notifyDataSetChanged();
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
		return 0;
	}

	@Override
	public View getView(final int position, View currentView, ViewGroup parent) {
		ViewHolder holder;
		 // Inflation and view lookups run only for a new row. A recycled row reuses its tagged
		 // holder, and only the name is rebound.
		 if(currentView == null){
			 currentView = inflater.inflate(R.layout.item_popuwindow_attention, null);
			 holder = new ViewHolder();
			 holder.tvMsgnum = (TextView) currentView.findViewById(R.id.item_popuatte_tvMsgnum);
			 holder.tvName = (TextView) currentView.findViewById(R.id.item_popuatte_tvName);
			 currentView.setTag(holder);
			 
		 }else{
			 holder = (ViewHolder) currentView.getTag();
		 }
		holder.tvName.setText(list.get(position).getDevicename());
		return currentView;
	}
	static class ViewHolder{
		TextView tvName;
		TextView tvMsgnum;
	}

}
