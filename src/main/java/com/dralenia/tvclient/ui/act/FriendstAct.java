/*
 * Shows the logged-in user's friends in a swipe list, filters it as the user types, and lets a
 * swipe delete a friend. getAllFriends and delFriendById each build a RequestParams tagged with
 * requestId 1 or 2 and pass it to requestData, whose callback branches on that tag. A load refills
 * friendBeans and re-runs searchByKey with the current search text, and a delete shows the
 * server's message and loads again. friendBeans is shared by the adapter, the search, the
 * swipe-menu click and the row click, so its order decides which friend a row position refers to.
 */
package com.dralenia.tvclient.ui.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.FriendBean;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.adapter.FriendsAdapter;
import com.dralenia.tvclient.ui.dialog.CustomToast;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.utils.MDMUtils;
import com.dralenia.tvsdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FriendstAct extends BaseActivity implements DialogInterface.OnCancelListener, AdapterView.OnItemClickListener {

    private SwipeMenuListView my_friends_list;
    private FriendsAdapter friendAdapter;
    private ArrayList<FriendBean> friendBeans;
    private ArrayList<FriendBean> searchResult;
    private ArrayList<FriendBean> leftResult;

    private EditText search_edit;

    private LinearLayout top_layout;

    private RequestParams requestParams;

    private TvClientApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_win_add_contact);
        initViews();
        initListeners();
    }

    /**
     * Requests page 1 with a page size of 10000, so the whole friend list arrives in one response;
     * requestId 1 routes the reply to the load branch of requestData, which also removes the
     * progress dialog shown here.
     */
    public void getAllFriends() {
        showProgressDialog(this);
        requestParams = new RequestParams();
        requestParams.requestId = 1;
        requestParams.addBodyParameter("userId", TvClientApplication.getInstanse().getmAccount().getId());
        requestParams.addBodyParameter("pageSize", 10000 + "");
        requestParams.addBodyParameter("pageNum", "1");
        requestData(requestParams, "getFriends.do");
    }

    @Override
    protected void initViews() {
        super.initViews();
        app = (TvClientApplication) getApplicationContext();
        iv_left_title.setVisibility(View.VISIBLE);
        tv_right_title.setVisibility(View.VISIBLE);
        tv_right_title.setBackgroundResource(R.drawable.add_friend_btn_click);
        tv_center_title.setText("好友");
        tv_center_title.setVisibility(View.VISIBLE);

        top_layout = (LinearLayout) findViewById(R.id.top_layout);

        search_edit = (EditText) findViewById(R.id.search_edit);
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke and only reorders the data already loaded, without a
                // network call.
                searchByKey(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        my_friends_list = (SwipeMenuListView) findViewById(R.id.my_friends_list);
        friendBeans = new ArrayList<>();
        searchResult = new ArrayList<>();
        leftResult = new ArrayList<>();
        // The adapter starts on friendBeans; searchByKey later points it at either searchResult or
        // friendBeans through setList.
        friendAdapter = new FriendsAdapter(this, friendBeans, 1);
        my_friends_list.setAdapter(friendAdapter);
        my_friends_list.setOnItemClickListener(this);
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(
                        0xF9, 0x3F, 0x25)));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // set item width
                deleteItem.setWidth(MDMUtils.dip2px(90));
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        my_friends_list.setMenuCreator(creator);

        // step 2. listener item click event
        my_friends_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // delete
                        showProgressDialog(FriendstAct.this);
                        // Position indexes friendBeans, which searchByKey rebuilds as matches
                        // first, so a row in the filtered view still finds the right friend:
                        // friends [Ann, Bob, Cy] with key "Bo" give searchResult [Bob] and
                        // friendBeans [Bob, Ann, Cy], and row 0 resolves to Bob.
                        delFriendById(friendBeans.get(position).id);
                        // This toast appears as soon as the request is sent, before the server
                        // answers.
                        Toast.makeText(FriendstAct.this, "删除", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });

        // set SwipeListener
        my_friends_list.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        // other setting
         my_friends_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                Toast.makeText(getApplicationContext(), position + " long click", Toast.LENGTH_SHORT).show();
                // Returning false leaves the long press unconsumed; the toast only reports the row
                // position.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also covers the first start, right after onCreate, and the
        // return from SearchFriendAct.
        getAllFriends();
    }

    /**
     * Sends one friend id; requestId 2 makes requestData treat the reply as a delete result.
     */
    public void delFriendById(String ids) {
        requestParams = new RequestParams();
        requestParams.requestId = 2;
        requestParams.addBodyParameter("userId", TvClientApplication.getInstanse().getmAccount().getId());
        requestParams.addBodyParameter("friendId", ids);
        requestData(requestParams, "delFriend.do");
    }

    /**
     * 根据输入的字符模糊搜索
     *
     * @param key
     */
    public void searchByKey(String key) {
        // A friend matches when dearname is non-empty and contains key as a case-sensitive
        // substring; the rest keep their relative order behind the matches. Because every string
        // contains "", an empty key matches every friend with a non-empty dearname.
        searchResult.clear();
        leftResult.clear();
        for (int i = 0; i < friendBeans.size(); i++) {
            if (StringUtil.isNotEmpty(friendBeans.get(i).dearname) && friendBeans.get(i).dearname.contains(key)) {
                searchResult.add(friendBeans.get(i));
            } else {
                leftResult.add(friendBeans.get(i));
            }
        }
        friendBeans.clear();
        friendBeans.addAll(searchResult);
        friendBeans.addAll(leftResult);

        // With no match the full list is shown instead of an empty one; otherwise only the matches
        // are shown.
        if (searchResult.size() > 0) {
            friendAdapter.setList(searchResult);
        } else {
            friendAdapter.setList(friendBeans);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        tv_left_title_layout.setOnClickListener(this);
        tv_right_title.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_left_title_layout:
                finish();
                break;
            case R.id.tv_right_title:
                startActivityForResult(new Intent(FriendstAct.this, SearchFriendAct.class), 0);
                break;
            default:
                break;
        }
    }

    public void requestData(final RequestParams params, final String url) {
        // Posts to the personController path plus url; params is captured so the callback can read
        // its requestId once the reply arrives.
        MyHttpRequest.sendPost(params, "http://service.example:8080/zhiKey/personController/" + url,
                new ManagerCallBack<String>() {
            @Override
            public void onSuccess(String returnContent) {
                super.onSuccess(returnContent);
                removeProgressDialog();
                ResponseBean responseBean = JSON.parseObject(returnContent, ResponseBean.class);
                if (params.requestId == 1) {
                    friendBeans.clear();
                    // responseBean.obj carries the friend array as JSON text; a null parse result
                    // leaves friendBeans empty.
                    List<FriendBean> beans = JSON.parseArray(responseBean.obj, FriendBean.class);
                    if (beans != null)
                        friendBeans.addAll(beans);
                    // Re-applying the current search text keeps the filter across reloads and is
                    // also what hands the new data to the adapter through setList.
                    searchByKey(search_edit.getText().toString());
                } else if(params.requestId==2){
                    // The list is reloaded only when the server returned a message; with no
                    // message the deleted row stays visible until the next resume.
                    if(responseBean.msg!=null){
                        CustomToast.show(responseBean.msg,Toast.LENGTH_LONG);
                        showProgressDialog(FriendstAct.this);
                        getAllFriends();
                    }
                }

            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                // On failure only the dialog goes away, and the list keeps its previous content.
                removeProgressDialog();
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only hides the dialog; the request already sent still completes and its callback still
        // runs.
        removeProgressDialog();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(this,AccountAct.class);
        // Same index mapping as the delete menu: i points into friendBeans, whose front holds the
        // current matches.
        intent.putExtra("user_id",friendBeans.get(i).id);
        startActivity(intent);

    }
}
