/*
 * Shows one row per service type. Each row has a title, a line listing the currently checked tags,
 * and a tag list built from the bean's classify tags. Tapping a tag flips its checked flag on the
 * Tag object itself and calls notifyDataSetChanged, which rebinds the rows so the summary line
 * shows the new selection. Selection state lives only in the beans of the public tags list.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.beans.DevicesServiceBean;
import com.dralenia.tvclient.widget.tagview.Tag;
import com.dralenia.tvclient.widget.tagview.TagListView;
import com.dralenia.tvclient.widget.tagview.TagView;

import java.util.List;

/**
 * 电器服务项目的多选标签，每行一种服务类型（安装、维修……）
 */
public class TvFlowLayoutAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	public List<DevicesServiceBean> tags;

	public TvFlowLayoutAdapter(Context ctx, List<DevicesServiceBean> tags) {
		this.tags = tags;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.flow_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.tag_title_tv = (TextView) contentView.findViewById(R.id.tag_title_tv);
			viewHolder.selected_tags_tv = (TextView) contentView.findViewById(R.id.selected_tags_tv);
			viewHolder.tag_list = (TagListView) contentView.findViewById(R.id.tag_list);
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}
		DevicesServiceBean bean = tags.get(position);
		viewHolder.tag_title_tv.setText(bean.installtype + ":");
		// Example: classify tags A, B and C, with A and C checked, give the text "A C " with a
		// trailing space. With none checked the line is empty.
		StringBuilder selected = new StringBuilder();
		for (Tag t : bean.classify) {
			if (t.isChecked()) {
				selected.append(t.repair).append(" ");
			}
		}
		viewHolder.selected_tags_tv.setText(selected.toString());
		viewHolder.tag_list.setTags(bean.classify);
		// A new listener is set on every bind. It acts on the Tag handed to it rather than on the
		// position, so a recycled row always changes the right tag.
		viewHolder.tag_list.setOnTagClickListener(new TagListView.OnTagClickListener() {
			@Override
			public void onTagClick(TagView tagView, Tag tag) {
				tag.setChecked(!tag.isChecked());
				notifyDataSetChanged();
			}
		});
		return contentView;
	}

	static class ViewHolder {
		TextView tag_title_tv;
		TextView selected_tags_tv;
		TagListView tag_list;
	}
}
