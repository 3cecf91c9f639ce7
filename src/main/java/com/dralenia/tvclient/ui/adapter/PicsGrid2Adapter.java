/*
 * Shows up to nine images from a list of ImageBean in a grid, loading each bean's sudokuImgUrl
 * into a recycled cell. getCount caps the visible items at nine. getView reuses a cached holder
 * per cell and passes the URL, the target ImageView and a placeholder drawable to the
 * application's display helper.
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

/**
 * 
 * @ClassName: PicsGrid2Adapter
 * @Description: 作品详情  图片展示  九宫格 展示
 */
public class PicsGrid2Adapter extends BaseAdapter {

	Context ctx;
	public List<ImageBean> imgs;
	LayoutInflater inflater;

	public PicsGrid2Adapter(Context ctx, List<ImageBean> imgs) {
		this.ctx = ctx;
		this.imgs = imgs;
		this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// Caps the grid at nine cells: a list of 12 images shows 9, and a list of 4 shows 4.
		// Positions past 8 are never requested.
		return imgs.size() < 9 ? imgs.size() : 9;
	}

	public Object getItem(int position) {
		return imgs.get(position);
	}

	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell cells apart.
		return 0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ImageBean imageBean = imgs.get(position);
		ViewHolder holder = null;
		if (contentView == null) {
			// A null parent inflates the cell without layout params from the grid.
			contentView = inflater.inflate(R.layout.pics_grid2_layout, null);
			holder = new ViewHolder();

			holder.pics_img = (ImageView) contentView.findViewById(R.id.pics_img);

			// Storing the holder in the tag lets recycled cells skip findViewById on the next
			// bind.
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();

		}

		// The placeholder shows while the image loads, or if loading fails.
		TvClientApplication.mInstance.display(imageBean.sudokuImgUrl, holder.pics_img,
				R.drawable.default_pic_photo, null);

		return contentView;
	}

	static class ViewHolder {
		ImageView pics_img;
	}
}
