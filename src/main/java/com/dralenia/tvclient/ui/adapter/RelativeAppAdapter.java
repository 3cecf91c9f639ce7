/*
 * Lists related apps, each row showing an icon loaded from softicon and the name softname. It uses
 * the view-holder pattern: the views are looked up once when a row is inflated, kept in a
 * ViewHolder stored as the row's tag, and reused when the list recycles the row.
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
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.beans.RelativeAppBean;

import java.util.ArrayList;

/**
 * 应用详情页的相关应用：图标和名称
 */
public class RelativeAppAdapter extends BaseAdapter {
	private ArrayList<RelativeAppBean> beans;
	private LayoutInflater inflater;

	public RelativeAppAdapter(Context ctx, ArrayList<RelativeAppBean> beans) {
		this.beans = beans;
		this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row pays for findViewById. A recycled row's tag must be the ViewHolder set
		// here, so nothing else may overwrite the row tag.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.relative_app_item_layout, null);
			holder = new ViewHolder();
			holder.relative_app_img = (ImageView) contentView.findViewById(R.id.relative_app_img);
			holder.relative_app_name = (TextView) contentView.findViewById(R.id.relative_app_name);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		RelativeAppBean bean = beans.get(position);
		holder.relative_app_name.setText(bean.softname);
		// The image is requested on every bind, with default_pic_photo passed as the placeholder.
		TvClientApplication.mInstance.display(bean.softicon, holder.relative_app_img, R.drawable.default_pic_photo, null);
		return contentView;
	}

	/**
	 * Holds the two views of one row. It is static, so it keeps no reference to the adapter.
	 */
	static class ViewHolder {
		ImageView relative_app_img;
		TextView relative_app_name;
	}
}
