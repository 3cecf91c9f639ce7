/*
 * Shows the user's home devices as tiles, each with a type image, a brand image, a name and badges
 * for authenticated and protected devices, and turns the last position into an add tile. Images
 * load through the application's display helper, with a television image and an other-brand image
 * as fallbacks.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.beans.HomeDevicesBean;
import com.dralenia.tvsdk.utils.StringUtil;

import java.util.List;

public class MyHomeDevicesAdapter extends BaseAdapter {
	private final String tag = MyHomeDevicesAdapter.class.getSimpleName();
	private Context ctx;
	private LayoutInflater inflater;
	private List<HomeDevicesBean> devices;

	public MyHomeDevicesAdapter(Context ctx, List<HomeDevicesBean> devices) {
		this.ctx = ctx;
		this.devices = devices;
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The count is the list size, and getView uses the last index for the add tile, so a list
		// of n elements shows n-1 devices and one add tile; the last element's data is never
		// shown. An empty list shows no tiles, not even the add tile.
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.my_home_devices_item_layout,
					null);
			holder = new ViewHolder();
			holder.device_type_tv = (TextView) contentView
					.findViewById(R.id.device_type_tv);
			holder.device_layout = (LinearLayout) contentView
					.findViewById(R.id.device_layout);
			holder.device_type_img = (ImageView) contentView
					.findViewById(R.id.device_type_img);
			holder.device_type_brand_img = (ImageView) contentView
					.findViewById(R.id.device_type_brand_img);
			holder.device_ivBao = (ImageView) contentView.findViewById(R.id.device_ivBao);
			holder.device_ivRenzhen = (ImageView) contentView.findViewById(R.id.device_ivRenzhen);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		// Both badges are hidden and the brand image is made INVISIBLE, so it keeps its space. The
		// device branch below sets each of these views again, so a recycled add tile shows no
		// leftover state as a device.
		if (position == getCount() - 1) {
			holder.device_ivBao.setVisibility(View.GONE);
			holder.device_ivRenzhen.setVisibility(View.GONE);
			holder.device_type_img.setImageResource(R.drawable.tianjia_device);
			holder.device_type_tv.setText("添加");
			holder.device_type_brand_img.setVisibility(View.INVISIBLE);
		} else {
			// An isAuth of 0 hides the authenticated badge and any other value shows it; isProtect
			// below works the same way for the protected badge.
			if (devices.get(position).isAuth == 0) {
				holder.device_ivRenzhen.setVisibility(View.GONE);
			}
			else {
				holder.device_ivRenzhen.setVisibility(View.VISIBLE);
			}
			if (devices.get(position).isProtect == 0) {
				holder.device_ivBao.setVisibility(View.GONE);
			}
			else {
				holder.device_ivBao.setVisibility(View.VISIBLE);
			}
			// Restores the brand image that the add tile made INVISIBLE, for views recycled from
			// that tile.
			holder.device_type_brand_img.setVisibility(View.VISIBLE);
			holder.device_type_tv.setText(devices.get(position).elecname);
			// When breedurl is empty, the type image is set to R.drawable.dianshi, so a reused add
			// tile does not keep its add image.
			if (StringUtil.isNotEmpty(devices.get(position).breedurl)) {
				TvClientApplication.mInstance.display(
						devices.get(position).breedurl, holder.device_type_img,
						R.drawable.dianshi, null);
			} else {
				holder.device_type_img.setImageResource(R.drawable.dianshi);
			}
			// Follows the same pattern as the type image, with R.drawable.other as both
			// placeholder and fallback.
			if (StringUtil.isNotEmpty(devices.get(position).brandurl)) {
				TvClientApplication.getInstanse().display(
						devices.get(position).brandurl,
						holder.device_type_brand_img, R.drawable.other, null);
			} else {
				holder.device_type_brand_img.setImageResource(R.drawable.other);
			}
		}
		return contentView;
	}

	public static class ViewHolder {
		public TextView device_type_tv;
		public ImageView device_type_brand_img;
		public ImageView device_type_img;
		public LinearLayout device_layout;
		//是否已经保修
		public ImageView device_ivBao;
		//是否已经认证
		public ImageView device_ivRenzhen;
	}
}
