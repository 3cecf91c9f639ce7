/*
 * Renders a fixed list of 50 feedback rows that alternate between a received layout at even
 * positions and a sent layout at odd ones. There is no data source, so getItem returns null and
 * every id is 0. Sent rows load a head image from temp.png under the app's SD root directory
 * through the application's display helper, with R.drawable.headpic as the fallback.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.MyBaseAdapter;
import com.dralenia.tvsdk.utils.MDMUtils;

import java.io.File;

/**
 * 反馈界面的Adapter类
 *
 */
public class FeedbackAdapter extends MyBaseAdapter {
    private LayoutInflater inflater;
    private Context ctx;

    public FeedbackAdapter(Context ctx) {
        this.ctx = ctx;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        // Fixed count: positions 0 to 49 are always shown, whatever the feedback content.
        return 50;
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View currView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if (currView == null) {
            currView = inflater.inflate(R.layout.listview_item_feedback, null);
            holder.llReceive = (LinearLayout) currView
                    .findViewById(R.id.item_feedback_llReceive);
            holder.llSend = (LinearLayout) currView
                    .findViewById(R.id.item_feedback_llSend);
            holder.ivHead = (ImageView) currView
                    .findViewById(R.id.item_feedback_ivSendhead);
            currView.setTag(holder);
        } else {
            holder = (ViewHolder) currView.getTag();
        }
        // Example: positions 0, 2 and 4 show llReceive, while 1 and 3 show llSend. Both
        // visibilities are set on every bind because a recycled view may come from a row of the
        // other kind.
        if (position % 2 == 0) {
            holder.llReceive.setVisibility(View.VISIBLE);
            holder.llSend.setVisibility(View.GONE);
        } else {
            holder.llReceive.setVisibility(View.GONE);
            holder.llSend.setVisibility(View.VISIBLE);


            // The head image is looked up again on each bind of a sent row.
            File filehead = new File(MDMUtils.getAppSDRootDir(), "temp.png");
            // When temp.png does not exist, ivHead is left unchanged.
            if (filehead.exists()) {
                String imgAdderss = "file://" + filehead.getAbsolutePath();
                TvClientApplication.mInstance.display(imgAdderss, holder.ivHead,
                        R.drawable.headpic, null);
            }
        }
        return currView;
    }


    static class ViewHolder {

        LinearLayout llReceive;
        LinearLayout llSend;
        ImageView   ivHead;

    }

}
