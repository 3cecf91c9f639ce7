/*
 * Binds NoticeBean notifications to rows and turns button taps into POST requests whose replies
 * update the same beans. getView chooses which layout is visible from the bean's type and its
 * friend_state, attention_state or share_state: the follow button, the accept/decline buttons, or
 * the status layout. Accept, decline and follow taps show a progress dialog and call addAttention,
 * agreeOrRefuse or agreeOrRefuseShareDevs. Each of these tags its RequestParams with a requestId
 * and sends it through requestData. The callback dismisses the dialog, writes the new state into
 * the bean at the tapped position and calls notifyDataSetChanged, so getView redraws that row in
 * its answered state.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.beans.Account;
import com.dralenia.tvclient.beans.NoticeBean;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.act.AccountAct;
import com.dralenia.tvclient.ui.dialog.CustomToast;
import com.dralenia.tvclient.ui.dialog.MyProgressDialog;
import com.dralenia.tvclient.ui.dialog.ShareDevDialog;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.utils.StringUtil;

import java.util.ArrayList;

public class NoticeAdapter extends BaseAdapter implements OnCancelListener {
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<NoticeBean> beans;
	/**
	 * Holds the dialog from the latest tap; requestData's callbacks dismiss whichever dialog this
	 * field refers to when a reply arrives.
	 */
	private MyProgressDialog myProgressDialog;

	public NoticeAdapter(Context mContext, ArrayList<NoticeBean> beans) {
		super();
		this.mContext = mContext;
		this.beans = beans;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Click listeners are set again on every call, not only on inflation. A recycled row's views
	 * would otherwise keep closures over the position they were first bound to.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.notice_item_layout, null);
			holder = new ViewHolder();
			holder.add_friend_layout = (LinearLayout) convertView
					.findViewById(R.id.add_friend_layout);
			holder.confirm_add_friend_layout = (LinearLayout) convertView
					.findViewById(R.id.confirm_add_friend_layout);
			holder.attentioned_layout = (LinearLayout) convertView
					.findViewById(R.id.attentioned_layout);
			holder.state_tv = (TextView) convertView
					.findViewById(R.id.state_tv);
			holder.agree_tv_btn = (TextView) convertView
					.findViewById(R.id.agree_tv_btn);
			holder.disagree_tv_btn = (TextView) convertView
					.findViewById(R.id.disagree_tv_btn);
			holder.user_head_img = (ImageView) convertView
					.findViewById(R.id.user_head_img);
			holder.user_name_tv = (TextView) convertView
					.findViewById(R.id.user_name_tv);
			holder.msg_tv = (TextView) convertView.findViewById(R.id.msg_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 打开他人个人信息界面
		holder.user_head_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens AccountAct for the bean's userid, passed under the key user_id.
				Intent intent = new Intent(mContext, AccountAct.class);

				intent.putExtra("user_id", beans.get(position).userid);
				mContext.startActivity(intent);
			}
		});

		/**
		 * 同意按钮
		 */
		holder.agree_tv_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myProgressDialog = new MyProgressDialog(mContext);
				myProgressDialog.show();
				// Type 1 taps go to the friend-request handler and type 4 taps to the device-share
				// handler; both receive true here to mean accept.
				if (beans.get(position).type == 1) {
					agreeOrRefuse(beans.get(position).id, true, position);
				} else if (beans.get(position).type == 4) {

					// 还能再次共享时，查询可共享给对方的设备
					if (!beans.get(position).canNotShareAgain) {

						// While the sender can still be offered devices, this asks the server
						// which of the current account's devices can be shared with
						// send_req_userid. The query runs alongside the accept request below, not
						// before it.
						Account account = TvClientApplication.getInstanse()
								.getmAccount();
						RequestParams requestParams = new RequestParams();
						requestParams.addBodyParameter("userId",
								account.getId());
						requestParams.addBodyParameter("toUserId",
								beans.get(position).send_req_userid);
						requestParams.requestId = 2;
						MyHttpRequest
								.sendPost(
										requestParams,
										"http://api.example:8080/zhiKey/foundController/getCanSharedDevices.do",
										new ManagerCallBack<String>() {
											@Override
											public void onSuccess(
													String returnContent) {
												super.onSuccess(returnContent);

												ResponseBean responseBean = JSON
														.parseObject(
																returnContent,
																ResponseBean.class);
												// ShareDevDialog opens only when the reply's obj
												// parses to a JSON array with at least one element;
												// an empty array shows nothing.
												if (JSON.parseArray(
														responseBean.obj)
														.size() > 0) {
													ShareDevDialog sdd = new ShareDevDialog(
															mContext,
															beans.get(position).send_req_userid);
													sdd.show();

												}

											}

											@Override
											public void onFailure(String msg) {
												super.onFailure(msg);
												Tool.showToast(mContext, msg);
											}
										});
					}
					// The accept request is sent on every type 4 tap, whether or not the device
					// query above was made.
					agreeOrRefuseShareDevs(beans.get(position).id, true,
							position);

				}

			}
		});

		/**
		 * 不同意按钮
		 */
		holder.disagree_tv_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myProgressDialog = new MyProgressDialog(mContext);
				myProgressDialog.show();
				if (beans.get(position).type == 1) {
					agreeOrRefuse(beans.get(position).id, false, position);
				} else if (beans.get(position).type == 4) {
					// Decline uses the same two handlers as accept, with false, so the callback
					// stores state 3 instead of 2.
					agreeOrRefuseShareDevs(beans.get(position).id, false,
							position);
				}
			}
		});

		/** 添加关注 */
		holder.add_friend_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myProgressDialog = new MyProgressDialog(mContext);
				myProgressDialog.show();
				// Follows send_req_userid and passes the notice id along with it.
				addAttention(beans.get(position).send_req_userid, position,
						beans.get(position).id);
			}
		});

		// Binding runs inside a try, so an exception while filling the row is printed and the row
		// is still returned, possibly only partly bound.
		try {
			holder.msg_tv.setText(beans.get(position).msg);

			TvClientApplication.mInstance.display(beans.get(position).headimg,
					holder.user_head_img, R.drawable.default_head, null);

			holder.user_name_tv.setText(beans.get(position).dearname);

			// Types 1 and 4 use one scheme. State 1 shows the accept/decline layout, 2 shows the
			// attentioned layout with the agreed text, and 3 shows the same layout with the
			// refused text.
			if (beans.get(position).type == 1) {
				holder.state_tv.setVisibility(View.VISIBLE);

				/**
				 * 添加好友
				 */
				if (beans.get(position).friend_state == 1) {
					holder.add_friend_layout.setVisibility(View.GONE);
					holder.attentioned_layout.setVisibility(View.GONE);
					holder.confirm_add_friend_layout.setVisibility(View.VISIBLE);
				} else if (beans.get(position).friend_state == 2) {
					holder.add_friend_layout.setVisibility(View.GONE);
					holder.attentioned_layout.setVisibility(View.VISIBLE);
					holder.confirm_add_friend_layout.setVisibility(View.GONE);
					holder.state_tv.setText("已同意");
				} else if (beans.get(position).friend_state == 3) {
					holder.add_friend_layout.setVisibility(View.GONE);
					holder.attentioned_layout.setVisibility(View.VISIBLE);
					holder.confirm_add_friend_layout.setVisibility(View.GONE);
					holder.state_tv.setText("已拒绝");
				}
			} else if (beans.get(position).type == 2) {
				/**
				 * 添加关注
				 **/
				holder.state_tv.setVisibility(View.VISIBLE);
				holder.add_friend_layout.setVisibility(View.GONE);
				holder.attentioned_layout.setVisibility(View.VISIBLE);
				holder.confirm_add_friend_layout.setVisibility(View.GONE);
				// The attentioned layout is shown by default. State 1 (not yet followed) shows the
				// follow button instead.
				if (beans.get(position).attention_state == 1) {
					holder.add_friend_layout.setVisibility(View.VISIBLE);
					holder.attentioned_layout.setVisibility(View.GONE);
				} else if (beans.get(position).attention_state == 2) {

					holder.add_friend_layout.setVisibility(View.GONE);
					holder.attentioned_layout.setVisibility(View.VISIBLE);
					holder.state_tv.setText("已关注");
				}
			} else if (beans.get(position).type == 3) {
				// Type 3 shows only the attentioned layout and hides the status text entirely.
				holder.add_friend_layout.setVisibility(View.GONE);
				holder.attentioned_layout.setVisibility(View.VISIBLE);
				holder.confirm_add_friend_layout.setVisibility(View.GONE);
				holder.state_tv.setVisibility(View.GONE);
			} else if (beans.get(position).type == 4) {
				holder.state_tv.setVisibility(View.VISIBLE);

				/** 共享设备 */
				if (beans.get(position).share_state == 1) {
					holder.add_friend_layout.setVisibility(View.GONE);
					holder.attentioned_layout.setVisibility(View.GONE);
					holder.confirm_add_friend_layout.setVisibility(View.VISIBLE);
				} else if (beans.get(position).share_state == 2) {
					holder.add_friend_layout.setVisibility(View.GONE);
					holder.attentioned_layout.setVisibility(View.VISIBLE);
					holder.confirm_add_friend_layout.setVisibility(View.GONE);
					holder.state_tv.setText("已同意");
				} else if (beans.get(position).share_state == 3) {
					holder.add_friend_layout.setVisibility(View.GONE);
					holder.attentioned_layout.setVisibility(View.VISIBLE);
					holder.confirm_add_friend_layout.setVisibility(View.GONE);
					holder.state_tv.setText("已拒绝");
				} else {
					// A share_state outside 1 to 3 hides the status text and the follow layout but
					// keeps their space, because INVISIBLE is used rather than GONE.
					holder.state_tv.setVisibility(View.INVISIBLE);
					holder.add_friend_layout.setVisibility(View.INVISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return convertView;
	}

	/**
	 * 关注
	 */
	public void addAttention(String attentionedId, final int pos,
			String notifyId) {

		// requestId 1 tells requestData's callback to mark the bean as followed. The user id is
		// read from the application's current account, which must already be set.
		RequestParams requestParams = new RequestParams();
		requestParams.requestId = 1;
		requestParams.addBodyParameter("userId", TvClientApplication
				.getInstanse().getmAccount().getId());
		requestParams.addBodyParameter("attentionedId", attentionedId);
		requestParams.addBodyParameter("notifyId", notifyId);
		requestData(requestParams, "addAttention.do", pos, false);
	}

	/**
	 * 同意或拒绝用户好友关注
	 */
	public void agreeOrRefuse(String notificationId, boolean flag,
			final int pos) {

		RequestParams requestParams = new RequestParams();
		requestParams.requestId = 2;
		// The flag is sent as the text true or false and also passed on, so the callback knows
		// whether to store state 2 or 3.
		requestParams.addBodyParameter("isAgree", "" + flag);
		requestParams.addBodyParameter("notifyId", notificationId);

		requestData(requestParams, "handFriendReq.do", pos, flag);
	}

	/**
	 * 同意或拒绝共享设备
	 */
	public void agreeOrRefuseShareDevs(String notificationId, boolean flag,
			final int pos) {

		RequestParams requestParams = new RequestParams();
		// requestId 3 routes the reply to the share-state branch of requestData's callback.
		requestParams.requestId = 3;
		requestParams.addBodyParameter("isAgree", "" + flag);
		requestParams.addBodyParameter("notifyId", notificationId);

		requestData(requestParams, "handShareDeviceReq.do", pos, flag);
	}

	/**
	 * 
	 * @param url
	 *            url 传 addAttention.do等
	 */
	public void requestData(final RequestParams params, String url,
			final int pos, final boolean flag) {
		// Appends url to the personController base address, so each caller passes only the final
		// segment, such as handFriendReq.do.
		MyHttpRequest.sendPost(params, "http://api.example:8080/zhiKey/personController/"
				+ url, new ManagerCallBack<String>() {
			@Override
			public void onSuccess(String returnContent) {
				super.onSuccess(returnContent);

				// The dialog is dismissed before the reply is parsed, so it closes even if the
				// body cannot be parsed.
				if (myProgressDialog != null)
					myProgressDialog.dismiss();
				ResponseBean responseBean = JSON.parseObject(returnContent,
						ResponseBean.class);
				// For requestId 1 and 2, the bean changes only if the reply carries a non-empty
				// msg, which is also shown as a toast. For requestId 3, share_state changes on any
				// successful reply. Example: declining a friend request (flag false) with a
				// non-empty msg sets friend_state to 3, and the rebind shows the refused text.
				if (params.requestId == 1) {
					if (StringUtil.isNotEmpty(responseBean.msg)) {
						CustomToast.show(responseBean.msg, Toast.LENGTH_LONG);
						beans.get(pos).attention_state = 2;
						NoticeAdapter.this.notifyDataSetChanged();
					}
				} else if (params.requestId == 2) {
					// 处理好友同意或者拒绝
					if (StringUtil.isNotEmpty(responseBean.msg)) {
						CustomToast.show(responseBean.msg, Toast.LENGTH_LONG);
						if (flag) {
							beans.get(pos).friend_state = 2;
						} else
							beans.get(pos).friend_state = 3;

						NoticeAdapter.this.notifyDataSetChanged();
					}
				} else if (params.requestId == 3) {
					// 处理设备共享
					if (flag) {
						beans.get(pos).share_state = 2;
					} else {
						beans.get(pos).share_state = 3;
					}
					NoticeAdapter.this.notifyDataSetChanged();
				}

			}

			@Override
			public void onFailure(String msg) {
				// On failure the bean is left unchanged and only the dialog is closed, so the row
				// keeps its buttons for another try.
				super.onFailure(msg);
				if (myProgressDialog != null)
					myProgressDialog.dismiss();

			}
		});
	}

	/**
	 * Stored in each row's tag by getView, so recycled rows skip the findViewById lookups.
	 */
	public final class ViewHolder {
		public View user_head_layout;
		public ImageView user_head_img;
		public TextView user_name_tv;
		public TextView opers_pics;
		public TextView msg_tv;
		public LinearLayout add_friend_layout, confirm_add_friend_layout,
				attentioned_layout;
		public TextView state_tv, agree_tv_btn, disagree_tv_btn;
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

}
