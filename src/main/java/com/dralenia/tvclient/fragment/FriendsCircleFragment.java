/*
 * Shows server entries and chat groups in one pull-to-refresh list and opens a matching screen
 * when a row is tapped. On resume and on a pull down, requestDevicesData posts the stored user id,
 * refills tvbeans from the reply and then calls updateGroup, whether the request succeeds or
 * fails. updateGroup collects and sorts the chat groups on a background thread and sends them to
 * handler, which rebuilds groupBeans, sets a new adapter and starts updateGroupHeads. That second
 * thread refreshes each group from the server, attaches locally stored member profiles to the
 * group's row and asks handler to redraw. Chat events and refresh() rerun only updateGroup, and
 * the event listener stays registered only between onResume and onPause.
 */
package com.dralenia.tvclient.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseFragment;
import com.dralenia.tvclient.beans.FriendInfoBean;
import com.dralenia.tvclient.beans.GroupBean;
import com.dralenia.tvclient.beans.User;
import com.dralenia.tvclient.chathelper.DemoHXSDKHelper;
import com.dralenia.tvclient.chathelper.HXSDKHelper;
import com.dralenia.tvclient.inter.RefreshFriendGroup;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.act.TvGroupAct;
import com.dralenia.tvclient.ui.act.chat.ChatActivity;
import com.dralenia.tvclient.ui.adapter.TvCircleAdapter;
import com.dralenia.tvclient.utils.SaveGroupHeadUtils;
import com.dralenia.tvsdk.DbUtils;
import com.dralenia.tvsdk.db.sqlite.Selector;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.imageloader.core.listener.PauseOnScrollListener;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshBase;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshListView;
import com.dralenia.tvsdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsCircleFragment extends BaseFragment implements
		RefreshFriendGroup, PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener,EMEventListener {

	private final String tag = FriendsCircleFragment.class.getSimpleName();
	private PullToRefreshListView friends_circles_list;
	private TvCircleAdapter adapter;
	private JSONObject mJson = null;
	String deviceId = null;

	private List<EMContact> resultList;
	private Map<String, User> contactList;

	

	private RequestParams requestParams;
	Context ctx;
	private SharedPreferences sp;
	/**
	 * Empty until requestDevicesData reads the stored id; a missing key posts an empty id.
	 */
	private String userId = "";
	/**
	 * Created in onActivityCreated; updateGroup and updateGroupHeads read it, and both are only
	 * started from onResume onward.
	 */
	private DbUtils dbUtils = null;
	/**
	 * Entries parsed from the server reply. They are cleared and refilled on each successful reply
	 * and always placed ahead of the chat groups in groupBeans.
	 */
	private List<GroupBean> tvbeans = new ArrayList<GroupBean>();
	/**
	 * Backing list of the adapter; list positions index into it, shifted by one.
	 */
	private List<GroupBean> groupBeans = new ArrayList<GroupBean>();

	/**
	 * Latest sorted chat groups received by handler; updateGroupHeads walks this list by index.
	 */
	private List<GroupBean> beans = new ArrayList<GroupBean>();
	private View mainView;
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Inflated once per fragment instance and reused on later calls.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.ui_friends_circle_fragment_layout,
					container, false);
		}
		// A reused view may still sit in its old container, and attaching a view that has a parent
		// throws, so it is detached first.
		ViewGroup parent = (ViewGroup) mainView.getParent();
		if (parent != null) {
			parent.removeView(mainView);
		}
		ctx = getActivity();		
		return mainView;
		
	}

	/**
	 * This Handler is created without a Looper, so it binds to the thread that builds the
	 * fragment. Message 1 carries the rebuilt group list, and message 2 means member info was
	 * added.
	 */
	Handler handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Ends the pull indicator for every group reload, including those started from
				// onResume or chat events.
				friends_circles_list.onRefreshComplete();
				// groupBeans is always tvbeans followed by beans, and is changed only here, on
				// the thread that shows it. updateGroupHeads depends on this order to index beans
				// entries. Without new groups (msg.obj null) groupBeans is left as it was.
				if (msg.obj != null) {
					beans = (List<GroupBean>) msg.obj;
					groupBeans.clear();
					groupBeans.addAll(tvbeans);
					groupBeans.addAll(beans);
				}
				adapter = new TvCircleAdapter(ctx, groupBeans);
				friends_circles_list.setAdapter(adapter);
				// Started only after groupBeans holds the new order, because that thread writes
				// into groupBeans at tvbeans.size() + i.
				updateGroupHeads();
				break;
			case 2:
				// Message 2 comes only from updateGroupHeads, which message 1 starts after setting
				// the adapter, so adapter is set here.
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	// 刷新云空间群
	private void updateGroup() {
		new Thread(new Runnable() {
			public void run() {
				// Each run uses a new thread, so prepare is called once per thread and doesn't
				// throw.
				Looper.prepare();
				// Obtained before the try so that finally can always send it. If collecting groups
				// throws, obj stays null, handler keeps the old groupBeans and still ends the
				// refresh indicator.
				Message msg = handler.obtainMessage(1);
				try {
					List<GroupBean> beans = SaveGroupHeadUtils.getAllConverSationGroups(EMGroupManager
							.getInstance().getAllGroups(), dbUtils, getActivity());
					// The sorted groups go to the handler, which puts them into groupBeans.
					if (beans != null) {
						// Sorted in place on this thread before the list is handed over.
						sortUserByLastChatTime(beans);
						msg.obj = beans;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					handler.sendMessage(msg);
					// Nothing is posted to this thread's looper: quitting it lets Looper.loop
					// return, so the thread ends.
					Looper.myLooper().quit();
				}
				Looper.loop();

			}
		}).start();
	}

	// 刷新所有的群头像，并保存
	public void updateGroupHeads() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// The whole loop sits in one try, so an exception on any group stops the
					// groups after it.
					int size = beans.size();
					for (int i = 0; i < size; i++) {
						// Each group is fetched from the server and stored locally, one after
						// another, which is why this runs off the main thread.
						EMGroup returnGroup = EMGroupManager.getInstance()
								.getGroupFromServer(
										beans.get(i).emGroup
												.getGroupId());
						EMGroupManager.getInstance().createOrUpdateLocalGroup(
								returnGroup);
						EMConversation conversation = EMChatManager.getInstance()
								.getConversation(beans.get(i).emGroup.getGroupId());
						// Only groups whose conversation holds at least one message get member
						// profiles; the others still trigger a redraw.
						if (conversation.getMsgCount() > 0) {
							List<String> members = beans.get(i).emGroup
									.getMembers();

							if (members != null) {
								int memCount = members.size();
								// At most nine members are looked up. For example, a 15-member
								// group adds profiles for its first 9 members only, or fewer if
								// some have no local record.
								if (memCount > 9) {
									memCount = 9;
								}

								for (int j = 0; j < memCount; j++) {
									String member = members.get(j);
									if (StringUtil.isNotEmpty(member)) {
										// Profiles are matched by their phone column against the
										// member id.
										List<FriendInfoBean> listf = dbUtils
												.findAll(Selector
														.from(FriendInfoBean.class)
														.where("phone", "=",
																member));
										// 本地没有该成员的资料时跳过
										if (listf == null || listf.isEmpty()) {
											continue;
										}
										// Keeps only the last matching record and deletes the
										// rest, ignoring delete failures. With 3 matches, indexes
										// 0 and 1 are deleted and index 2 is attached.
										for (int m = 0; m < listf.size() - 1; m++) {
											try {
												dbUtils.delete(listf.get(m));
											} catch (Exception e) {

											}
										}
										FriendInfoBean friendInfoBeans = listf
												.get(listf.size() - 1);
										if (friendInfoBeans != null) {
											// In groupBeans the chat groups follow the server
											// entries, so group i sits at tvbeans.size() + i. With
											// 2 server entries, group 0 is row 2. Profiles are
											// appended to what the row already holds.
											groupBeans.get(tvbeans.size() + i).friendInfoBeans
													.add(friendInfoBeans);
										}
									}
								}
							}
						}
						// Sent once per group, so the list redraws as each group finishes.
						handler.sendEmptyMessage(2);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		contactList = ((DemoHXSDKHelper) HXSDKHelper.getInstance())
				.getContactList();
		dbUtils = DbUtils.create(getActivity());
		initListeners();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void initViews() {
		friends_circles_list = (PullToRefreshListView) mainView.findViewById(
				R.id.friends_circles_list);
		friends_circles_list.setOnRefreshListener(this);
		friends_circles_list.setOnScrollListener(new PauseOnScrollListener(
				TvClientApplication.mInstance.imageLoader, true, true));
		friends_circles_list
				.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
					@Override
					public void onPullEvent(
							PullToRefreshBase<ListView> refreshView,
							PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
					}
				});
	}

	@Override
	public void initListeners() {
		friends_circles_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Positions are one higher than groupBeans indexes, because position 0 is the
				// list's refresh header; position 1 opens groupBeans[0]. Type 0 rows open
				// TvGroupAct with the whole bean under tvId.
				if (groupBeans.get(arg2 - 1).type == 0) {
					Intent intent = new Intent(getActivity(),
							TvGroupAct.class);		
					Bundle bundle=new Bundle();
					bundle.putSerializable("tvId", groupBeans.get(arg2 - 1));
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					EMContact emContact =groupBeans.get(arg2 - 1).emGroup;
					Intent intent = new Intent(getActivity(),ChatActivity.class);
					// it is group chat
					if (emContact instanceof EMGroup) {
						// ChatActivity gets chatType 2 and the group id for a group, or only the
						// username for any other contact.
						intent.putExtra("chatType", 2);
						intent.putExtra("groupId",((EMGroup) emContact).getGroupId());
					} else {// it is single chat
						intent.putExtra("userId", emContact.getUsername());
					}
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void refresh() {
		// Reloads only the chat groups; the server entries in tvbeans stay as they are.
		updateGroup();
	}

	@Override
	public void onResume() {
		super.onResume();
		contactList = ((DemoHXSDKHelper) HXSDKHelper.getInstance())
				.getContactList();
		// Registered here and removed in onPause, so onEvent fires only while the fragment is
		// resumed.
		EMChatManager.getInstance().registerEventListener(this);
		// Every resume reloads the server entries and then the groups.
		requestDevicesData();
	}

	@Override
	public void onPause() {
		super.onPause();
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Only a header pull reloads; a footer pull just logs.
		if (friends_circles_list.isHeaderShown()) {
			// 下拉刷新操作
			Log.d(tag, "头部刷新");
			requestDevicesData();
		} else if (friends_circles_list.isFooterShown()) {
			Log.d(tag, "底部刷新");
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		}
	}

	public void requestDevicesData() {
		RequestParams params = new RequestParams();
		// Reads userid from the userinfo preferences, defaulting to an empty string.
		sp = TvClientApplication.getInstanse().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		userId = sp.getString("userid", "");
		params.addBodyParameter("userId", userId);
		MyHttpRequest.sendPost(params,
				"http://appserver.example:8080/zhiKey/foundController/getNewChangingOfDevices.do",
				new ManagerCallBack<String>() {
					public void onSuccess(String returnContent) {
						super.onSuccess(returnContent);
						try {
							// tvbeans is cleared before parsing, so a reply without a readable obj
							// leaves it empty, while the finally block still reloads the groups to
							// redraw.
							tvbeans.clear();
							JSONObject json = new JSONObject(returnContent);
							String obj = json.getString("obj");
							// The obj field's text is parsed a second time, by fastjson, into
							// GroupBean objects.
							List<GroupBean> beans = JSON.parseArray(obj,GroupBean.class);										
							if(beans!=null){
							tvbeans.addAll(beans);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							updateGroup();
						}
					}

					public void onFailure(String msg) {
						super.onFailure(msg);
						// On failure the earlier tvbeans stays, and the groups are still reloaded.
						updateGroup();
					}
				});
	}

	private void sortUserByLastChatTime(List<GroupBean> contactList) {
		// Orders by last message time, newest first. The comparator returns 1 when user2's message
		// is newer, which puts user2 ahead; times 100 and 200 end up as 200, then 100.
		// Conversations are looked up by each group's username.
		Collections.sort(contactList, new Comparator<GroupBean>() {
			@Override
			public int compare(GroupBean user1, GroupBean user2) {
				EMConversation conversation1 = EMChatManager.getInstance()
						.getConversation(user1.emGroup.getUsername());
				EMConversation conversation2 = EMChatManager.getInstance()
						.getConversation(user2.emGroup.getUsername());
				EMMessage user2LastMessage = conversation2.getLastMessage();
				EMMessage user1LastMessage = conversation1.getLastMessage();
				if (user2LastMessage.getMsgTime() == user1LastMessage
						.getMsgTime()) {
					return 0;
				} else if (user2LastMessage.getMsgTime() > user1LastMessage
						.getMsgTime()) {
					return 1;
				} else {
					return -1;
				}
			}
		});

	}

	@Override
	public void onEvent(EMNotifierEvent arg0) {
		// Any chat event reloads the groups, but not the server entries.
		contactList = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
		updateGroup();
	}
}
