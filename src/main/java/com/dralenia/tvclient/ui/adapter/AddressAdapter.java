/*
 * Shows one address string per list row, read from the address field of each MyAddressBean in the
 * given list, and reuses row views through a holder stored in the view tag.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.beans.MyAddressBean;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
	private final String tag = AddressAdapter.class.getSimpleName();

	private Context ctx;
	private List<MyAddressBean> addresses;
	private LayoutInflater inflater;

	public AddressAdapter(Context ctx, List<MyAddressBean> addresses) {
		this.ctx = ctx;
		this.addresses = addresses;
		this.inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int arg0) {
		return addresses.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int pos, View v, ViewGroup arg2) {
		ViewHolder holder;
		if (v == null) {
			v = inflater.inflate(R.layout.address_item_layout, null);
			holder = new ViewHolder();
			holder.address = (TextView) v.findViewById(R.id.address);
			v.setTag(holder);
		} else
			holder = (ViewHolder) v.getTag();
		// This runs for new and recycled rows alike, so a reused row always shows the current
		// position's address.
		holder.address.setText(addresses.get(pos).address);
		return v;
	}

	public static class ViewHolder {
		public TextView address;
	}
}
