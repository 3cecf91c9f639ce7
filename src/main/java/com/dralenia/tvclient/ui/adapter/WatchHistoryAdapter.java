/*
 * Fills a list of recently watched videos, one row per VideoRecent, showing a picture, a title and
 * the last play time. The list comes in through the constructor or through setDatelist, which also
 * tells attached views to refresh. getView inflates a row once, caches its three views in a
 * ViewHolder tag and rebinds them each time the row is reused.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.MyBaseAdapter;
import com.dralenia.tvclient.beans.VideoRecent;
import com.dralenia.tvsdk.imageloader.core.assist.FailReason;
import com.dralenia.tvsdk.imageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class WatchHistoryAdapter extends MyBaseAdapter {
	private Context ctx;
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this initial empty list with its argument, so it must be given a
	 * non-null list, since getCount calls size on it.
	 */
	private List<VideoRecent> listdata=new ArrayList<VideoRecent>();
	public WatchHistoryAdapter(Context ctx,List<VideoRecent> listdata){
		this.ctx=ctx;
		this.listdata=listdata;
		inflater = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public void setDatelist(List<VideoRecent> listdata){
		this.listdata=listdata;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int arg0) {
		return listdata.get(arg0);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View currentView, ViewGroup parent) {
		ViewHolder holder;
		if (currentView == null) {
			currentView = inflater.inflate(R.layout.listview_item_watchhistory, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) currentView.findViewById(R.id.iv);
			holder.tvTime = (TextView) currentView.findViewById(R.id.tvTime);
			holder.tvTitle=(TextView)currentView.findViewById(R.id.tvTitlename);
			currentView.setTag(holder);
		} else {
			holder = (ViewHolder) currentView.getTag();
		}
		// A null entry is skipped, so the row keeps whatever the inflated or reused view already
		// held.
		VideoRecent vr=listdata.get(position);
		if(vr!=null){
			// The picture is loaded through the application's shared display call, with a listener
			// whose four callbacks do nothing.
			TvClientApplication.mInstance.display(
					vr.getImg(),
					holder.iv, R.drawable.default_pic_photo, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
			// A new formatter is built on each bind, and the time is shown after a fixed label as
			// year-month-day and 24-hour hour:minute:second.
			holder.tvTime.setText("最后一次播放时间："+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(vr.getLastPalyDate()));
			holder.tvTitle.setText(vr.getTitle());
		}
		return currentView;
	}

	static class ViewHolder {
		ImageView iv;
		TextView tvTime;
		TextView tvTitle;
	}
};
