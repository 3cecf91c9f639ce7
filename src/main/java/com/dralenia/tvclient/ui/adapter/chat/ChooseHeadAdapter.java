/*
 * Fills a strip of selected-friend avatars from a list of image addresses. An empty entry shows
 * default_head directly; any other entry is loaded through the application's display call with the
 * same placeholder.
 */
package com.dralenia.tvclient.ui.adapter.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvsdk.utils.StringUtil;

import java.util.List;

/**
 * 已选好友的头像条；空字符串显示默认头像
 */
public class ChooseHeadAdapter extends BaseAdapter {
	private Context ctx;
	private List<String> heads;

	public ChooseHeadAdapter(Context ctx, List<String> heads) {
		this.ctx = ctx;
		this.heads = heads;
	}

	@Override
	public int getCount() {
		return heads.size();
	}

	@Override
	public Object getItem(int position) {
		return heads.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast relies on item_choose_head having an ImageView as its root. A recycled view is
		// reused as it is.
		ImageView iv = (ImageView) (convertView == null ? View.inflate(ctx, R.layout.item_choose_head, null) : convertView);
		// Empty entries skip the loader and set the default image at once, which also clears a
		// recycled avatar.
		if (StringUtil.isEmpty(heads.get(position))) {
			iv.setImageResource(R.drawable.default_head);
		} else {
			TvClientApplication.mInstance.display(heads.get(position), iv, R.drawable.default_head, null);
		}
		return iv;
	}
}
