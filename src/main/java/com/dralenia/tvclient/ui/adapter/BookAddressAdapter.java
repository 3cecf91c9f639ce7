/*
 * Binds one phone contact per row and picks the action the row offers from the contact's isexists,
 * userid, waitforhanding and friend_id fields. When isexists is 1, the row shows the nickname plus
 * a disabled pending button, an Add button or an added marker; when it is 0, it shows an Invite
 * button. Add posts a friend request to the server and toasts the reply. Invite opens the SMS
 * composer with a prefilled message to the contact's phone. Click listeners are created on each
 * bind and capture the row position, so a recycled view acts on the row it currently shows.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.beans.BookAddressBean;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.widget.circleimageview.RoundAngleImageView;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.utils.StringUtil;

import java.util.List;

public class BookAddressAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context ctx;
    /**
     * Held by reference; getCount, getView and both click handlers read it directly.
     */
    private List<BookAddressBean> list;

    public BookAddressAdapter(Context context, List<BookAddressBean> list) {
        this.ctx = context;
        this.list = list;
        this.inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View currentView, ViewGroup arg2) {
        ViewHolder holder = null;
        if (null == currentView) {
            currentView = inflater.inflate(R.layout.listview_item_bookaddress, null);
            holder = new ViewHolder();
            holder.btnAdd = (Button) currentView.findViewById(R.id.item_bookaddress_btnAdd);
            holder.btnAdded = (Button) currentView.findViewById(R.id.item_bookaddress_btnAdded);
            holder.btnInvite = (Button) currentView.findViewById(R.id.item_bookaddress_btnInvite);
            holder.ivHead = (RoundAngleImageView) currentView.findViewById(R.id.item_bookaddress_ivHead);
            holder.tvName = (TextView) currentView.findViewById(R.id.item_bookaddress_tvName);
            holder.tvNickname = (TextView) currentView.findViewById(R.id.item_bookaddress_tvNickname);
            currentView.setTag(holder);
        } else {
            holder = (ViewHolder) currentView.getTag();
        }
        // Concatenating with an empty string turns a null name into the text "null".
        holder.tvName.setText("" + list.get(position).getName());
        holder.tvNickname.setText(list.get(position).getDearname());
        // State 0 leads to the Invite button, and state 1 leads to one of the three friend layouts
        // below.
        int state = list.get(position).getIsexists();
        int waitforhanding = list.get(position).getWaitforhanding();
        String nickname = list.get(position).getDearname() == null ? "" : list.get(position).getDearname();
        String friendid = list.get(position).getFriend_id();
        // Branch order matters: a pending request (userid set and waitforhanding 1) wins even when
        // friend_id is also set, and only after that does friend_id's emptiness choose between Add
        // and added.
        if (state == 1 && StringUtil.isNotEmpty(list.get(position).getUserid()) && waitforhanding == 1) {            //不是好友，TA还未加自己
            holder.tvNickname.setText("极客：  " + nickname);
            holder.tvNickname.setVisibility(View.VISIBLE);
            holder.btnAdd.setVisibility(View.VISIBLE);
            holder.btnAdded.setVisibility(View.GONE);
            holder.btnInvite.setVisibility(View.GONE);
            holder.btnAdd.setText("等待验证");
            // Disabled rather than unclickable: setting the click listener below makes a view
            // clickable again.
            holder.btnAdd.setEnabled(false);
        } else if (state == 1 && StringUtil.isEmpty(friendid)) {                        //不是好友，自己向TA申请好友请求
            holder.tvNickname.setText("极客：  " + nickname);
            holder.tvNickname.setVisibility(View.VISIBLE);
            holder.btnAdd.setVisibility(View.VISIBLE);
            holder.btnAdded.setVisibility(View.GONE);
            holder.btnInvite.setVisibility(View.GONE);
            holder.btnAdd.setText("添加");
            // Re-enabled because a recycled view may have been disabled by the pending branch.
            holder.btnAdd.setEnabled(true);
        } else if (state == 1 && StringUtil.isNotEmpty(friendid)) {                     //好友
            holder.tvNickname.setText("极客：  " + nickname);
            holder.tvNickname.setVisibility(View.VISIBLE);
            holder.btnAdd.setVisibility(View.GONE);
            holder.btnAdded.setVisibility(View.VISIBLE);
            holder.btnInvite.setVisibility(View.GONE);
        } else if (state == 0) {                                //极客未注册
            holder.tvNickname.setVisibility(View.GONE);
            holder.btnAdd.setVisibility(View.GONE);
            holder.btnAdded.setVisibility(View.GONE);
            holder.btnInvite.setVisibility(View.VISIBLE);
        }
        // The head image loads for every state, with default_head as the placeholder.
        TvClientApplication.mInstance.display(list.get(position).getHeadimg(), holder.ivHead, R.drawable.default_head, null);
        holder.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request targets the contact's userid, not friend_id, and sends the current
                // user's id from the application alongside it.
                String friendId = list.get(position).getUserid();
                RequestParams params = new RequestParams();
                params.requestId = 2;
                params.addBodyParameter("friendUserId", friendId);
                params.addBodyParameter("userId", TvClientApplication.getInstanse().getUserId_2());
                MyHttpRequest.sendPost(params, "http://api.example:8080/zhiKey/personController/addFriendReq.do",
                        new ManagerCallBack<String>() {
                    @Override
                    public void onSuccess(String returnContent) {
                        super.onSuccess(returnContent);
                        // The reply's msg field is toasted whatever it says; notifyDataSetChanged
                        // rebinds rows from the same list, which this handler does not change.
                        ResponseBean responseBean = JSON.parseObject(returnContent, ResponseBean.class);
                        Tool.showToast(ctx, "" + responseBean.msg);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String msg) {
                        super.onFailure(msg);
                        // On failure only the message is toasted, and the row keeps its state.
                        Tool.showToast(ctx, "" + msg);
                    }
                });


            }
        });
        holder.btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An smsto: URI with ACTION_SENDTO opens a messaging app addressed to the
                // contact's phone, with sms_body as the draft text.
                Uri smsToUri = Uri.parse("smsto:" + list.get(position).getPhone());
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                intent.putExtra("sms_body", "我在电视极客，享受超远距离推送图片，推荐你也体验一下>> http://download.example/jeewx-framework/context/app/download.html");
                ctx.startActivity(intent);
            }
        });
        return currentView;
    }

    /**
     * Caches a row's child views as its tag so findViewById runs once per inflated view.
     */
    static class ViewHolder {
        Button btnAdd;
        Button btnAdded;
        Button btnInvite;

        RoundAngleImageView ivHead;
        Button item_friend_btnAdd;
        Button item_friend_btnAdded;
        Button item_friend_btnInvite;
        TextView tvName;
        TextView tvNickname;
    }
}
