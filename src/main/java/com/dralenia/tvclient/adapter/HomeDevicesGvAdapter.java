/*
 * Binds each HomeDeviceBean to a grid cell built from the device_gv_item layout. Cells are
 * recycled: a view is inflated only when none is offered, and its child views are cached in a
 * ViewHolder stored as the view's tag. A reused view gets that holder back from the tag. Every
 * bound field sets both branches (image or default, visible or gone, text or empty), so nothing
 * from a recycled cell's previous device remains. The list is kept as given, and count, items and
 * ids all come from it.
 */
package com.dralenia.tvclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.bean.HomeDeviceBean;
import com.dralenia.tvsdk.utils.StringUtil;

import java.util.ArrayList;

public class HomeDevicesGvAdapter extends BaseAdapter {
	private ArrayList<HomeDeviceBean> deviceBeans;
	private Context mContext;

	private LayoutInflater inflater;

	public HomeDevicesGvAdapter(Context context,
			ArrayList<HomeDeviceBean> deviceBeans) {
		mContext = context;
		this.deviceBeans = deviceBeans;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return deviceBeans.size();
	}

	@Override
	public HomeDeviceBean getItem(int position) {
		return deviceBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay tied to a device if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent means the grid's layout parameters are not applied to
			// the layout's root.
			convertView = inflater.inflate(R.layout.device_gv_item, null);
			holder = new ViewHolder();
			holder.device_layout = (FrameLayout) convertView
					.findViewById(R.id.device_layout);
			holder.preserve_img = (ImageView) convertView
					.findViewById(R.id.preserve_img);
			holder.device_type = (ImageView) convertView
					.findViewById(R.id.device_type);
			holder.device_model = (ImageView) convertView
					.findViewById(R.id.device_model);
			holder.model_name = (TextView) convertView
					.findViewById(R.id.model_name);
			holder.serious_name = (TextView) convertView
					.findViewById(R.id.serious_name);
			holder.auth_img = (ImageView) convertView
					.findViewById(R.id.auth_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each image is requested only when its URL is non-empty; otherwise the default is shown.
		if (StringUtil.isNotEmpty(deviceBeans.get(position).breedurl)) {//设备类型
			TvClientApplication.getIns().display(
					deviceBeans.get(position).breedurl,
					holder.device_type, R.drawable.ui003_tv, null);
		} else {
			holder.device_type.setImageResource(R.drawable.ui003_tv);
		}
		if (StringUtil.isNotEmpty(deviceBeans.get(position).brandurl)) { //设备品牌  
			TvClientApplication.getIns().display(
					deviceBeans.get(position).brandurl,
					holder.device_model, R.drawable.ximenzi, null);
		} else {
			holder.device_model.setImageResource(R.drawable.ximenzi);
		}
		// Only the exact value "1" shows the auth badge.
		if ("1".equals(deviceBeans.get(position).isAuth)) {
			holder.auth_img.setVisibility(View.VISIBLE);
		} else {
			holder.auth_img.setVisibility(View.GONE);
		}
		if (StringUtil.isNotEmpty(deviceBeans.get(position).isProtect) && "1".equals(deviceBeans.get(position).isProtect)) {
			holder.preserve_img.setVisibility(View.VISIBLE);
		} else {
			holder.preserve_img.setVisibility(View.GONE);
		}
		if (StringUtil.isNotEmpty(deviceBeans.get(position).model)) {
			// Model and serial number get Chinese label prefixes, and an empty value clears the
			// text instead of leaving a bare label.
			holder.model_name.setText("型号： " + deviceBeans.get(position).model);
		} else {
			holder.model_name.setText("");
		}
		if (StringUtil.isNotEmpty(deviceBeans.get(position).serNum)) {
			holder.serious_name.setText("序列号： " + deviceBeans.get(position).serNum);
		} else {
			holder.serious_name.setText("");
		}

		// The outer layout is set visible on each bind, whatever state the view had before.
		holder.device_layout.setVisibility(View.VISIBLE);
		return convertView;
	}

	/**
	 * Holds the cell's child views, which are found once at inflation and reused on every later
	 * bind of the same view.
	 */
	public final class ViewHolder {
		public FrameLayout device_layout;
		public ImageView preserve_img; //保修
		public ImageView device_type; //设备类型
		public ImageView device_model; //设备品牌
		public TextView model_name; //设备型号
		public TextView serious_name; //序列号
		public ImageView auth_img; //认证
	}
}
