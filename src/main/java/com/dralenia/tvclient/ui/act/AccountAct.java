/*
 * Shows another user's profile: a header with follow and fan counts, name, avatar and follow
 * buttons, above a pull-to-zoom list of that user's pictures. Every resume and every pull-zoom
 * release fetches person info, and that response starts a request for the first page of pictures.
 * Scrolling near the end asks for further pages, using the last item's push time as the cursor.
 * requestData routes each response by requestId (1 pictures, 2 person info, 3 status message), and
 * header views are updated through the handler. isRefresh and lastItemPushTime are shared by these
 * paths and decide whether a page replaces the list or extends it.
 */
package com.dralenia.tvclient.ui.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.Account;
import com.dralenia.tvclient.beans.MyPicsbean;
import com.dralenia.tvclient.beans.PersonAttributesBean;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.adapter.AttentionPicsAdapter;
import com.dralenia.tvclient.ui.dialog.CustomToast;
import com.dralenia.tvclient.ui.widget.circleimageview.CircleImageView;
import com.dralenia.tvclient.ui.widget.parallaxlistview.PullToZoomBase;
import com.dralenia.tvclient.ui.widget.parallaxlistview.PullToZoomListViewEx;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AccountAct extends BaseActivity implements PullToZoomBase.OnPullZoomListener, DialogInterface.OnCancelListener, AdapterView.OnItemClickListener, View.OnClickListener, PullToZoomListViewEx.LoadMoreInterface {
    private ImageView accout_bg_img;//背景图像
    private CircleImageView user_head_img;//用户头像
    private LinearLayout msg_layout, guanzhu_layout, fensi_layout;//底部的消息，关注，和粉丝的布局
    private PullToZoomListViewEx parallax_list;
    private ImageView guanzhua_btn, guanzhua2_btn, left_img_btn, right_img_btn;
    private TextView guanzhu_count_tv, fensi_count_tv, user_name_tv;
    private LinearLayout head_bottom_layout;
    private AttentionPicsAdapter accPicsAdapter;
    /**
     * Backing list passed to accPicsAdapter by reference; page responses clear it or append to it,
     * then notify the adapter.
     */
    private ArrayList<MyPicsbean> beans;
    /**
     * Holds the latest outgoing person or page request and is rebuilt before each send, so no
     * earlier request's parameters carry over.
     */
    private RequestParams requestParams;
    /**
     * An empty string asks for the first page; each non-empty page response moves it to that
     * page's last item.
     */
    private String lastItemPushTime = "";//加载更多时的起始时间
    /**
     * Set before a reload so the next page response clears beans first; that response sets it back
     * to false.
     */
    public boolean isRefresh = false;//是否刷新数据
    private boolean isLoadMore = false;//是否为加载更多
    private Account accounts = null;//个人所有信息
    private PersonAttributesBean attributesBean = null;//个人属性信息，如是否已关注
    /**
     * Taken from the "user_id" extra; stays null when the intent carries no extras.
     */
    private String user_id; //被查看用户的id
    private RelativeLayout top_layout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ui_account_layout);
        // user_id must be read before initViews compares it with the signed-in id. No data is
        // loaded here, because onResume, which follows onCreate, starts the load.
        initParams();
        initViews();
        initListeners();
    }

    /**
     * Shows the progress dialog and posts a person-info request (id 2) for user_id, with the
     * signed-in account as visitor; its success handler then requests the first picture page.
     */
    private void getData() {
        showProgressDialog(this);
        requestParams = new RequestParams();
        requestParams.requestId = 2;
        requestParams.addBodyParameter("isMine", "false");
        requestParams.addBodyParameter("userId", user_id);
        requestParams.addBodyParameter("visitorId", TvClientApplication.getInstanse().getmAccount().getId());
        requestData(requestParams, "getPersonInfo.do");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marking a refresh makes the first-page response replace the list rather than append to
        // it, so returning to this screen does not duplicate pictures.
        isRefresh = true;
        getData();
    }

    @Override
    protected void initParams() {
        super.initParams();
        // A missing extras bundle throws here and is only logged, leaving user_id null; the
        // follow-button checks then treat the profile as someone else's.
        try {
            user_id = getIntent().getExtras().getString("user_id");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void initViews() {
        super.initViews();
        left_img_btn = (ImageView) findViewById(R.id.left_img_btn);
        left_img_btn.setBackgroundResource(R.drawable.guanzhu_back_btn_click);
        right_img_btn = (ImageView) findViewById(R.id.right_img_btn);
        right_img_btn.setVisibility(View.GONE);
        top_layout = (RelativeLayout) findViewById(R.id.top_layout);
        msg_layout = (LinearLayout) findViewById(R.id.msg_layout);
        guanzhu_layout = (LinearLayout) findViewById(R.id.guanzhu_layout);
        fensi_layout = (LinearLayout) findViewById(R.id.fensi_layout);
        user_head_img = (CircleImageView) findViewById(R.id.user_head_img);
        guanzhua_btn = (ImageView) findViewById(R.id.guanzhua_btn);
        guanzhua2_btn = (ImageView) findViewById(R.id.guanzhua2_btn);
        guanzhu_count_tv = (TextView) findViewById(R.id.guanzhu_count_tv);
        fensi_count_tv = (TextView) findViewById(R.id.fensi_count_tv);
        user_name_tv = (TextView) findViewById(R.id.user_name_tv);
        head_bottom_layout = (LinearLayout) findViewById(R.id.head_bottom_layout);
        head_bottom_layout.setVisibility(View.GONE);
        accout_bg_img = (ImageView) findViewById(R.id.accout_bg_img);
        parallax_list = (PullToZoomListViewEx) findViewById(R.id.parallax_list);
        parallax_list.setOnPullZoomListener(this);///设置放大的监听
        parallax_list.setLoadMoreInterface(this);//设置加载更多的接口监听

        //填充头部可伸缩区域的layouyParams
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int mScreenWidth = displayMetrics.widthPixels;
        int mScreenHeight = displayMetrics.heightPixels;
        // The header spans the full screen width and two fifths of the height; on a 1080x1920
        // display that is 1080 by 768 pixels.
        AbsListView.LayoutParams headerLayoutParams = new AbsListView.LayoutParams(mScreenWidth, (int) (mScreenHeight / 5.0f * 2));
        parallax_list.setHeaderLayoutParams(headerLayoutParams);

        beans = new ArrayList<>();
        //设置Adapter
        accPicsAdapter = new AttentionPicsAdapter(this, beans);
        parallax_list.setAdapter(accPicsAdapter);
        // On one's own profile both follow buttons are hidden; the null check keeps a signed-out
        // state from throwing here.
        if (TvClientApplication.getInstanse().getmAccount() != null && TvClientApplication.getInstanse().getmAccount().getId().equals(user_id)) {
            guanzhua_btn.setVisibility(View.GONE);
            guanzhua2_btn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        accout_bg_img.setOnClickListener(this);
        msg_layout.setOnClickListener(this);
        guanzhu_layout.setOnClickListener(this);
        fensi_layout.setOnClickListener(this);
        user_head_img.setOnClickListener(this);
        guanzhua_btn.setOnClickListener(this);
        guanzhua2_btn.setOnClickListener(this);
        left_img_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.left_img_btn:
                finish();

                break;
            case R.id.guanzhua_btn:

                // Following oneself is refused with a long toast (cannot add yourself).
                if (TvClientApplication.getInstanse().getmAccount() != null && TvClientApplication.getInstanse().getmAccount().getId().equals(user_id)) {
                    CustomToast.show("不能添加自己", Toast.LENGTH_LONG);
                } else {
                    // A friend request is sent only when attributes have loaded and show no follow
                    // yet. When attributes are still null or already show a follow, the buttons
                    // switch to the waiting state locally and no request is sent.
                    if (attributesBean != null && !attributesBean.isAttention)//没有关注--添加好友
                    {
                        showProgressDialog(this);
                        addfriends();

                    } else {
                        removeProgressDialog();
                        CustomToast.show("等待验证", Toast.LENGTH_LONG);
                        guanzhua_btn.setVisibility(View.GONE);
                        guanzhua2_btn.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.guanzhua2_btn:
                // The waiting button only repeats the waiting-for-verification notice.
                Toast.makeText(this, "等待验证", Toast.LENGTH_SHORT).show();
                break;
            case R.id.msg_layout:

                // The messages row opens MyMsgAct.
                Intent intent2 = new Intent(this, MyMsgAct.class);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    /**
     * Posts a friend request from the signed-in user to user_id through its own callback rather
     * than requestData, so the requestId set here does not route the response. On success it calls
     * getData, so the button state then follows the server's isFriend value.
     */
    private void addfriends() {
        RequestParams requestParams = new RequestParams();
        requestParams.requestId = 2;
        requestParams.addBodyParameter("friendUserId", user_id);
        requestParams.addBodyParameter("userId", TvClientApplication.getInstanse().getmAccount().getId());
        MyHttpRequest.sendPost(requestParams, "http://tvserver.example:8080/zhiKey/personController/addFriendReq.do", new ManagerCallBack<String>() {
            @Override
            public void onSuccess(String returnContent) {
                super.onSuccess(returnContent);
                removeProgressDialog();
                ResponseBean bean = JSON.parseObject(returnContent, ResponseBean.class);
                Tool.showToast(AccountAct.this, "添加好友请求已发送");
                getData();

            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                removeProgressDialog();
                // Concatenating with an empty string shows a null message as the text "null"
                // instead of passing null to the toast.
                Tool.showToast(AccountAct.this, "" + msg);
            }
        });
    }

    @Override
    public void onPullZooming(int newScrollValue) {

    }

    //下拉结束松手以后回调的方法
    @Override
    public void onPullZoomEnd() {
        // Releasing the zoom reloads the whole profile, and the flag makes the first page replace
        // the current list.
        isRefresh = true;//标记刷新
        getData();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Toast.makeText(this, position + "", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void loadMore(int pos) {
        // Loads another page when beans.size() minus twice pos is below 10. With 20 items loaded,
        // pos 6 gives 20 - 12 = 8 and sends a request, while pos 4 gives 12 and sends nothing.
        if (beans.size() - pos * 2 < 10) {
            isLoadMore = true;
            // Clearing isRefresh makes the page response append to beans instead of replacing
            // them.
            isRefresh = false;
            requestParams = new RequestParams();
            requestParams.requestId = 1;
            requestParams.addBodyParameter("isMine", "false");
            requestParams.addBodyParameter("time", lastItemPushTime);
            requestParams.addBodyParameter("userId", user_id);
            // Paging identifies the visitor with getUserId_2, whereas getData uses the account's
            // getId.
            requestParams.addBodyParameter("visitorId", TvClientApplication.getInstanse().getUserId_2());
            requestParams.addBodyParameter("hasRelationWithMe", false + "");
            requestData(requestParams, "getImgsPage.do");
        }
    }

    /**
     * Posts to the person controller path plus url and dispatches the parsed ResponseBean on
     * params.requestId. params is captured as final, so each response is matched to the request
     * that sent it even though the requestParams field is reassigned.
     */
    public void requestData(final RequestParams params, String url) {
        MyHttpRequest.sendPost(params, "http://tvserver.example:8080/zhiKey/personController/" + url, new ManagerCallBack<String>() {
            @Override
            public void onSuccess(String returnContent) {
                super.onSuccess(returnContent);
                // Every success dismisses the dialog; the person-info branch reopens it while the
                // chained picture request runs.
                removeProgressDialog();
                ResponseBean responseBean = JSON.parseObject(returnContent, ResponseBean.class);
                if (params.requestId == 1) {
                    List<MyPicsbean> myPicsbeans = JSON.parseArray(responseBean.obj, MyPicsbean.class);
                    if (myPicsbeans != null && !myPicsbeans.isEmpty()) {
                        lastItemPushTime = myPicsbeans.get(myPicsbeans.size() - 1).push_time;//记录最后 一个条目的push_time为下一次的起始时间
                    }
                    // A refresh clears the list even when the page is empty or unparsable, which
                    // leaves an empty list.
                    if (isRefresh)
                        beans.clear();
                    isRefresh = false;
                    if (myPicsbeans != null)
                        beans.addAll(myPicsbeans);
                    accPicsAdapter.notifyDataSetChanged();
                } else if (params.requestId == 2) {
                    showProgressDialog(AccountAct.this);
                    accounts = JSON.parseObject(responseBean.obj, Account.class);
                    attributesBean = JSON.parseObject(responseBean.attributes, PersonAttributesBean.class);
                    // The header is filled through the handler with attributesBean as the message
                    // object; accounts is read from the field there.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = attributesBean;
                    handler.sendMessage(msg);

                    // 获取图片列表
                    requestParams = new RequestParams();
                    requestParams.requestId = 1;
                    requestParams.addBodyParameter("isMine", "false");
                    requestParams.addBodyParameter("time", "");
                    requestParams.addBodyParameter("userId", user_id);
                    requestParams.addBodyParameter("visitorId", TvClientApplication.getInstanse().getUserId_2());
                    requestParams.addBodyParameter("hasRelationWithMe", false + "");
                    requestData(requestParams, "getImgsPage.do");
                } else if (params.requestId == 3) {
                    // A non-empty server message is shown, then message 2 switches both follow
                    // buttons to the followed image.
                    if (StringUtil.isNotEmpty(responseBean.msg)) {
                        CustomToast.show(responseBean.msg, Toast.LENGTH_LONG);
                    }
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                removeProgressDialog();
            }
        });
    }

    /**
     * Applies person info to the header views on the thread that created the activity. In case 1
     * any exception, such as from a null msg.obj or a missing signed-in account, is caught and
     * logged, so one failed step skips the rest of that update.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        if (accounts != null) {
                            guanzhu_count_tv.setText(accounts.attentionNum + "");
                            fensi_count_tv.setText(accounts.fansNum + "");
                            user_name_tv.setText(accounts.getDearname() != null ? accounts.getDearname() : "");
                        }
                        // When following, both buttons get the followed image; when not following,
                        // their backgrounds are left unchanged.
                        if (attributesBean != null && attributesBean.isAttention) {
                            guanzhua_btn.setBackgroundResource(R.drawable.yiguanzhu);
                            guanzhua2_btn.setBackgroundResource(R.drawable.yiguanzhu);
                        }
                        if (accounts != null && accounts.getHeadimg() != null) {
                            TvClientApplication.mInstance.display(accounts.getHeadimg(), user_head_img, R.drawable.default_head, null);
                        }

                        //isFriend=1 已是好友，隐藏按钮；2 等待验证；3 显示添加按钮
                        PersonAttributesBean personBean = (PersonAttributesBean) msg.obj;
                        // On one's own profile only the add button is hidden here; guanzhua2_btn
                        // keeps whatever visibility it had.
                        if (TvClientApplication.getInstanse().getmAccount().getId().equals(user_id)) {
                            guanzhua_btn.setVisibility(View.GONE);
                        } else {
                            if (personBean.isFriend == 1) {
                                guanzhua_btn.setVisibility(View.GONE);
                                guanzhua2_btn.setVisibility(View.GONE);

                            }
                            if (personBean.isFriend == 2) {
                                guanzhua_btn.setVisibility(View.GONE);
                                guanzhua2_btn.setVisibility(View.VISIBLE);

                            }
                            // An isFriend value other than 1, 2 or 3 leaves both buttons as they
                            // were.
                            if (personBean.isFriend == 3) {
                                guanzhua_btn.setVisibility(View.VISIBLE);
                                guanzhua2_btn.setVisibility(View.GONE);

                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 2:
                    guanzhua_btn.setBackgroundResource(R.drawable.yiguanzhu);
                    guanzhua2_btn.setBackgroundResource(R.drawable.yiguanzhu);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling only dismisses the dialog; a request already sent still runs its callbacks.
        removeProgressDialog();
    }
}
