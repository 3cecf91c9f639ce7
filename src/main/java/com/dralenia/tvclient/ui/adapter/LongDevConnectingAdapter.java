/*
 * Shows the account's long-connection devices as a list and names each row. The row whose id
 * matches the device held by AudioVedioPicList gets a loading animation that turns into a success
 * icon after two seconds. Tapping a row's name opens an edit dialog. Confirming posts the new
 * name, the account id and the row's tag to the server, and on success the name is written into
 * that row's DeviceLong and the list is redrawn through setDevices. setPosConnected changes the
 * shared current device and redraws, so the marked row follows it.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.MyBaseAdapter;
import com.dralenia.tvclient.beans.DeviceLong;
import com.dralenia.tvclient.beans.longDeviceReturn;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.push.AudioVedioPicList;
import com.dralenia.tvclient.ui.dialog.DialogTextEdit;
import com.dralenia.tvclient.ui.dialog.MyProgressDialog;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LongDevConnectingAdapter extends MyBaseAdapter {
	public List<DeviceLong> listdata;
	private Context ctx;
	private LayoutInflater inflater;
	/**
	 * Made in the constructor and made again in the rename handler if null; it is shown while the
	 * rename request runs and cancelled in both callbacks.
	 */
	private MyProgressDialog myProgressDialog;
	public LongDevConnectingAdapter(Context ctx, List<DeviceLong> listdata) {
		this.ctx = ctx;
		this.listdata = listdata;
		this.inflater = LayoutInflater.from(ctx);
		myProgressDialog = new MyProgressDialog(ctx);
	}

	/**
	 * Holds the animation of the connected row bound most recently; the delayed task in getView
	 * stops whatever drawable this field holds when the task fires.
	 */
	private AnimationDrawable animationDrawable;
	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int position) {
		return listdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids cannot tell devices apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.connecting_device_list_item,
					null);
			holder = new ViewHolder();
			holder.device_name = (TextView) convertView
					.findViewById(R.id.device_name);
			holder.connect_state = (ImageView) convertView
					.findViewById(R.id.connect_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ViewHolder itemHolder = holder;
		// Matches by id string, not by object identity, so any DeviceLong with the same id as the
		// current device is marked.
		if (AudioVedioPicList.getDevicel() != null
				&& AudioVedioPicList.getDevicel().getId()
						.equals(listdata.get(position).getId())) {
			itemHolder.connect_state.setImageResource(R.drawable.loading);
			animationDrawable = (AnimationDrawable) itemHolder.connect_state.getDrawable();
			animationDrawable.start();
			// A Handler made here binds to the calling thread's looper, which is the UI thread
			// during getView, so the swap to the success icon runs there after 2000 ms; each
			// rebind of the connected row posts another such task.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					animationDrawable.stop();
					itemHolder.connect_state.setImageResource(R.drawable.successful_icon);
				}
			},2000);
			itemHolder.connect_state.setVisibility(View.VISIBLE);
		} else
			itemHolder.connect_state.setVisibility(View.INVISIBLE);
		// A null or empty name falls back to a label built from the 1-based position, so position
		// 2 shows the prefix followed by 3.
		if (listdata.get(position).getDevicename() != null&&!"".equals(listdata.get(position).getDevicename()))
			itemHolder.device_name.setText(listdata.get(position).getDevicename());
		else
			itemHolder.device_name.setText("设备"+(position+1));
		// Both values are read at bind time and captured by the click handler, so a rename sends
		// the account id and the row tag as they were when the row was last drawn.
		final String id = TvClientApplication.getInstanse().getmAccount().getId();
		final String registerId = listdata.get(position).getTag();
		itemHolder.device_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final DialogTextEdit dig = new DialogTextEdit(ctx);
				dig.setLeftBtnContent("确定").setRightBtnContent("取消")
						.setEditTextHint("请输入备注")
						.setLeftBtnOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								final String content = dig.getEditContent();
								// The request body carries a JSON object of devicename, id and
								// registrationID as the param field, next to the action code.
								Map<String, String> map = new HashMap<String, String>();
								map.put("devicename", content);
								map.put("id", id);
								map.put("registrationID", registerId);
								String mapstr = Tool.map2JsonString(map);
								RequestParams params = new RequestParams();
								params.addBodyParameter("action", "1040");
								params.addBodyParameter("param", mapstr);
								if (myProgressDialog == null) {
									myProgressDialog = new MyProgressDialog(
											ctx);
								}
								if (!myProgressDialog.isShowing())
									myProgressDialog.show();
								// Closes the edit dialog before the request, so only the progress
								// dialog stays open while the post runs.
								Tool.cancelAlertDialog();
								MyHttpRequest
										.sendPost(
												params,
												"http://service.example:8080/zhiKey/appController.do?enterVipService",
												new ManagerCallBack<String>() {
													@Override
													public void onSuccess(
															String returnContent) {
														super.onSuccess(returnContent);
														longDeviceReturn ldr = JSON
																.parseObject(
																		returnContent,
																		longDeviceReturn.class);
														Tool.showToast(ctx,
																ldr.getMsg());
														// Writes the name into the element at the captured
														// position, then passes the same list to setDevices
														// only to trigger notifyDataSetChanged; the row
														// updates without a reload from the server.
														listdata.get(position).setDevicename(content);
														setDevices(listdata);
														myProgressDialog.cancel();
													}

													@Override
													public void onFailure(
															String msg) {
														super.onFailure(msg);
														myProgressDialog
																.cancel();
														Tool.showToast(ctx, "修改失败" + msg);
													}
												});
							}
						})
						.setRightBtnOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Tool.cancelAlertDialog();
							}
						});
				Tool.showAlertDialog(ctx, dig, true, true);
			}
		});
		return convertView;
	}

	// 将该位置的设备设为已连接设备
	public void setPosConnected(int pos) {
		// The loop acts only when i equals pos, so a pos outside 0..size-1 leaves the current
		// device unchanged, but the list is still redrawn.
		for (int i = 0; i < listdata.size(); i++) {
			if (i == pos) {
				AudioVedioPicList.setDevicel(listdata.get(pos));
				break;
			}
		}
		// 刷新数据
		notifyDataSetChanged();
	}

	public final class ViewHolder {
		public TextView device_name;
		public ImageView connect_state;
	}

	// 清除数据
	public void clearData() {
		// Clears the list object the caller passed in, because the adapter keeps that reference
		// and not a copy.
		listdata.clear();
		notifyDataSetChanged();
	}

	public void setDevices(List<DeviceLong> listdata) {
		// Replaces the reference; later name changes made by the rename callback go into this new
		// list.
		this.listdata = listdata;
		// 刷新数据
		notifyDataSetChanged();
	}
}
