/*
 * Supplies one thumbnail cell for every ImageBean in the list and marks each cell by the bean's
 * isSelect flag. getView builds or reuses a holder and shows exactly one of select_bg and
 * mengban_tv per cell. It then loads sudokuImgUrl through the application's display helper.
 * Selection lives on the beans, so a caller changes isSelect and then refreshes the adapter to
 * redraw the cells.
 */
package com.dralenia.tvclient.ui.adapter;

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
import com.dralenia.tvclient.beans.ImageBean;

import java.util.List;

public class PicsThumbnailAdapter extends BaseAdapter {

	private Context ctx; // 上下文
	private List<ImageBean> picsPaths; // 图片的集合
	private LayoutInflater inflater; // 布局填充器

	/**
	 * 
	 * @Description: 缩略图：构造函数
	 * @param ctx
	 * @param picsPaths
	 */
	public PicsThumbnailAdapter(Context ctx, List<ImageBean> picsPaths) {
		this.ctx = ctx;
		this.picsPaths = picsPaths;
		this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// Unlike the nine-cell grid, every image in the list gets a thumbnail.
		return picsPaths.size();
	}

	public Object getItem(int position) {
		return picsPaths.get(position);
	}

	public long getItemId(int position) {
		// All items share id 0.
		return 0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ImageBean imageBean = picsPaths.get(position);
		ViewHolder holder = null;
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.act_ui_pic_thumbs_layout, null);
			holder = new ViewHolder();

			holder.item_layout = (FrameLayout) contentView.findViewById(R.id.item_layout);
			holder.pics_thumbs_img = (ImageView) contentView.findViewById(R.id.pics_thumbs_img);
			holder.select_bg = (ImageView) contentView.findViewById(R.id.select_bg);
			holder.mengban_tv = (TextView) contentView.findViewById(R.id.mengban_tv);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();

		}
		// Both branches set both views because a recycled cell may still carry the previous row's
		// visibility. A selected bean shows select_bg and hides mengban_tv, and an unselected one
		// does the reverse.
		if (picsPaths.get(position).isSelect) {
			holder.select_bg.setVisibility(View.VISIBLE);
			holder.mengban_tv.setVisibility(View.INVISIBLE);
		} else {
			holder.select_bg.setVisibility(View.INVISIBLE);
			holder.mengban_tv.setVisibility(View.VISIBLE);
		}
		// The image is reloaded on every bind, so a reused cell drops the old row's picture.
		TvClientApplication.mInstance.display(imageBean.sudokuImgUrl, holder.pics_thumbs_img,
				R.drawable.default_pic_photo, null);

		return contentView;
	}

	/**
	 * 
	 * @ClassName: ViewHolder
	 * @Description: 缩略图：ViewHolder类
	 */
	public static class ViewHolder {
		public FrameLayout item_layout;

		public ImageView pics_thumbs_img;
		public ImageView select_bg;
		public TextView mengban_tv;
	}
}
