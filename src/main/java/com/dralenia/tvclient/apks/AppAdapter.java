/*
 * Fills a list view with one row per AppInfo entry, showing its icon and name and a button that
 * launches that app. The constructor takes the list and gets a layout inflater. getView inflates a
 * row only when no recycled view is given, caches the row's child views in a ViewHolder kept as
 * the view tag, and rebinds them on every call, so a recycled row shows the item at its current
 * position.
 */
package com.dralenia.tvclient.apks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.tvclient.R;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends BaseAdapter {
	Context ctx;
	List<AppInfo> list = new ArrayList<AppInfo>();
	LayoutInflater inflater;

	public AppAdapter(Context ctx, List<AppInfo> list) {
		this.ctx = ctx;
		this.list = list;
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.layout_listv_main, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) contentView
					.findViewById(R.id.layout_listv_main_iv);
			holder.btn = (Button) contentView
					.findViewById(R.id.layout_listv_main_btn);
			holder.tv = (TextView) contentView
					.findViewById(R.id.layout_listv_main_tvname);
			// Storing the holder as the tag lets recycled rows skip the findViewById lookups in
			// the else branch.
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		holder.iv.setBackgroundDrawable(list.get(position).getAppIcon());
		holder.tv.setText(list.get(position).getAppName());
		// A new listener is set on each bind, replacing the one left from the row's earlier
		// position; the launch intent is looked up only when the button is clicked.
		holder.btn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = ctx.getPackageManager()
						.getLaunchIntentForPackage(
								list.get(position).getAppackageName());
				// getLaunchIntentForPackage returns null when the package has no launchable
				// activity, and then the click does nothing.
				if (intent != null) {
					ctx.startActivity(intent);
				}
			}
		});
		return contentView;
	}

	/**
	 * Caches one row's three child views; a row gets its holder once, when it is first inflated.
	 */
	static class ViewHolder {
		ImageView iv;
		TextView tv;
		Button btn;
	}

}
