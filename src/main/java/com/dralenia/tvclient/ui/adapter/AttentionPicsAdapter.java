/*
 * Feeds a list view that lays out pictures two per row: row n shows the beans at indexes 2n and
 * 2n+1, and the second slot is hidden when no bean exists there. getView binds each slot's image,
 * like count, comment count and short date. It then stores the bean index as the slot view's tag
 * and routes both slots' clicks to this adapter. onClick reads that tag back, copies the matching
 * bean into a SearchEntity and opens the detail screen with it. The constructor keeps a reference
 * to the caller's list, and every row lookup reads that list directly.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.beans.MyPicsbean;
import com.dralenia.tvclient.beans.SearchEntity;
import com.dralenia.tvclient.ui.act.PicsDetailAct;

import java.util.ArrayList;

public class AttentionPicsAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Flat list of pictures; rows are pairs taken from it, so its size, not the row count, bounds
     * every index used below.
     */
    private ArrayList<MyPicsbean> beans;

    public AttentionPicsAdapter(Context context, ArrayList<MyPicsbean> beans) {
        this.mContext = context;
        this.beans = beans;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // Row count is the bean count halved and rounded up: 5 beans give 2 + 1 = 3 rows, 4 give
        // 2, 1 gives 1 and an empty list gives 0.
        return beans.size() == 1 ? beans.size() : (beans.size() % 2 == 0 ? beans.size() / 2 : beans.size() / 2 + 1);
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
        ViewHolder holder = null;
        // Rows are recycled: a view is inflated and its children cached in a ViewHolder tag only
        // the first time, and later binds reuse that holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.attention_item_layout, null);
            holder = new ViewHolder();
            holder.item_layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
            holder.pics_layout1 = (LinearLayout) convertView.findViewById(R.id.pics_layout1);
            holder.pics_layout2 = (LinearLayout) convertView.findViewById(R.id.pics_layout2);
            holder.pics_album1 = (ImageView) convertView.findViewById(R.id.pics_album1);
            holder.like_count_tv1 = (TextView) convertView.findViewById(R.id.like_count_tv1);
            holder.msg_count_tv1 = (TextView) convertView.findViewById(R.id.msg_count_tv1);
            holder.send_date_tv1 = (TextView) convertView.findViewById(R.id.send_date_tv1);
            holder.pics_album2 = (ImageView) convertView.findViewById(R.id.pics_album2);
            holder.like_count_tv2 = (TextView) convertView.findViewById(R.id.like_count_tv2);
            holder.msg_count_tv2 = (TextView) convertView.findViewById(R.id.msg_count_tv2);
            holder.send_date_tv2 = (TextView) convertView.findViewById(R.id.send_date_tv2);
            holder.album_item_layout = (LinearLayout) convertView.findViewById(R.id.album_item_layout);
            holder.my_pics_tv = (TextView) convertView.findViewById(R.id.my_pics_tv);
            holder.contact_me_tv = (TextView) convertView.findViewById(R.id.contact_me_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any exception while binding, such as a push_time whose first part is shorter than five
        // characters, is printed and ends binding for that row early; the tags and listeners below
        // are still set.
        try {
            // The first slot shows bean 2*position, and its image loads through the application's
            // display call with default_pic_photo as the placeholder.
            TvClientApplication.mInstance.display(beans.get(position * 2).filekey, holder.pics_album1,
                    R.drawable.default_pic_photo, null);
            holder.like_count_tv1.setText(beans.get(position * 2).clickpraise_num + "");
            holder.msg_count_tv1.setText(beans.get(position * 2).tvcomment_num + "");
            if (beans.get(position * 2).push_time != null) {
                // Keeps the part before the first space and drops its first five characters, so a
                // value in yyyy-MM-dd HH:mm:ss form shows as MM-dd.
                String dateTemp = beans.get(position * 2).push_time.split(" ")[0];
                String date = dateTemp.substring(5, dateTemp.length());
                holder.send_date_tv1.setText(date);
            }

            // The second slot is shown only when bean 2*position+1 exists; on row 2 of 5 beans,
            // index 5 is out of range, so the slot is made INVISIBLE rather than GONE and still
            // takes its space in the row.
            if (position * 2 + 1 < beans.size() && beans.size() > 1) {
                holder.pics_layout2.setVisibility(View.VISIBLE);
                TvClientApplication.mInstance.display(beans.get(position * 2 + 1).filekey, holder.pics_album2,
                        R.drawable.default_pic_photo, null);
                holder.like_count_tv2.setText(beans.get(position * 2 + 1).clickpraise_num + "");
                holder.msg_count_tv2.setText(beans.get(position * 2 + 1).tvcomment_num + "");
                if (beans.get(position * 2 + 1).push_time != null) {
                    String dateTemp = beans.get(position * 2 + 1).push_time.split(" ")[0];
                    String date = dateTemp.substring(5, dateTemp.length());
                    holder.send_date_tv2.setText(date);
                }
            } else {
                holder.pics_layout2.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.album_item_layout.setVisibility(View.VISIBLE);
        // Each slot's tag carries its bean index for onClick to parse back; it is set on every
        // bind because a recycled view may now show a different row.
        holder.pics_layout1.setTag(position * 2);
        holder.pics_layout2.setTag(position * 2 + 1);
        holder.pics_layout1.setOnClickListener(this);
        holder.pics_layout2.setOnClickListener(this);

        return convertView;
    }

    /**
     * Cache of one row's child views, stored as the row view's tag so findViewById runs once per
     * inflated view.
     */
    public final class ViewHolder {
        public TextView url;
        public ImageView pics_album1;
        public ImageView pics_album2;
        // album_item_layout
        public LinearLayout album_item_layout;
        // 我的图片
        public TextView my_pics_tv;
        // 联系我
        public TextView contact_me_tv;
        // 用户头像、联系方式
        public View user_head_layout;
        public TextView user_name;
        public LinearLayout item_layout, pics_layout1, pics_layout2;
        public TextView msg_count_tv1, send_date_tv1, like_count_tv1;
        public TextView msg_count_tv2, send_date_tv2, like_count_tv2;
    }

    @Override
    public void onClick(View v) {
        v.getRootView();
        // Both slots share this listener, so the view id selects the case and the tag, not the id,
        // selects the bean.
        switch (v.getId()) {
            case R.id.pics_layout1:
            case R.id.pics_layout2:
                Intent intent = new Intent(mContext, PicsDetailAct.class);
                try {
                    SearchEntity searchEntity = new SearchEntity();
                    // The tag holds the Integer set in getView, so toString and parseInt turn it
                    // back into the bean index.
                    int pos = Integer.parseInt(v.getTag().toString());
                    MyPicsbean myPicsbean = beans.get(pos);
                    if (myPicsbean != null) {
                        searchEntity.setHeadimg(myPicsbean.headimg);
                        searchEntity.setPushTime(myPicsbean.push_time);
                        searchEntity.setFilekey(myPicsbean.filekey);
                        searchEntity.setUserName(myPicsbean.dearname);
                        searchEntity.setId(myPicsbean.id);
                        searchEntity.setUserid(myPicsbean.userid);
                        searchEntity.setTvcommentNum(myPicsbean.tvcomment_num);
                        searchEntity.setClickpraiseNum(myPicsbean.clickpraise_num);
                        searchEntity.setIsopen(myPicsbean.isopen);
                        searchEntity.filekeyUrl = myPicsbean.filekey;
                        searchEntity.setDevice(myPicsbean.device);
                        searchEntity.setUsercommentNum(myPicsbean.usercomment_num);
                        searchEntity.setIsClickPraise(myPicsbean.isClickPraise);
                        searchEntity.filekeyUrl = myPicsbean.filekeyUrl;
                    }
                    // A SearchEntity is sent even when the bean is null, with no fields set; any
                    // exception, such as an index past the list end, is printed and no screen
                    // opens.
                    intent.putExtra("searchentity", searchEntity);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }
}
