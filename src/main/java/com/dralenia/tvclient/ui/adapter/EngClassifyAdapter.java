/*
 * Shows one row per EngFinishOrderBean with its classify label and its count followed by the
 * suffix "单". The list is kept by reference, and the adapter has no method of its own that changes
 * it.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.MyBaseAdapter;
import com.dralenia.tvclient.beans.EngFinishOrderBean;
import com.dralenia.tvsdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class EngClassifyAdapter extends MyBaseAdapter {
    private Context ctx;
    private List<EngFinishOrderBean> listdata = new ArrayList<EngFinishOrderBean>();
    private LayoutInflater inflater;

    public EngClassifyAdapter(List<EngFinishOrderBean> listdata, Context ctx) {
        this.ctx = ctx;
        this.listdata = listdata;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listdata.size();
    }

    @Override
    public Object getItem(int position) {
        return listdata.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View currentView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The holder is stored in the view's tag so a recycled row skips the findViewById lookups.
        if (currentView == null) {
            currentView = inflater.inflate(R.layout.eng_label_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.classify_tv = (TextView) currentView.findViewById(R.id.classify_tv);
            viewHolder.classify_count_tv = (TextView) currentView.findViewById(R.id.classify_count_tv);
            currentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) currentView.getTag();
        }
        // An empty classify skips setText and leaves whatever text the view already had.
        if (StringUtil.isNotEmpty(listdata.get(position).classify)) {
            viewHolder.classify_tv.setText(listdata.get(position).classify);
        }
        // The count is joined to the suffix as text, e.g. a count of 12 shows "12单".
        viewHolder.classify_count_tv.setText(listdata.get(position).count + "单");
        return currentView;
    }

    static class ViewHolder {
        TextView classify_tv;
        TextView classify_count_tv;
    }

}
