/*
 * Lists friends with an avatar, a name and a checkbox whose state follows each FriendBean's
 * isChecked flag. setList swaps the data and refreshes the view, and getView builds each row once
 * and rebinds it through a ViewHolder tag. A separate list, listChoose, is created empty in the
 * constructor and returned by getListChoose.
 */
package com.dralenia.tvclient.ui.adapter.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.beans.FriendBean;
import com.dralenia.tvsdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseFriendsAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater inflater;
	private List<FriendBean> listdata;
	private List<FriendBean> listChoose;
	
	/**
	 * Stored by setUpdataHead, and getView does not call it.
	 */
	private updateHead uh;
	
	public void setUpdataHead(updateHead uh){
		this.uh=uh;
	}
	public ChooseFriendsAdapter(Context ctx,List<FriendBean> listdata){
		this.ctx=ctx;
		this.listdata=listdata;
		inflater=LayoutInflater.from(this.ctx);
		listChoose=new ArrayList<FriendBean>();
	}
	
	public void setList(List<FriendBean> listdata){
		this.listdata=listdata;
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int arg0) {
		return listdata.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View currentView, ViewGroup parent) {
		ViewHolder holder;
		if (currentView == null) {
			holder = new ViewHolder();
			currentView = inflater.inflate(R.layout.listview_item_choosefriend, null);
			holder.cb = (CheckBox) currentView.findViewById(R.id.item_choosefriend_cb);
			holder.tvName = (TextView) currentView.findViewById(R.id.item_choosefriend_tvName);
			holder.ivHead = (ImageView) currentView.findViewById(R.id.item_choosefriend_ivHead);
			currentView.setTag(holder);
		} else {
			holder = (ViewHolder) currentView.getTag();
		}
		TvClientApplication.mInstance.display(listdata.get(position).headimg, holder.ivHead, R.drawable.default_head,
				null);
		// When StringUtil.isEmpty reports the nickname as empty, an empty string is shown instead.
		holder.tvName.setText(StringUtil.isEmpty(listdata.get(position).dearname) ? "" : listdata.get(position).dearname);
		// Both branches are needed because a reused row may still show the previous item's checked
		// state.
		if(listdata.get(position).isChecked){
			holder.cb.setChecked(true);
		}else{
			holder.cb.setChecked(false);
		}	
		return currentView;
	}

	public static class ViewHolder {
		public CheckBox cb;
		public TextView tvName;
		public ImageView ivHead;
	}
	/**
	 * Returns the same list instance created in the constructor, so anything callers add to it is
	 * seen by later calls.
	 */
	public List<FriendBean> getListChoose(){
		return listChoose;
	}
	
	/**
	 * The callback type held in uh.
	 */
	public interface updateHead{
		void updateHead();
	}
	
}
