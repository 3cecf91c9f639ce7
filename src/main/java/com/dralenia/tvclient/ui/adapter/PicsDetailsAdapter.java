/*
 * Binds PicsBean entries to rows that show a user's avatar and name above a nested GridView of
 * that entry's images. The first ImageBean in bean.imgs supplies the avatar and the name, so each
 * entry needs at least one image. Each bind gives the grid a fresh PicsGrid2Adapter and a click
 * listener that opens PicsGallaryAct at the tapped image.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.beans.ImageBean;
import com.dralenia.tvclient.beans.PicsBean;
import com.dralenia.tvclient.ui.act.PicsGallaryAct;
import com.dralenia.tvsdk.imageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class PicsDetailsAdapter extends BaseAdapter {

	public Context ctx;
	public LayoutInflater inflater;
	private List<PicsBean> beans;
	private PicsGrid2Adapter grid2Adapter;

	public PicsDetailsAdapter(Context ctx, List<PicsBean> beans) {
		this.ctx = ctx;
		this.beans = beans;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		final PicsBean bean = this.beans.get(position);
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.act_ui_pic_detail_item_layout, null);
			holder = new ViewHolder();
			holder.user_head_img = (ImageView) contentView.findViewById(R.id.user_head_img);
			holder.user_name = (TextView) contentView.findViewById(R.id.user_name);
			holder.pics_layout1 = (GridView) contentView.findViewById(R.id.pics_layout1);
			// The scroll listener is attached only when a row is inflated, so recycled rows keep
			// it; it pauses image loading while the grid scrolls.
			holder.pics_layout1.setOnScrollListener(new PauseOnScrollListener(
					TvClientApplication.mInstance.imageLoader, true, true));
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		TvClientApplication.mInstance.display(bean.imgs.get(0).headimg,
				holder.user_head_img, R.drawable.default_head, null);
		holder.user_name.setText(bean.imgs.get(0).dearname);

		// A new grid adapter is built on every bind because a recycled row may still show another
		// entry's images.
		holder.pics_layout1.setAdapter(new PicsGrid2Adapter(ctx, bean.imgs));
		// 点击gridview里的item，进入图片详情界面
		holder.pics_layout1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

				// The tapped index goes under the key postion and the image list under imgsList,
				// so PicsGallaryAct must read the same keys. A null list is replaced by an empty
				// one before it is put into the intent.
				Intent intent = new Intent(ctx, PicsGallaryAct.class);
				// 点击的item位置
				intent.putExtra("postion", pos);
				// 传入图片列表数据
				intent.putExtra("imgsList", bean.imgs == null ? new ArrayList<ImageBean>() : bean.imgs);

				ctx.startActivity(intent);
			}
		});
		return contentView;
	}

	public static class ViewHolder {
		public ImageView user_head_img;
		public TextView user_name;
		public GridView pics_layout1;
	}
}
