/*
 * Feeds a grid with one avatar per friend, loaded from the friend's headimg through the
 * application's display call with default_head as the placeholder. TvCircleAdapter gives each
 * group row its own instance.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.beans.FriendInfoBean;

import java.util.List;

/**
 * 群成员头像九宫格
 */
public class PhotosAdapter extends BaseAdapter {
	private Context ctx;
	private List<FriendInfoBean> friends;

	public PhotosAdapter(Context ctx, List<FriendInfoBean> friends) {
		this.ctx = ctx;
		this.friends = friends;
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated without a parent, so layout params on the root of item_photo are
		// dropped. A recycled row is reused as it is and only its image is reloaded.
		if (convertView == null) {
			convertView = View.inflate(ctx, R.layout.item_photo, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.item_photo_iv);
		TvClientApplication.mInstance.display(friends.get(position).headimg, iv, R.drawable.default_head, null);
		return convertView;
	}
}
