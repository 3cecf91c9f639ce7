/*
 * Shows the live channel list fetched from the server, filters it by name as the user types, and
 * pushes a chosen channel's stream to the selected UPnP device. Each onResume calls loadData,
 * which rebuilds channelList from the reply's "obj" array and then calls loadKey, so listKey index
 * i holds the name of channelList index i. The search watcher depends on that parallel order to
 * map name matches back to channels. dataChanged hands whichever list is current, full or
 * filtered, to one adapter that is created the first time it is needed. The row push buttons and
 * the title's right button both act on the device from AudioVedioPicList.getDevice().
 */
package com.dralenia.tvclient.ui.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.base.MyBaseAdapter;
import com.dralenia.tvclient.beans.Channel;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.push.AudioVedioPicList;
import com.dralenia.tvclient.push.PushTodevice;
import com.dralenia.tvclient.ui.dialog.SearchDeviceDialog;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelListActivity extends BaseActivity implements
		View.OnClickListener {
	private Context ctx;
	private ListView lvChannelList;
	private ProgressBar pbLoad;
	private TextView tvRefersh;
	private EditText edtSearch;
	/**
	 * Replaced by a new empty list on every loadData, so the adapter keeps showing the previous
	 * list until a reply with channels arrives.
	 */
	private List<Channel> channelList;
	/**
	 * Channel names in the same order as channelList; rebuilt by loadKey after each reply.
	 */
	private List<String> listKey;
	/**
	 * Latest filter result; a new list is built on every text change.
	 */
	private List<Channel> listSearch;

	/**
	 * Created on the first dataChanged call and reused afterwards.
	 */
	private MyAdapter mMyAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_list);
		initViews();
		initView();
	}

	private void initView() {
		ctx = this;
		tv_left_title_layout.setOnClickListener(this);
		tv_center_title.setText("直播节目");
		tv_right_title.setOnClickListener(this);
		tv_right_title_layout.setOnClickListener(this);
		lvChannelList = (ListView) findViewById(R.id.lvChannelList);
		pbLoad = (ProgressBar) findViewById(R.id.channel_pbLoad);
		tvRefersh = (TextView) findViewById(R.id.channel_tvRefersh);
		tvRefersh.setOnClickListener(this);
		edtSearch = (EditText) findViewById(R.id.channel_edtSearch);
		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// With no channels loaded, the empty full list is shown instead of filtering,
				// since listKey is only built once a reply arrives.
				if (channelList.size() == 0) {
					dataChanged(channelList);
				} else {
					// An empty query matches every name, because contains("") is true for any
					// string, so clearing the box restores the full list.
					loadListSearch(s.toString());
				}
			}
		});

	}

	/**
	 * Passes the given list to the adapter; setData only swaps the reference, so the adapter reads
	 * the caller's list directly.
	 */
	private void dataChanged(List<Channel> channelList) {
		if (mMyAdapter == null) {
			mMyAdapter = new MyAdapter(channelList);
			lvChannelList.setAdapter(mMyAdapter);
		} else {
			mMyAdapter.setData(channelList);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running here refetches the list each time the screen comes back to the foreground.
		loadData();
	}

	/**
	 * 网络加载数据
	 */
	private void loadData() {
		// The fresh list is assigned before the request, so the callback fills this instance
		// rather than the one the adapter currently holds.
		channelList = new ArrayList<Channel>();
		pbLoad.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "10092");
		MyHttpRequest
				.sendPost(
						params,
						"http://tvclient-api.example:8080/zhiKey/appController.do?enterVipService",
						new ManagerCallBack<String>() {

							@Override
							public void onSuccess(String returnContent) {
								super.onSuccess(returnContent);
								try {
									JSONObject jObj = new JSONObject(
											returnContent);
									// Reads the "obj" field as a JSON array of Channel objects; a
									// missing field throws JSONException, which is printed and
									// leaves channelList empty.
									channelList.addAll(JSON.parseArray(jObj.getString("obj"), Channel.class));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Runs even after a parse failure, so listKey always has the same
								// length as channelList.
								loadKey();
								// With zero channels the adapter is left unchanged and keeps its
								// previous rows.
								if (channelList != null && channelList.size() > 0)
									dataChanged(channelList);
								pbLoad.setVisibility(View.GONE);
								tvRefersh.setVisibility(View.GONE);

							}

							@Override
							public void onFailure(String msg) {
								super.onFailure(msg);
								pbLoad.setVisibility(View.GONE);
								// Shows the retry text; clicking it calls loadData again through
								// onClick.
								tvRefersh.setVisibility(View.VISIBLE);
							}

						});
	}

	/**
	 * Copies each channel's name into listKey at the same index, e.g. channels [A, B] give listKey
	 * [nameA, nameB].
	 */
	private void loadKey() {
		listKey = new ArrayList<String>();
		for (int i = 0; i < channelList.size(); i++) {
			listKey.add(channelList.get(i).getName());
		}
	}

	/**
	 * 加载模糊搜索列表
	 */
	private void loadListSearch(String condition) {
		listSearch = new ArrayList<Channel>();
		for (int i = 0; i < listKey.size(); i++) {
			// Case-sensitive substring match; index i picks the channel at the same position, e.g.
			// query "1" on names ["CCTV-1", "CCTV-2"] keeps only index 0.
			if (listKey.get(i).contains(condition)) {
				listSearch.add(channelList.get(i));
			}
		}
		dataChanged(listSearch);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.channel_tvRefersh:
			loadData();
			break;
		case R.id.tv_left_title_layout:
			finish();
			break;
		case R.id.tvRight:
			Device device = AudioVedioPicList.getDevice();
			// The play control screen opens only when a device is selected; otherwise just a toast
			// is shown.
			if (device == null) {
				Tool.showToast(ctx, "请先连接设备");
			} else {
				Intent intent = new Intent(getApplicationContext(),
						PlayControlActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Adapter over whatever list dataChanged last passed in; it keeps a reference, not a copy.
	 */
	class MyAdapter extends MyBaseAdapter {

		private List<Channel> channelList;

		public MyAdapter(List<Channel> channelList) {
			this.channelList = channelList;
		}

		public void setData(List<Channel> channelList) {
			this.channelList = channelList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return channelList.size();
		}

		@Override
		public Object getItem(int position) {
			return channelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so an item's id changes when the list is filtered.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final Channel channel = channelList.get(position);
			// New rows are inflated once and their child views cached in a ViewHolder tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ChannelListActivity.this)
						.inflate(R.layout.channel_listview_item, null);
				holder.ivChannelIcon = (ImageView) convertView
						.findViewById(R.id.ivChannelIcon);
				holder.ivPush = (ImageView) convertView
						.findViewById(R.id.ivPush);
				holder.tvChannelName = (TextView) convertView
						.findViewById(R.id.tvChannelName);
				holder.tvNowProgram = (TextView) convertView
						.findViewById(R.id.tvNowProgram);
				holder.tvNextProgram = (TextView) convertView
						.findViewById(R.id.tvNextProgram);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Loads the logo URL into the icon view, with default_pic_photo as the placeholder.
			TvClientApplication.mInstance.display(channel.getLogourl(),
					holder.ivChannelIcon, R.drawable.default_pic_photo, null);
			holder.tvChannelName.setText(channel.getName());
			// Each program line is the start time and the program name, separated by two spaces.
			holder.tvNowProgram.setText(channel.getNowmenustartdate() + "  "
					+ channel.getNowmenuname());
			holder.tvNextProgram.setText(channel.getSoonmenustartdate() + "  "
					+ channel.getSoonmenuname());
			// The listener is reattached on every bind so a recycled row pushes the channel now at
			// this position, not the one it first showed.
			holder.ivPush.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Device device = AudioVedioPicList.getDevice();
					if (device != null) {
						// Without a non-empty resource URL the tap does nothing.
						if (channel.getResourceurl() != null
								&& !"".equals(channel.getResourceurl())) {
							PushTodevice ptd = new PushTodevice();
							ptd.play(channel.getResourceurl(), device);
						}
					} else {
						// With no device selected, the tap opens the device search dialog instead
						// of pushing.
						SearchDeviceDialog sdd = new SearchDeviceDialog(ctx);
						sdd.showWindow();
					}
				}
			});
			return convertView;
		}

		/**
		 * Caches a row's child views so findViewById runs only when the row is first inflated.
		 */
		class ViewHolder {
			ImageView ivChannelIcon;// 频道台标
			TextView tvChannelName;// 频道名称
			TextView tvNowProgram;// 当前节目
			TextView tvNextProgram;// 下一小时节目
			ImageView ivPush;// 推送到设备
		}
	}
}
