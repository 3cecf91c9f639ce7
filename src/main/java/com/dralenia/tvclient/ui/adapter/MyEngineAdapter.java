/*
 * Shows engineers as rows with name, phone, skill and head image, plus a call button that opens a
 * CallDialog for that engineer's phone number. The head image is loaded through the application's
 * display helper, with a default picture as the fallback.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.beans.MyEngineInfo;
import com.dralenia.tvclient.ui.dialog.CallDialog;

import java.util.List;

/**
 * 我的工程师页面适配器
 */
public class MyEngineAdapter extends BaseAdapter {

	private Context context;
	private List<MyEngineInfo> alist;

	public MyEngineAdapter(Context context, List<MyEngineInfo> alist) {
		this.context = context;
		this.alist = alist;
	}

	@Override
	public int getCount() {
		return alist.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null for every position, so callers cannot get an engineer through this method
		// and read alist instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.listview_item_engine, null);
			holder.engine_name = (TextView) convertView.findViewById(R.id.engine_name);
			holder.engine_tel = (TextView) convertView.findViewById(R.id.engine_tel);
			holder.engine_interest = (TextView) convertView.findViewById(R.id.engine_interest);
			holder.engine_photo = (ImageView) convertView.findViewById(R.id.engine_photo);
			holder.engine_call = (TextView) convertView.findViewById(R.id.engine_call_bt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.engine_name.setText(alist.get(position).getName());
		holder.engine_tel.setText("电话：  "+alist.get(position).getPhone());
		holder.engine_interest.setText("擅长：  "+alist.get(position).getSkill());
		// Loads the headimg url into the photo view with R.drawable.default_head as the
		// placeholder; the last argument is passed as null.
		TvClientApplication.mInstance.display(alist.get(position).getHeadimg(), holder.engine_photo, 
				R.drawable.default_head, null);
		// The phone is captured on each bind, so a recycled row's button calls the engineer shown
		// in it at that moment.
		final String number = alist.get(position).getPhone();
		holder.engine_call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final  CallDialog dialog=new CallDialog(context, number);
				// Both listener setters take no arguments, so the dialog wires its own cancel and
				// call buttons before it is shown.
				dialog.setCallCancelListener();
				dialog.setOnCallListener();
				dialog.show();
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView engine_name;// 名称
		TextView engine_tel;// 电话
		TextView engine_interest;// 擅长
		ImageView engine_photo;// 头像
		TextView engine_call;
	}

}
