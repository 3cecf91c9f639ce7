/*
 * Feeds at most nine ImageBean thumbnails into a grid, loading each cell's sudokuImgUrl into an
 * ImageView that is reused through a ViewHolder.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.beans.ImageBean;

import java.util.List;

public class PicsGrid1Adapter extends BaseAdapter {
	Context ctx;
	LayoutInflater inflater;
	private List<ImageBean> imgs;

	public PicsGrid1Adapter(Context ctx, List<ImageBean> imgs) {
		super();
		this.ctx = ctx;
		this.imgs = imgs;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Caps the count at nine: 12 images give 9 cells and 4 images give 4, so images past the
		// ninth are never shown.
		return imgs.size() <= 9 ? imgs.size() : 9;
	}

	@Override
	public Object getItem(int position) {
		// Not capped, but the grid only asks for positions below getCount, so the index stays
		// under nine.
		return imgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every cell reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		final ImageBean ib = imgs.get(position);
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.pics_grid1_layout, null);
			holder = new ViewHolder();
			holder.pics_img = (ImageView) contentView.findViewById(R.id.pics_img);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}

		TvClientApplication.mInstance.display(ib.sudokuImgUrl, holder.pics_img, R.drawable.default_head, null);

		return contentView;
	}

	static class ViewHolder {
		ImageView pics_img;
	}
}
