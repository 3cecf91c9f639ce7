/*
 * Lists users from PraseBean with an avatar and a name, and clicking an avatar opens AccountAct
 * with that bean's id. addAttention builds a follow request from the current account's id, the
 * target user id and a notifyId, tags it with requestId 1, and hands it to requestData.
 * requestData appends the endpoint name to a fixed controller base address and sends a POST. On
 * success it dismisses the progress dialog if one exists and parses a ResponseBean. For requestId
 * 1 with a non-empty msg, it shows a toast, marks the bean at pos as followed and refreshes the
 * list. On failure it only dismisses the dialog.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.beans.PraseBean;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.act.AccountAct;
import com.dralenia.tvclient.ui.dialog.CustomToast;
import com.dralenia.tvclient.ui.dialog.MyProgressDialog;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.utils.StringUtil;

import java.util.ArrayList;

/**
 * 
 * @ClassName: PraseAdapter
 * @Description: 关注的 Adapter
 */
public class PraseAdapter extends BaseAdapter implements DialogInterface.OnCancelListener {

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<PraseBean> beans;
	private MyProgressDialog myProgressDialog;

	public PraseAdapter(Context context, ArrayList<PraseBean> beans) {
		this.mContext = context;
		this.beans = beans;
		this.inflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return beans.size();
	}

	public Object getItem(int position) {
		return beans.get(position);
	}

	public long getItemId(int position) {
		// The item id is the row position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.prase_item_layout, null);

			holder = new ViewHolder();
			holder.add_friend_layout = (LinearLayout) convertView
					.findViewById(R.id.add_friend_layout);
			holder.attentioned_layout = (LinearLayout) convertView
					.findViewById(R.id.attentioned_layout);
			holder.state_tv = (TextView) convertView.findViewById(R.id.state_tv);

			holder.user_head_img = (ImageView) convertView.findViewById(R.id.user_head_img);
			holder.user_name_tv = (TextView) convertView.findViewById(R.id.user_name_tv);

			holder.msg_tv = (TextView) convertView.findViewById(R.id.msg_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 用户头像
		holder.user_head_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到用户信息
				Intent intent = new Intent(mContext, AccountAct.class);
				// This passes the bean's id, not a separate user field, as "user_id".
				intent.putExtra("user_id", beans.get(position).id);
				mContext.startActivity(intent);
			}
		});
		// The default avatar shows until the image loads, or if it fails.
		TvClientApplication.mInstance.display(beans.get(position).headimg, holder.user_head_img,
				R.drawable.default_head, null);
		holder.user_name_tv.setText(beans.get(position).dearname);

		return convertView;

	}

	/**
	 * 
	 * @Description: 添加关注
	 * @param userId
	 * @param pos
	 * @param notifyId
	 */
	public void addAttention(String userId, int pos, String notifyId) {

		RequestParams params = new RequestParams();
		// requestId 1 is the value onSuccess checks before it applies the follow result to the
		// list.
		params.requestId = 1;
		// The follower is the account held by the application instance, and the person followed is
		// the userId argument.
		params.addBodyParameter("userId", TvClientApplication.getInstanse().getmAccount().getId());
		params.addBodyParameter("attentionedId", userId);
		params.addBodyParameter("notifyId", notifyId);

		// For example, this posts to the base path followed by "addAttention.do".
		requestData(params, "addAttention.do", pos, false);
	}

	/**
	 * 
	 * @Description: 请求数据
	 * @param params
	 * @param url
	 * @param pos
	 * @param judgeFlag
	 */
	public void requestData(final RequestParams params, String url, final int pos,
			final boolean judgeFlag) {

		// The endpoint name is simply concatenated, so url must carry no leading slash.
		String serverUrl = "http://app-server.example:8080/zhiKey/personController/" + url;

		MyHttpRequest.sendPost(params, serverUrl, new ManagerCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);

				// The null check lets requests run whether or not a progress dialog was shown.
				if (myProgressDialog != null) {
					myProgressDialog.dismiss();
				}

				// The response body is parsed as JSON into a ResponseBean before any field is
				// read.
				ResponseBean data = JSON.parseObject(t, ResponseBean.class);
				if (params.requestId == 1) {
					// An empty msg is treated as no result: no toast is shown and the row stays
					// unfollowed.
					if (StringUtil.isNotEmpty(data.msg)) {
						CustomToast.show(data.msg, Toast.LENGTH_LONG);

						// pos must still index the same bean when the response arrives. Setting
						// hasAttention to 1 and notifying redraws the list with the new state.
						beans.get(pos).hasAttention = 1;
						notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				super.onFailure(errorMsg);
				// A failed request changes no bean and shows no message.
				if (myProgressDialog != null) {
					myProgressDialog.dismiss();
				}
			}
		});

	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	public final class ViewHolder {

		public ImageView user_head_img;
		public TextView user_name_tv, agree_tv_btn, disagree_tv_btn;
		public TextView msg_tv, opers_pics, state_tv;
		public LinearLayout confirm_add_friend_layout, add_friend_layout, attentioned_layout;
		public View user_head_layout;

	}
}
