/*
 * Lists chat groups, each row showing the group name above a nested grid of member photos. On
 * every bind a new PhotosAdapter is created over the group's friendInfoBeans and set on the grid.
 * A scroll listener tied to the application's shared image loader is also attached to the grid.
 */
package com.dralenia.tvclient.ui.adapter.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.beans.GroupBean;
import com.dralenia.tvclient.ui.adapter.PhotosAdapter;
import com.dralenia.tvsdk.imageloader.core.listener.PauseOnScrollListener;

import java.util.List;

public class GroupAdapter extends BaseAdapter {

    private List<GroupBean> groupBeans;
    private Context ctx;

    public GroupAdapter(List<GroupBean> groupBeans, Context ctx) {
        super();
        this.groupBeans = groupBeans;
        this.ctx = ctx;
    }

    @Override
    public int getCount() {
        return groupBeans.size();
    }

    @Override
    public Object getItem(int arg0) {
        return groupBeans.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(ctx, R.layout.listv_item_chatgroup, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.item_chatgroup_tvName);
            holder.gv = (GridView) convertView.findViewById(R.id.item_chatgroup_gridView);
            // The listener pauses the shared image loader while the grid scrolls or flings, with
            // both flags set to true.
            holder.gv.setOnScrollListener(new PauseOnScrollListener(TvClientApplication.mInstance.imageLoader, true, true));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // These states are reset on every bind, so the nested grid, whether new or reused, stays
        // non-clickable, unpressed and disabled.
        holder.gv.setClickable(false);
        holder.gv.setPressed(false);
        holder.gv.setEnabled(false);
        // The name is read through emGroup, so every GroupBean needs a non-null emGroup.
        holder.tvName.setText(groupBeans.get(position).emGroup.getGroupName());
        // A new adapter on each bind means a reused row never shows the previous group's members.
        PhotosAdapter adapter = new PhotosAdapter(ctx, groupBeans.get(position).friendInfoBeans);
        holder.gv.setAdapter(adapter);
        holder.gv.setOnScrollListener(new PauseOnScrollListener(TvClientApplication.mInstance.imageLoader, true, true));
        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
        GridView gv;
    }
};
