/*
 * Lists the user's chat groups in a pull-to-refresh list. Each resume or pull runs updateGroup,
 * which shows a progress dialog, reads all groups from EMGroupManager on a worker thread, converts
 * them to GroupBean objects and posts message 1. On the main thread, message 1 ends the refresh,
 * installs a new adapter over groupBeans, hides the dialog and starts updateGroupHeads. That
 * method refreshes each group from the server on another thread, saves it locally and attaches
 * friend info for up to nine members. It posts message 2 after each group so the list redraws.
 * Tapping a row opens ChatActivity for that group.
 */
package com.dralenia.tvclient.ui.act.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.FriendInfoBean;
import com.dralenia.tvclient.beans.GroupBean;
import com.dralenia.tvclient.ui.adapter.chat.GroupAdapter;
import com.dralenia.tvclient.utils.SaveGroupHeadUtils;
import com.dralenia.tvsdk.DbUtils;
import com.dralenia.tvsdk.db.sqlite.Selector;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshBase;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshListView;
import com.dralenia.tvsdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatGroup extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>,
		DialogInterface.OnCancelListener {
	/**
	 * 组列表
	 */
	private PullToRefreshListView pl;
	private GroupAdapter groupAda;
	private LinearLayout llCreateGroup;
	private Context ctx;
	/**
	 * Starts empty, so a first load that fails still gives message 1 a list to wrap.
	 */
	private List<GroupBean> groupBeans = new ArrayList<GroupBean>();
	private DbUtils dbUtils = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatgroup);
		initViews();
		initListener();
	}

	@Override
	protected void initViews() {
		super.initViews();
		dbUtils = DbUtils.create(this);
		tv_center_title.setText("群聊");
		ctx = this;
		llCreateGroup = (LinearLayout) findViewById(R.id.chatgroup_llCreateGroup);
		pl = (PullToRefreshListView) findViewById(R.id.chatgroup_listvCommend);
		pl.setOnRefreshListener(this);
		// Only pulling down from the top triggers onRefresh.
		pl.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	/**
	 * 获取群组列表
	 */
	private void updateGroup() {
		showProgressDialog(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The worker gets its own looper so code running on it can create handlers; loop()
				// then returns at once, as nothing is posted to it and the looper is told to quit.
				Looper.prepare();
				try {
					// 获取所有的群组，存放到list中
					List<EMGroup> emGroups = EMGroupManager.getInstance()
							.getAllGroups();
					List<GroupBean> beans = SaveGroupHeadUtils.getAllGroups(
							emGroups, dbUtils, ChatGroup.this);
					// A null result keeps the previously shown groups.
					// The shown adapter keeps the old list; message 1 gives this one a new adapter.
					if (beans != null) {
						groupBeans = beans;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Sent from finally, so even a failed load stops the refresh indicator and
					// closes the progress dialog.
					handler.sendEmptyMessage(1);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Created without a looper argument while the activity is built on the main thread, so both
	 * messages run on the UI thread, where views may be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pl.onRefreshComplete();
				groupAda = new GroupAdapter(groupBeans, ctx);
				pl.setAdapter(groupAda);
				removeProgressDialog();
				updateGroupHeads();
				break;
			case 2:
				// Message 2 is only sent by updateGroupHeads, which message 1 starts after setting
				// groupAda, so the adapter exists here.
				groupAda.notifyDataSetChanged();
				break;
			}

		}
	};

	public void updateGroupHeads() {
		// The list this load shows, even when a later load replaces the field.
		final List<GroupBean> groupBeans = this.groupBeans;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int GSize = groupBeans.size();
					for (int i = 0; i < GSize; i++) {
						// 更新群
						EMGroup returnGroup = EMGroupManager.getInstance()
								.getGroupFromServer(
										groupBeans.get(i).emGroup.getGroupId());
						// 保存到本地
						EMGroupManager.getInstance().createOrUpdateLocalGroup(
								returnGroup);
						List<String> members = groupBeans.get(i).emGroup
								.getMembers();

						// 从数据库查找前9个成员的好友信息
						if (members != null) {
							int mSize = members.size();
							// Caps the lookups at nine members: a group of 12 checks members 0 to
							// 8, while a group of 5 checks all five.
							mSize = mSize > 9 ? 9 : mSize;
							for (int j = 0; j < mSize; j++) {
								String member = members.get(j);
								if (StringUtil.isNotEmpty(member)) {
									// A member ID is matched against the phone column of the
									// stored friend records.
									FriendInfoBean friendInfoBean = dbUtils
											.findFirst(Selector
													.from(FriendInfoBean.class)
													.where("phone", "=", member));

									if (friendInfoBean != null) {
										groupBeans.get(i).friendInfoBeans
												.add(friendInfoBean);
									}
								}
							}
						}
						// One message per group lets the list redraw as each group's heads fill
						// in, rather than waiting for the whole loop.
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					// Any failure ends the loop, so the remaining groups keep their heads unfilled
					// until the next load.
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void initListener() {
		llCreateGroup.setOnClickListener(this);
		tv_left_title_layout.setOnClickListener(this);
		pl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// 进入群聊
				Intent intent = new Intent(ChatGroup.this, ChatActivity.class);
				intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
				// The list's header row takes position 0, so position 1 maps to groupBeans index
				// 0.
				intent.putExtra("groupId",
						groupBeans.get(position - 1).emGroup.getGroupId());
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up groups created or left while another screen was open.
		updateGroup();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.chatgroup_llCreateGroup:
			startActivity(new Intent(ctx, ChooseFriendsActivity.class));
			break;
		case R.id.tv_left_title_layout:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		// Cancelling only hides the dialog; the worker keeps running and message 1 still arrives.
		removeProgressDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		updateGroup();
	}
}
