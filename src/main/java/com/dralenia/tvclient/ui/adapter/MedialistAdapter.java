/*
 * Lists media entries held as maps. When a row's icon is tapped, it pushes that entry's url to the
 * device held by AudioVedioPicList, or opens the device search dialog when no device is held. Each
 * map must carry non-null url, artist and title values, because getView calls toString on them;
 * thumb is optional.
 */
package com.dralenia.tvclient.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.MyBaseAdapter;
import com.dralenia.tvclient.push.AudioVedioPicList;
import com.dralenia.tvclient.push.PushTodevice;
import com.dralenia.tvclient.ui.dialog.SearchDeviceDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cybergarage.upnp.Device;

public class MedialistAdapter extends MyBaseAdapter{
	
	Context ctx;

	/**
	 * The empty list from the initializer is replaced by the constructor argument, which the
	 * adapter keeps by reference.
	 */
	List<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
	LayoutInflater inflater;
	public MedialistAdapter(Context ctx, List<HashMap<String, Object>> list){
		
		this.ctx = ctx;
		this.list = list;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * The suppression covers View.setBackground, which needs API level 16.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View currentView, ViewGroup parent) {
		ViewHolder holder;
		if(currentView==null){
			holder = new ViewHolder();
			currentView = inflater.inflate(R.layout.medialist_list_item, null);
			holder.iv = (ImageView) currentView.findViewById(R.id.medialist_list_item_iv);
			holder.tv_artist = (TextView) currentView.findViewById(R.id.medialist_list_item_tvartist);
			holder.tv_name = (TextView) currentView.findViewById(R.id.medialist_list_item_tvname);
			holder.ivThumb = (ImageView) currentView.findViewById(R.id.medialistAda_ivThumb);
			currentView.setTag(holder);
		}
		else{
			holder = (ViewHolder) currentView.getTag();
			
		}
		// Read at bind time and captured by the click listener, so a tap pushes the url this row
		// held when it was last drawn.
		final String url = list.get(position).get("url").toString();
		holder.tv_artist.setText(list.get(position).get("artist").toString());
		// The thumbnail view is visible only when the map has a "thumb" entry. The value must
		// be a Bitmap, or the cast fails.
		if(list.get(position).containsKey("thumb")){
			Bitmap bit = (Bitmap) list.get(position).get("thumb");
			holder.ivThumb.setBackground(new BitmapDrawable(bit));
			holder.ivThumb.setVisibility(View.VISIBLE);
		}else{
			holder.ivThumb.setVisibility(View.GONE);
		}
		holder.tv_name.setText(list.get(position).get("title").toString());
		holder.iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A new PushTodevice is made for each tap, and play receives both the url and the
				// device.
				PushTodevice ptd = new PushTodevice();
				pushToDevice(url, ptd);
			}
			
			private void pushToDevice(String url, PushTodevice ptd) {
				Device device = AudioVedioPicList.getDevice();
				// With no device held, nothing is pushed on this tap; the search dialog opens
				// instead.
				if(device!=null){
					Log.d("MedialistAdapter", url);
					Toast.makeText(ctx, "推送中，请稍等。。。", Toast.LENGTH_LONG).show();
					ptd.play(url, device);
				}
				else{
					SearchDeviceDialog sdd = new SearchDeviceDialog(ctx);
					sdd.showWindow();
				}
			}
		});
		return currentView;
	}
	
	

	
	static class ViewHolder{
		TextView tv_artist, tv_name;
		ImageView iv, ivThumb;
	}
}
