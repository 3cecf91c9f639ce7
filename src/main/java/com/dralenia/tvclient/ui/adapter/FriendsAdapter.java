/*
 * Lists FriendBean users with a head image and a name. When flag is 2, each row also shows an add
 * button or an invite button, chosen from the bean's waitforhanding value. Tapping add gives the
 * button a waiting look at once, then posts a friend request with the friend's id and the
 * signed-in account's id through MyHttpRequest. Success marks the bean as waiting with "1";
 * failure shows the message and rebinds. setList swaps in a new list and rebinds.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.beans.FriendBean;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.utils.StringUtil;

import java.util.ArrayList;

public class FriendsAdapter extends BaseAdapter implements OnClickListener {
    private Context mContext;

    private ArrayList<FriendBean> beans;

    private LayoutInflater inflater;
    /**
     * Only the value 2 enables the add and invite buttons; with any other value getView hides both
     * on every row.
     */
    private int flag;

    public FriendsAdapter(Context context, ArrayList<FriendBean> beans, int flag) {
        this.mContext = context;
        this.beans = beans;
        this.flag = flag;
        inflater = LayoutInflater.from(mContext);
    }


    /**
     * Replaces the list reference and rebinds all rows.
     */
    public void setList(ArrayList<FriendBean> beans) {
        this.beans = beans;
        this.notifyDataSetChanged();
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.friend_item_layout, null);
            holder = new ViewHolder();
            holder.user_head_img = (ImageView) convertView.findViewById(R.id.user_head_img);
            holder.user_name_tv = (TextView) convertView.findViewById(R.id.user_name_tv);
            holder.btAdd = (Button) convertView
                    .findViewById(R.id.item_friend_btnAdd);
            holder.btInvite = (Button) convertView
                    .findViewById(R.id.item_friend_btnInvite);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // If loading the image or setting the name throws, the exception is printed and the rest
        // of the row still binds.
        try {
            TvClientApplication.mInstance.display(beans.get(position).headimg, holder.user_head_img, R.drawable.default_head, null);
            // A null or empty dearname sets empty text, so a recycled row does not keep the
            // previous user's name.
            holder.user_name_tv.setText(StringUtil.isEmpty(beans.get(position).dearname) ? "" : beans.get(position).dearname);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // "1" shows invite, "0" shows add, and any other value or null hides both. Example: state
        // "0" with flag 1 hides both buttons.
        String state = beans.get(position).waitforhanding;
        if (state != null) {
            if (state.equals("1") && flag == 2) {
                holder.btAdd.setVisibility(View.GONE);
                holder.btInvite.setVisibility(View.VISIBLE);
            } else if (state.equals("0") && flag == 2) {
                holder.btAdd.setVisibility(View.VISIBLE);
                holder.btInvite.setVisibility(View.GONE);
                // A tap restyles the add button (below); a recycled row gets the add look back.
                holder.btAdd.setText("添加");
                holder.btAdd.setBackgroundResource(R.color.main_color_red);
                holder.btAdd.setClickable(true);
                holder.btAdd.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                holder.btAdd.setVisibility(View.GONE);
                holder.btInvite.setVisibility(View.GONE);
            }
        } else {
            holder.btAdd.setVisibility(View.GONE);
            holder.btInvite.setVisibility(View.GONE);
        }

        holder.user_head_img.setScaleType(ScaleType.FIT_XY);
        final ViewHolder itemHolder = holder;

        // A new listener is set on each bind and captures this row's position and holder.
        itemHolder.btAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The waiting look and setClickable(false) are applied before the request is sent,
                // so further taps do nothing while the request is pending.
                itemHolder.btAdd.setText("等待验证");
                itemHolder.btAdd.setBackgroundResource(R.drawable.download_kuang);
                itemHolder.btAdd.setClickable(false);
                itemHolder.btAdd.setTextColor(itemHolder.btAdd.getResources().getColor(R.color.main_color_red));
                // The id comes from the bean at the position captured when the row was bound.
                String friendId = beans.get(position).id;
                RequestParams params = new RequestParams();
                params.requestId = 2;
                params.addBodyParameter("friendUserId", friendId);
                params.addBodyParameter("userId", TvClientApplication.getInstanse().getmAccount().getId());
                MyHttpRequest.sendPost(params, "http://server.example:8080/app/personController/addFriendReq.do", new ManagerCallBack<String>() {
                    @Override
                    public void onSuccess(String returnContent) {
                        super.onSuccess(returnContent);

                        ResponseBean bean = JSON.parseObject(returnContent, ResponseBean.class);
                        // The row now waits for verification, which the invite button shows.
                        beans.get(position).waitforhanding = "1";
                        // No rebind happens on success, so the button keeps its waiting look until
                        // the next notifyDataSetChanged shows the invite button.
                        Tool.showToast(mContext, "添加好友请求已发送");
                    }

                    @Override
                    public void onFailure(String msg) {
                        super.onFailure(msg);
                        Tool.showToast(mContext, "" + msg);
                        // Rebinding gives the row its add button back, so the user can try again.
                        notifyDataSetChanged();
                    }
                });


            }
        });
        return convertView;
    }

    /**
     * Cached in each row view's tag so recycled rows skip the findViewById lookups.
     */
    public final class ViewHolder {
        public TextView user_name_tv;
        public ImageView user_head_img;
        public Button btAdd, btInvite;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    break;
            }
        }
    };


}
