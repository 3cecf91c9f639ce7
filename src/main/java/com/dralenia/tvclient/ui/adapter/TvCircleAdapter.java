/*
 * Builds rows for a list that mixes two kinds of GroupBean. Type 0 rows show the device name, its
 * push time and a fixed circle label. Every other type is treated as a chat group whose name,
 * last-message time and message summary come from the chat SDK conversation for the group id. Each
 * row also carries a non-clickable grid of member avatars filled by a fresh PhotosAdapter, and
 * rows keep their views in a ViewHolder stored as the tag.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.beans.GroupBean;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 朋友圈：电视圈（设备名、最近推送时间）和群聊（群名、最后一条消息、成员头像）
 */
public class TvCircleAdapter extends BaseAdapter {
	private Context ctx;
	private List<GroupBean> beans;

	public TvCircleAdapter(Context ctx, List<GroupBean> beans) {
		this.ctx = ctx;
		this.beans = beans;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(ctx, R.layout.item_tv_circle, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_circle_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_circle_time);
			holder.tvMsg = (TextView) convertView.findViewById(R.id.tv_circle_msg);
			holder.gvHeads = (GridView) convertView.findViewById(R.id.tv_circle_heads);
			// The avatar grid is disabled so its cells do not respond to clicks.
			holder.gvHeads.setEnabled(false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GroupBean bean = beans.get(position);
		// Any type other than 0 is read as a chat group, so emGroup must be set on those beans.
		if (bean.type == 0) {
			holder.tvName.setText(bean.devicename);
			holder.tvTime.setText(bean.push_time == null ? "" : bean.push_time);
			holder.tvMsg.setText("电视圈");
		} else {
			holder.tvName.setText(bean.emGroup.getGroupName());
			EMMessage last = EMChatManager.getInstance().getConversation(bean.emGroup.getGroupId()).getLastMessage();
			// The message time in milliseconds is formatted as month-day hour:minute, for example
			// 03-07 14:05. An empty conversation has no last message, which leaves both time and
			// text blank.
			holder.tvTime.setText(last == null ? "" : new SimpleDateFormat("MM-dd HH:mm").format(new Date(last.getMsgTime())));
			holder.tvMsg.setText(last == null ? "" : summary(last));
		}
		// A new PhotosAdapter on every bind replaces whatever grid the recycled row showed.
		holder.gvHeads.setAdapter(new PhotosAdapter(ctx, bean.friendInfoBeans));
		return convertView;
	}

	/**
	 * Voice messages become a voice marker, messages with a videourl attribute become a video
	 * marker, and all others use the body text. A non-empty dearname attribute is put in front
	 * with a full-width colon, so name A and text hi give A：hi.
	 */
	private static String summary(EMMessage message) {
		String name = message.getStringAttribute("dearname", "");
		String text;
		if (message.getType() == EMMessage.Type.VOICE) {
			text = "[语音]";
		} else if (message.getStringAttribute("videourl", null) != null) {
			text = "[视频]";
		} else {
			text = ((TextMessageBody) message.getBody()).getMessage();
		}
		return name.length() == 0 ? text : name + "：" + text;
	}

	static class ViewHolder {
		TextView tvName, tvTime, tvMsg;
		GridView gvHeads;
	}
}
