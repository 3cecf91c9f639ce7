/*
 * Loads the signed-in user's friends, shows their names in a simple list and, on a tap, opens
 * ShareDevDialog for that friend's id. friends and names are filled in the same order, so one list
 * position indexes both.
 */
package com.dralenia.tvclient.ui.act;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.FriendBean;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.dialog.ShareDevDialog;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 共享设备：选一个好友，再在 ShareDevDialog 里选分享给他的设备
 */
public class ShareDevicesAct extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView listv;
	private TextView tvNoFriend;
	private List<FriendBean> friends = new ArrayList<FriendBean>();
	/**
	 * Kept parallel to friends: names.get(i) is friends.get(i).dearname, which onItemClick relies
	 * on.
	 */
	private List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_share_devices);
		initViews();
		initListeners();
		// The list is fetched once per screen instance; nothing here reloads it later.
		getFriends();
	}

	@Override
	protected void initViews() {
		super.initViews();
		tv_center_title.setText("共享设备");
		listv = (ListView) findViewById(R.id.share_devices_listv);
		tvNoFriend = (TextView) findViewById(R.id.share_devices_tvNoFriend);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		listv.setAdapter(adapter);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
		listv.setOnItemClickListener(this);
	}

	/** 全部好友，一页取完 */
	private void getFriends() {
		showProgressDialog(null);
		RequestParams params = new RequestParams();
		// Requires a signed-in account, since getmAccount().getId() is called directly.
		params.addBodyParameter("userId", TvClientApplication.getInstanse().getmAccount().getId());
		params.addBodyParameter("pageSize", "10000");
		params.addBodyParameter("pageNum", "1");
		MyHttpRequest.sendPost(params, "http://api.example:8080/zhiKey/personController/getFriends.do",
				new ManagerCallBack<String>() {
					@Override
					public void onSuccess(String returnContent) {
						super.onSuccess(returnContent);
						removeProgressDialog();
						ResponseBean responseBean = JSON.parseObject(returnContent, ResponseBean.class);
						friends.clear();
						// friends is cleared and refilled before names is rebuilt from it, which
						// keeps the two lists aligned for onItemClick.
						friends.addAll(JSON.parseArray(responseBean.obj, FriendBean.class));
						names.clear();
						for (FriendBean friend : friends) {
							names.add(friend.dearname);
						}
						adapter.notifyDataSetChanged();
						tvNoFriend.setVisibility(friends.isEmpty() ? View.VISIBLE : View.GONE);
					}

					@Override
					public void onFailure(String msg) {
						super.onFailure(msg);
						removeProgressDialog();
						// Concatenating with "" turns a null message into the text "null" instead
						// of passing null to the toast.
						Tool.showToast(ShareDevicesAct.this, "" + msg);
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes friends directly because the adapter shows names in the same order.
		new ShareDevDialog(this, friends.get(position).id).show();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tv_left_title_layout) {
			finish();
		}
	}
}
