/*
 * Lists the users who commented on or liked a picture, one row per ZanBean with an avatar, a name,
 * a date, a picture thumbnail and an action label chosen by judgeFlag. getView reuses rows through
 * a ViewHolder tag and attaches two click listeners again on every bind. Tapping the thumbnail
 * opens PicsDetailAct with a SearchEntity built from the bean, and tapping the avatar opens
 * AccountAct for that user. Both listeners read beans at the position captured when the row was
 * bound.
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
import com.dralenia.tvclient.beans.SearchEntity;
import com.dralenia.tvclient.beans.ZanBean;
import com.dralenia.tvclient.ui.act.AccountAct;
import com.dralenia.tvclient.ui.act.PicsDetailAct;

import java.util.ArrayList;

public class ZanAdapter extends BaseAdapter {

    private ArrayList<ZanBean> beans;
    private Context mContext;
    private LayoutInflater inflater;

    /**
     * A value of 0 selects the comment label in getView, and any other value selects the liked
     * label.
     */
    private int judgeFlag = 0;

    public ZanAdapter(Context context, ArrayList<ZanBean> beans, int judgeFlag) {
        super();
        this.mContext = context;
        this.beans = beans;
        this.judgeFlag = judgeFlag;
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

    /**
     * Each row's id is its position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.zan_item_layout, null);
            holder = new ViewHolder();
            holder.opers_pics = (TextView) convertView.findViewById(R.id.opers_pics);
            // Setting the tag before the remaining lookups works because the tag is the same
            // holder object that those lookups fill.
            convertView.setTag(holder);
            holder.user_name_tv = (TextView) convertView.findViewById(R.id.user_name_tv);
            holder.zan_date = (TextView) convertView.findViewById(R.id.zan_date);
            holder.pics_index = (ImageView) convertView.findViewById(R.id.pics_index);
            holder.user_head_img = (ImageView) convertView.findViewById(R.id.user_head_img);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listeners are replaced on every bind, so a reused row opens the item now at this
        // position rather than the one it showed before.
        holder.pics_index.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PicsDetailAct.class);
                try {
                    SearchEntity searchEntity = new SearchEntity();
                    ZanBean myPicsbean = beans.get(position);
                    // With a null bean, an empty SearchEntity is still passed under the
                    // "searchentity" key and the detail screen still opens.
                    if (myPicsbean != null) {
                        searchEntity.setHeadimg(myPicsbean.userheadimg);
                        searchEntity.setPushTime(myPicsbean.date);
                        searchEntity.setFilekey(myPicsbean.imgfilekey);
                        searchEntity.setUserName(myPicsbean.username);
                        searchEntity.setId(myPicsbean.imgpushId);
                        searchEntity.setUserid(myPicsbean.userid);
                    }
                    intent.putExtra("searchentity", searchEntity);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        holder.user_head_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AccountAct.class);
                // The bean's userid is passed under the "user_id" key, and this listener has no
                // try block around the lookup or the start call.
                intent.putExtra("user_id", beans.get(position).userid);
                mContext.startActivity(intent);
            }
        });
        // This check runs on every bind because a reused row may carry the label of an adapter
        // state it was first bound under.
        if (judgeFlag == 0) {
            holder.opers_pics.setText("评论");
        } else {
            holder.opers_pics.setText("赞了");
        }
        // A failure while setting the text or starting the image loads is printed, and the row is
        // returned as far as it got.
        try {
            holder.user_name_tv.setText(beans.get(position).username);
            holder.zan_date.setText(beans.get(position).date);
            TvClientApplication.mInstance.display(beans.get(position).userheadimg, holder.user_head_img, R.drawable.default_head, null);
            TvClientApplication.mInstance.display(beans.get(position).imgfilekey, holder.pics_index, R.drawable.default_pic_photo,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public final class ViewHolder {
        public View user_head_layout;
        public LinearLayout my_pics_layout;
        public TextView indicator_my_pics;
        public TextView indicator_contact_me;
        public LinearLayout contact_me_layout;
        public LinearLayout album_layout;
        public ImageView user_head_img;
        public TextView user_name;
        public TextView user_name_tv;
        public TextView opers_pics;
        public TextView zan_date;
        public ImageView pics_index;
        public TextView contact_me_tv;
        public TextView my_pics_tv;
        public LinearLayout album_item_layout;
    }
}
