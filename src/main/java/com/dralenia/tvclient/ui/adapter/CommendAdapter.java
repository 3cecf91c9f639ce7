/*
 * Fills a grid of recommendation categories, each cell showing a category name and a row of its
 * videos. A click on a video becomes an item click on the enclosing grid. The video travels in the
 * clicked view's tag under R.string.tag_video_commend, so the grid's item listener can read which
 * video was chosen.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.beans.VideoCommend;
import com.dralenia.tvclient.beans.middleClass;

import java.util.List;

/**
 * 推荐中部的分类：每格一个分类名和它的视频。点一个视频即点了这一格，视频放在格子视图的
 * R.string.tag_video_commend 标签里
 */
public class CommendAdapter extends BaseAdapter {
	private List<middleClass> list;
	private Context ctx;

	public CommendAdapter(List<middleClass> list, Context ctx) {
		this.list = list;
		this.ctx = ctx;
	}

	public void setData(List<middleClass> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid can exist before setData supplies data.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.commend_grid_item, parent, false);
		}
		middleClass mc = list.get(position);
		((TextView) convertView.findViewById(R.id.commend_item_tvName)).setText(mc.getName());
		LinearLayout llVideos = (LinearLayout) convertView.findViewById(R.id.commend_item_llVideos);
		// Recycled cells still hold the previous category's videos, so they are cleared before
		// refilling.
		llVideos.removeAllViews();
		if (mc.getList() != null) {
			for (VideoCommend vc : mc.getList()) {
				View cell = LayoutInflater.from(ctx).inflate(R.layout.commend_video_item, llVideos, false);
				TvClientApplication.mInstance.display(vc.getImg(), (ImageView) cell.findViewById(R.id.commend_video_iv),
						R.drawable.default_pic_photo, null);
				((TextView) cell.findViewById(R.id.commend_video_tvTitle)).setText(vc.getTitle());
				cell.setTag(R.string.tag_video_commend, vc);
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// parent must be an AdapterView for this forward. The position is found
						// from the clicked video view inside a grid cell, and the item listener
						// receives that video view, which carries the tag, not the cell.
						AdapterView<?> grid = (AdapterView<?>) parent;
						int pos = grid.getPositionForView(v);
						grid.performItemClick(v, pos, grid.getItemIdAtPosition(pos));
					}
				});
				llVideos.addView(cell);
			}
		}
		return convertView;
	}
}
