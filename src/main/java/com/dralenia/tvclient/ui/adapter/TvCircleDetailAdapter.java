/*
 * Builds a timeline in which each row shows a time label with one child view per PicsBean of that
 * time slot below it. The children come from calling a PicsDetailsAdapter's getView directly and
 * are added to a LinearLayout, so they are not recycled.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.beans.CirclePicsBean;
import com.dralenia.tvclient.beans.ImageBean;
import com.dralenia.tvclient.beans.PicsBean;

import java.util.List;

/**
 * 电视圈时间线：每行一个时间段，下面是该时间段里每个用户推送的图片（PicsDetailsAdapter 的行）
 */
public class TvCircleDetailAdapter extends BaseAdapter {
	private Context ctx;
	private List<CirclePicsBean> beans;

	public TvCircleDetailAdapter(Context ctx, List<CirclePicsBean> beans) {
		this.ctx = ctx;
		this.beans = beans;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(ctx, R.layout.item_tv_circle_detail, null);
		}
		CirclePicsBean bean = beans.get(position);
		((TextView) convertView.findViewById(R.id.tv_circle_detail_time)).setText(bean.time);
		LinearLayout users = (LinearLayout) convertView.findViewById(R.id.tv_circle_detail_users);
		// Clearing first is required because a recycled row still holds the previous slot's
		// children; without it, views would pile up.
		users.removeAllViews();
		if (bean.groups != null) {
			for (PicsBean pics : bean.groups) {
				// 九宫格和缩略图显示的是图片地址本身
				for (ImageBean img : pics.imgs) {
					// This writes into the beans themselves, so the change stays after the row
					// scrolls away.
					img.sudokuImgUrl = img.filekey;
				}
			}
			PicsDetailsAdapter detailsAdapter = new PicsDetailsAdapter(ctx, bean.groups);
			for (int i = 0; i < detailsAdapter.getCount(); i++) {
				// Passing null as convertView makes the child adapter build a fresh view each
				// time.
				users.addView(detailsAdapter.getView(i, null, users));
			}
		}
		return convertView;
	}
}
