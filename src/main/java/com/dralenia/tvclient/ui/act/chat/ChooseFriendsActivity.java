/*
 * Lets the user pick friends from their followed-friends list, either to start a new private chat
 * group or to add people to an existing one. onCreate builds the views, wires the listeners, sends
 * the friend-list request, and reads an optional group id from the "flag" extra. The response is
 * merged into friendBeans, with no repeated phones, and current group members are removed before
 * the list is shown. Tapping rows or the adapter's callback updates listChoose, which drives the
 * head-image strip and the confirm button. Confirm either returns the new member phones as the
 * activity result or asks for a name and creates the group.
 */
package com.dralenia.tvclient.ui.act.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.Account;
import com.dralenia.tvclient.beans.FriendBean;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.constants.HttpApi;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.adapter.chat.ChooseFriendsAdapter;
import com.dralenia.tvclient.ui.adapter.chat.ChooseHeadAdapter;
import com.dralenia.tvclient.ui.dialog.DialogTextEdit;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshBase;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshListView;
import com.dralenia.tvsdk.utils.LogUtil;
import com.dralenia.tvsdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the pull-to-refresh listener and as the adapter's updateHead callback, so the adapter
 * can push its own selection back into this screen.
 */
public class ChooseFriendsActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, DialogInterface.OnCancelListener,
		ChooseFriendsAdapter.updateHead {

	private Context ctx = null;
	private PullToRefreshListView pl;
	private EditText edtSearch;
	/**
	 * Master friend list, unique by phone. When no search is active, the list adapter is bound to
	 * this same object, so later merges only need a notify.
	 */
	private List<FriendBean> friendBeans = new ArrayList<FriendBean>();
	private ChooseFriendsAdapter cfAdapter;

	private RequestParams requestParams;
	/**
	 * Selected friends in tap order. That order sets the order of the head images and of the
	 * member phones sent on confirm.
	 */
	private List<FriendBean> listChoose = new ArrayList<FriendBean>();
	private ChooseHeadAdapter chAdapter;
	private GridView gvHead;
	/**
	 * Head-image URLs, one per entry in listChoose. Missing images are stored as empty strings so
	 * the positions still line up. It is refilled in place because chAdapter holds this list
	 * object.
	 */
	private List<String> listPic = new ArrayList<String>();
	/**
	 * Group id from the "flag" extra. When empty, the screen is in new-group mode.
	 */
	private String groupid;
	private EMGroup emgroup;
	/**
	 * Phones of people already in the group; dealFriends uses them to hide those friends.
	 */
	private List<String> listMembers = new ArrayList<String>();
	/**
	 * Current search results. Stays null until the first non-empty search.
	 */
	private List<FriendBean> listEdt;
	private List<String> listKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_choosefriends);

		ctx = this;

		initViews();
		initListener();
		getAllFriends();
		getExtradata();
	}

	private void getExtradata() {
		Bundle bundle = getIntent().getExtras();
		// The extra is optional; without it groupid stays null and StringUtil.isNotEmpty skips the
		// membership lookup.
		if (bundle != null && bundle.containsKey("flag")) {
			groupid = bundle.getString("flag");
		}

		if (StringUtil.isNotEmpty(groupid)) {
			EMGroup group = EMGroupManager.getInstance().getGroup(groupid);
			listMembers.addAll(group.getMembers());
		}

	}

	protected void initViews() {
		super.initViews();

		// The confirm button stays hidden until dataChangedHead first runs after a selection.
		tv_right_title.setText("确定");
		tv_right_title.setTextColor(getResources().getColor(
				R.color.main_color_red));
		tv_right_title.setVisibility(View.GONE);
		tv_center_title.setText("选择好友");

		edtSearch = (EditText) findViewById(R.id.choosefriends_edtSearch);
		pl = (PullToRefreshListView) findViewById(R.id.gvCommend);
		gvHead = (GridView) findViewById(R.id.choosefriend_gvHead);

	}

	private void initListener() {
		tv_left_title_layout.setOnClickListener(this);
		tv_right_title_layout.setOnClickListener(this);
		pl.setOnRefreshListener(this);

		pl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				ChooseFriendsAdapter.ViewHolder vh = (ChooseFriendsAdapter.ViewHolder) view.getTag();

				// While a search is active, the rows on screen come from listEdt, so the tapped
				// position must be looked up there rather than in friendBeans.
				if (listEdt != null && listEdt.size() > 0) {

					// The pull-to-refresh list reports the first friend row as position 1, so
					// tapping it maps to index 0.
					FriendBean fbeans = listEdt.get(position - 1);
					if (fbeans.isChecked) { // selected
						fbeans.isChecked = false;
						// Unticking removes the same object that ticking added. Search results and
						// the master list share FriendBean objects, so the flag and the selection
						// stay consistent across both views.
						listChoose.remove(fbeans);
					} else { // not selected
						fbeans.isChecked = true;
						listChoose.add(fbeans);
					}
				} else {

					FriendBean fbeans = friendBeans.get(position - 1);
					if (fbeans.isChecked) { // selected
						friendBeans.get(position - 1).isChecked = false;
						listChoose.remove(fbeans);
					} else { // not selected
						friendBeans.get(position - 1).isChecked = true;
						listChoose.add(fbeans);
					}

				}

				cfAdapter.notifyDataSetChanged();

				// Rebuilds the head strip and toggles the confirm button after every toggle.
				dataChangedHead();

			}
		});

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
				// Clearing the box restores the full list and empties the search results.
				if (StringUtil.isEmpty(s.toString())) {
					cfAdapter.setList(friendBeans);

					listEdt.clear();

				} else {
					// listEdt is rebuilt from scratch on every change, so each search scans the
					// whole master list.
					loadListedt(s.toString());

					cfAdapter.setList(listEdt);
				}

			}
		});

	}


	/**
	 * 获取所有关注的好友
	 */
	public void getAllFriends() {
		showProgressDialog(this);
		requestParams = new RequestParams();
		// requestId 1 tells the shared response handler to parse the reply as a friend list.
		requestParams.requestId = 1;
		requestParams.addBodyParameter("userId", TvClientApplication.mInstance
				.getmAccount().getId());
		// One page of 10000 asks for every friend in a single request.
		requestParams.addBodyParameter("pageSize", "10000");
		requestParams.addBodyParameter("pageNum", "1");
		requestData(requestParams, "getFriends.do");
	}

	/**
	 * 请求数据
	 * 
	 * @param params
	 * @param url
	 */
	public void requestData(final RequestParams params, String url) {
		showProgressDialog(this);
		// 最终的url
		String finalurl = "http://api.example:8080/zhiKey/personController/" + url;
		MyHttpRequest.sendPost(params, finalurl, new ManagerCallBack<String>() {
			@Override
			public void onSuccess(String returnContent) {
				super.onSuccess(returnContent);
				removeProgressDialog();
				ResponseBean responseBean = JSON.parseObject(returnContent,
						ResponseBean.class);

				// Merges the reply by phone and only appends phones not yet present, so a refresh
				// keeps existing objects and their ticks. Example: holding A,B and receiving B,C
				// gives A,B,C.
				boolean isExist = false;
				if (params.requestId == 1) {
					List<FriendBean> beans = JSON.parseArray(responseBean.obj,
							FriendBean.class);

					for (FriendBean f : beans) {
						isExist = false;
						for (FriendBean f1 : friendBeans) {
							if (f1.phone.equals(f.phone)) {
								isExist = true;
								break;
							}
						}

						if (!isExist) {
							friendBeans.add(f);
						}
					}
					// Runs before the adapter is bound or notified, so current group members are
					// never displayed.
					dealFriends();
					pl.onRefreshComplete();
					dataChanged();
					loadListkey(friendBeans);
				}

				removeProgressDialog();
			}

			@Override
			public void onFailure(String msg) {
				super.onFailure(msg);
				removeProgressDialog();

				pl.onRefreshComplete();
				Tool.showToast(ctx, "" + msg);
				removeProgressDialog();
			}
		});
	}

	/**
	 * 群已经存在的成员不能再加入
	 */
	public void dealFriends() {

		// For each member phone, the first friend with that phone is removed. The break leaves the
		// for-each loop straight after the removal, before the iterator would throw
		// ConcurrentModificationException. Because phones are unique after the merge, one removal
		// per phone is enough.
		for (int i = 0; i < listMembers.size(); i++) {
			String phone = listMembers.get(i);

			for (FriendBean fb : friendBeans) {
				if (fb.phone.equals(phone)) {
					friendBeans.remove(fb);
					break;
				}
			}
		}
	}

	/**
	 * 加载好友昵称链表
	 */
	private void loadListkey(List<FriendBean> list) {
		listKey = new ArrayList<String>();
		for (FriendBean fb : list) {
			listKey.add(fb.dearname);
		}
	}

	/**
	 * 加载搜索框内容 链表
	 */
	private void loadListedt(String name) {
		// The match is a case-sensitive substring test on dearname, and friends with an empty
		// nickname never match. Example: "an" matches "Dan" but not "AN".
		listEdt = new ArrayList<FriendBean>();

		for (int i = 0; i < friendBeans.size(); i++) {
			String dearname = friendBeans.get(i).dearname;

			if (StringUtil.isNotEmpty(dearname)) {
				if (dearname.contains(name)) {
					listEdt.add(friendBeans.get(i));
				}
			}
		}
	}

	public void dataChanged() {
		// The first call creates the adapter over friendBeans itself; later calls only notify it.
		if (cfAdapter == null) {
			cfAdapter = new ChooseFriendsAdapter(ctx, friendBeans);
			pl.setAdapter(cfAdapter);

			cfAdapter.setUpdataHead(this);
		} else {
			cfAdapter.notifyDataSetChanged();
		}
	}

	private void dataChangedHead() {
		// Reserves room for one more slot than the number selected. Example: 3 selected at density
		// 2 gives allWidth 4×54×2 = 432 px and a column width of 100 px.
		int size = listChoose.size() + 1;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;

		int allWidth = (int) (size * 54 * density);
		int itemWidth = (int) (50 * density);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				allWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		gvHead.setLayoutParams(params);

		gvHead.setColumnWidth(itemWidth);
		gvHead.setHorizontalSpacing(5);
		// With no stretch and auto-fit columns, the grid's width sets how many 50 dp heads fit on
		// a row.
		gvHead.setStretchMode(GridView.NO_STRETCH);

		gvHead.setNumColumns(GridView.AUTO_FIT);

		listPic.clear();
		for (FriendBean fb : listChoose) {

			String img = fb.headimg;
			listPic.add(StringUtil.isEmpty(img) ? "" : img);
		}

		// The first call shows confirm without checking the count. Later calls show it only while
		// something is selected.
		if (chAdapter == null) {

			tv_right_title.setVisibility(View.VISIBLE);

			chAdapter = new ChooseHeadAdapter(ctx, listPic);
			gvHead.setAdapter(chAdapter);
		} else {

			if (listChoose.size() > 0) {
				tv_right_title.setVisibility(View.VISIBLE);
			} else {
				tv_right_title.setVisibility(View.GONE);
			}

			chAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		getAllFriends();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_left_title_layout:
			finish();
			break;
		case R.id.tv_right_title_layout:

			// In new-group mode, confirm does nothing until at least one friend is chosen.
			if (StringUtil.isEmpty(groupid)) { // 新建群
				if (listChoose.size() > 0) {
					createGroup();
				}
			} else { // 加人
				// Returns the phones to add in the "newmembers" extra; the caller does the actual
				// adding.
				setResult(
						Activity.RESULT_OK,
						new Intent().putExtra("newmembers", getToBeAddMembers()
								.toArray(new String[0])));
				finish();
			}

			break;
		}
	}

	/**
	 * Re-reads the group's members at confirm time, so anyone who joined meanwhile is left out of
	 * the result.
	 */
	private List<String> getToBeAddMembers() {
		List<String> members = new ArrayList<String>();

		// 获取群已经存在的成员
		EMGroup group = EMGroupManager.getInstance().getGroup(groupid);
		List<String> exitMembers = group.getMembers();

		for (int i = 0; i < listChoose.size(); i++) {
			String username = listChoose.get(i).phone;

			if (!exitMembers.contains(username)) {
				members.add(username);
			}

		}
		return members;
	}

	private void createGroup() {

		DialogTextEdit dig = new DialogTextEdit(ctx);

		dig.setTitleText("输入群名称")
				.setLeftBtnContent("取消")
				.setLeftBtnOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tool.cancelAlertDialog();

						Tool.hiddenSoftKeyboard(ctx, dig.getFocusView());
					}
				})
				.setRightBtnContent("确定")
				.setRightBtnOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String groupname = dig.getEditContent();

						if (StringUtil.isEmpty(groupname)) {
							Tool.showToast(ctx, "群名称不能为空或空格");
						} else {

							Tool.cancelAlertDialog();
							showProgressDialog(ChooseFriendsActivity.this);
							// The group is created on a worker thread. The progress dialog stays
							// up until the server notification replies or the creation fails.
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Selected friends' phones become the group's initial member
									// list.
									String str[] = new String[listChoose.size()];

									for (int i = 0; i < listChoose.size(); i++) {
										str[i] = listChoose.get(i).phone;
									}
									try {
										emgroup = EMGroupManager.getInstance()
												.createPrivateGroup(groupname,
														"", str, true, 2000);
										// 调用EMChatManager.getInstance()发送你想发送的信息
										sendText(
												TvClientApplication.mInstance
														.getmAccount()
														.getDearname()
														+ "创建该群", 3);

										postGroupToserver();

									} catch (EaseMobException e) {
										e.printStackTrace();
										LogUtil.d("ChooseFriendsActivity", "创建群失败" + e);
										removeProgressDialog();
										Tool.cancelAlertDialog();
									}
								}
							}).start();
						}

					}

					private void postGroupToserver() {
						RequestParams params = new RequestParams();

						params.addBodyParameter("userId",
								TvClientApplication.mInstance.getmAccount()
										.getId());

						// Joins the selected friends' ids with commas and no trailing comma.
						// Example: ids 7, 9, 12 give "7,9,12".
						String friendsId = "";
						for (int i = 0; i < listChoose.size(); i++) {
							if (i == listChoose.size() - 1) {
								friendsId += (listChoose.get(i).id);
							} else {
								friendsId += (listChoose.get(i).id + ",");
							}
						}

						params.addBodyParameter("friendIds", friendsId);

						MyHttpRequest.sendPost(params,
								HttpApi.getUrl("personController/handGroupNotifys.do"),
								new ManagerCallBack<String>() {
									@Override
									public void onSuccess(
											String returnContent) {
										super.onSuccess(returnContent);

										Tool.showToast(ctx, "群创建成功");
										// The activity finishes only after the server accepts the
										// notification; a failure shows the server message and
										// keeps the screen open.
										finish();
										removeProgressDialog();
										Tool.hiddenSoftKeyboard(ctx,
												dig.getFocusView());
									}

									@Override
									public void onFailure(String msg) {
										super.onFailure(msg);
										Tool.showToast(ctx, msg);
										removeProgressDialog();
										Tool.hiddenSoftKeyboard(ctx,
												dig.getFocusView());
									}
								});
					}
				});

		Tool.showAlertDialog(ctx, dig, true, true);
	}

	/**
	 * 向新建的群发送文本消息
	 */
	public void sendText(String content, int type) {
		// Builds a group text message addressed to emgroup. Sender details travel as attributes,
		// with the phone used when the nickname is empty and an empty string when there is no head
		// image.
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		TextMessageBody txtBody = new TextMessageBody(content);
		message.addBody(txtBody);
		message.setReceipt(emgroup.getGroupId());
		message.setChatType(EMMessage.ChatType.GroupChat);

		Account account = TvClientApplication.mInstance.getmAccount();
		message.setAttribute("dearname", StringUtil.isEmpty(account
				.getDearname()) ? account.getPhone() : account.getDearname());
		message.setAttribute("headimg",
				StringUtil.isEmpty(account.getHeadimg()) ? "" : account
						.getHeadimg());
		message.setAttribute("phone", account.getPhone());
		// The type is sent as a string attribute, for example "3" for the creation notice.
		message.setAttribute("type", type + "");
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				removeProgressDialog();
			}

			@Override
			public void onError(int i, String s) {
				removeProgressDialog();

			}

			@Override
			public void onProgress(int i, String s) {
			}
		});

	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	@Override
	public void updateHead() {
		// Adopts the adapter's own selection list as listChoose, so after this call both share one
		// list object.
		listChoose = cfAdapter.getListChoose();

		dataChangedHead();
	}
}
