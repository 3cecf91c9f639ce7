/*
 * Lists DeviceLong entries as rows with a device name and a checkbox, and each row's check comes
 * from the entity's isChecked field.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.beans.DeviceLong;

import java.util.ArrayList;
import java.util.List;

public class ShareDevDigAdapter extends BaseAdapter{
	private Context ctx;
	private LayoutInflater inflater;
	private List<DeviceLong> list = new ArrayList<DeviceLong>();
	
	public ShareDevDigAdapter(Context ctx, List<DeviceLong> list){
		this.ctx = ctx;
		this.list = list;
		inflater= LayoutInflater.from(ctx);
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
	public View getView(int position, View currentView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and view lookups run only for a new row, and a recycled row reuses the holder
		// stored in its tag.
		if(currentView == null){
			currentView = inflater.inflate(R.layout.dialog_sharedevada, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) currentView.findViewById(R.id.sharedevada_tvName);
			holder.cb = (CheckBox) currentView.findViewById(R.id.sharedevada_cb);
			currentView.setTag(holder);
		}else{
			holder = (ViewHolder) currentView.getTag();
		}
		// The check is set from the model on every bind, because a recycled row's checkbox still
		// holds the previous row's state. No listener is attached here, so toggling the box does
		// not change isChecked through this adapter.
		holder.cb.setChecked(list.get(position).isChecked);
		holder.tvName.setText(list.get(position).getDevicename());
		return currentView;
		
	}
	
	 public static class ViewHolder{
		 public TextView tvName;
		 public CheckBox cb;
	 }
      
	
}
