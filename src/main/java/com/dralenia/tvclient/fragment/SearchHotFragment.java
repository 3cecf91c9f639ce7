/*
 * Shows a pull-to-refresh list of posts held in the static listdata. The list reloads from the
 * first page on each resume and on pull-down, and the next page is appended on pull-up. Both
 * requests post to the same endpoint, and paging follows the application-wide lasttime, taken from
 * the push time of the last item in each non-empty response. dataChange creates the adapter once
 * and afterwards hands it the same list. A broadcast receiver and refreshData both mark the item
 * at TvClientApplication.position as praised.
 */
package com.dralenia.tvclient.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseFragment;
import com.dralenia.tvclient.beans.SearchEntity;
import com.dralenia.tvclient.beans.searchReturn;
import com.dralenia.tvclient.constants.HttpApi;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.act.PicsDetailAct;
import com.dralenia.tvclient.ui.adapter.SearchAdapter;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.imageloader.core.listener.PauseOnScrollListener;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshBase;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshListView;
import com.dralenia.tvsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchHotFragment extends BaseFragment implements SearchAdapter.RefreshData,PullToRefreshBase.OnRefreshListener<ListView>, PicsDetailAct.Refresh, View.OnClickListener{

    private PullToRefreshListView gvSearch;
    public SearchAdapter searchAdapter;
    /**
     * Static, so the list is shared by every instance and outlives the fragment; the adapter is
     * always given this same list.
     */
    public static List<SearchEntity> listdata = new ArrayList<SearchEntity>();
    Context ctx;
    private View mainView;
    private final String tag=SearchHotFragment.class.getSimpleName();
    private TextView tvRefersh;
    private SharedPreferences sp;
    /**
     * Read again from the "userinfo" preferences before each request, and empty when no user is
     * stored.
     */
    private String userId = "";
    ImageView iv;
    LinearLayout mFloatLayout;
    WindowManager mWindowManager;
    WindowManager.LayoutParams wmParams;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_searchhot, container,
                    false);
        }

        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。

        ViewGroup parent = (ViewGroup) mainView.getParent();
        if (parent != null) {
            parent.removeView(mainView);
        }
        ctx = getActivity();
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // Registered on the host activity; onDestroy unregisters it from the activity that is
        // current at that point.
        registerBroadcase();
    }

    private void registerBroadcase() {
        IntentFilter intentf = new IntentFilter("com.dralenia.tvclient.updatapraisestate");
        getActivity().registerReceiver(updateStateBR, intentf);

    }
    private void loadData() {
        // A null time asks for the first page, whereas addMore sends the saved lasttime instead.
        String lasttime = null;
        RequestParams params = new RequestParams();
        params.addBodyParameter("time", lasttime);
        params.addBodyParameter("attention", "false");
        if (sp == null){
            sp = TvClientApplication.getInstanse().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        }
        userId = sp.getString("userid", "");
        params.addBodyParameter("userId",userId);
        requestData(params);
    }

    private void addMore() {
        RequestParams params = new RequestParams();
        // 获取上次数据加载时的的Lasttime
        params.addBodyParameter("time", TvClientApplication.getInstanse().getLasttime());
        params.addBodyParameter("attention", "false");
        if (sp == null){
            sp = TvClientApplication.getInstanse().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        }
        userId = sp.getString("userid", "");
        params.addBodyParameter("userId", userId);
        requestDataAddmore(params);
    }

    private void initView() {
        gvSearch = (PullToRefreshListView) mainView.findViewById(R.id.gvCommend);
        // BOTH allows pull-down and pull-up; onRefresh tells them apart by which loading view is
        // shown.
        gvSearch.setMode(PullToRefreshBase.Mode.BOTH);
        gvSearch.setOnRefreshListener(this);
        // Image loading pauses while the list scrolls and while it flings, and resumes afterwards.
        gvSearch.setOnScrollListener(new PauseOnScrollListener(TvClientApplication.mInstance.imageLoader, true, true));
        tvRefersh = (TextView) mainView.findViewById(R.id.refersh_tv);
        tvRefersh.setOnClickListener(this);
        // Registers this fragment so that PicsDetailAct can call refresh().
        PicsDetailAct.setRefresh(this);
    }

    private void requestDataAddmore(RequestParams params) {
        MyHttpRequest.sendPost(params, HttpApi.getUrl("foundController/getNextPostImagePages.do"),
                new ManagerCallBack<String>() {



                    public void onSuccess(String returnContent) {
                        super.onSuccess(returnContent);
                        LogUtil.d(tag, "success"+returnContent);
                        searchReturn sr = JSON.parseObject(returnContent, searchReturn.class);
                        // 没有更多数据时保留上次的时间
                        if (sr.getObj().size() > 0) {
                            TvClientApplication.getInstanse().setLasttime(sr.getObj().get(sr.getObj().size() - 1)
                                    .getPushTime());
                        }
                        // Appends rather than replaces, so pull-up pages build up after the first
                        // one.
                        listdata.addAll(sr.getObj());
                        LogUtil.d("SearchHotFragment",returnContent);
                        dataChange();
                        gvSearch.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(String msg) {
                        super.onFailure(msg);
                        LogUtil.d(tag, "false"+msg);
                        gvSearch.onRefreshComplete();
                    }
                });

    }

    private void requestData(RequestParams params) {
        // The retry text is hidden before each load and is shown again only by onFailure.
        tvRefersh.setVisibility(View.GONE);
        MyHttpRequest.sendPost(params, HttpApi.getUrl("foundController/getNextPostImagePages.do"),
                new ManagerCallBack<String>() {

                    @Override
                    public void onSuccess(String returnContent) {
                        super.onSuccess(returnContent);
                        LogUtil.d(tag, "success" + returnContent);
                        removeProgressDialog();
                        gvSearch.setVisibility(View.VISIBLE);
                        searchReturn sr = JSON.parseObject(returnContent, searchReturn.class);
                        // For items pushed at t1, t2 and t3, lasttime becomes t3, which the next
                        // pull-up sends as time; an empty page leaves lasttime unchanged.
                        if (sr.getObj().size() > 0) {
                            TvClientApplication.getInstanse().setLasttime(sr.getObj().get(sr.getObj().size() - 1)
                                    .getPushTime());
                        }
                        // Clearing first means the list is replaced by the first page, and any
                        // appended pages are dropped.
                        listdata.clear();
                        listdata.addAll(sr.getObj());
                        dataChange();
                        gvSearch.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(String msg) {
                        super.onFailure(msg);
                        gvSearch.onRefreshComplete();
                        removeProgressDialog();
                        // On failure the list is hidden and the retry text is shown; tapping that
                        // text calls loadData.
                        gvSearch.setVisibility(View.GONE);
                        tvRefersh.setVisibility(View.VISIBLE);
                    }
                });
    }

    public void dataChange() {
        // The adapter is built once, with the screen width in pixels; later calls hand it the same
        // static list.
        if (searchAdapter == null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            searchAdapter = new SearchAdapter(ctx, listdata, screenWidth ,getActivity());
            gvSearch.setAdapter(searchAdapter);
        } else {
            searchAdapter.setDataList(listdata);
        }
        gvSearch.onRefreshComplete();
    }
    public void removeFloatView() {
        if (iv!=null){
            mWindowManager.removeView(iv);
        }
    }

    @Override
    public void refresh() {

        // Acts only once the adapter exists; before the first response there is nothing to update.
        if (searchAdapter != null) {
            searchAdapter.setshowFirst(false);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-down shows the header and reloads from the first page; a pull-up shows the footer
        // and appends the next page.
        if (gvSearch.isHeaderShown()) {
            // 下拉刷新，重新加载
            Log.d(tag, "头部刷新");
            loadData();

        } else if (gvSearch.isFooterShown()) {
            // 上拉加载更多
            Log.d(tag, "底部刷新");
            addMore();
        }
    }

    BroadcastReceiver updateStateBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(tag,"position==="+TvClientApplication.position+"size============"+listdata.size());
            // Marks the item at the application-wide position as praised and hands the list to the
            // adapter; position must be a valid index into listdata.
            listdata.get(TvClientApplication.position).setIsClickPraise(1);
            searchAdapter.setDataList(listdata);
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(updateStateBR);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
    @Override
    public void onResume() {
        super.onResume();
        // Each resume shows the progress dialog and reloads, so coming back to this page replaces
        // any appended pages with the first page.
        if (!isProgressShowing()) {
            showProgressDialog();
        }
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is removed on pause even if a load is still pending.
        removeProgressDialog();
    }

    @Override
    public void refreshData() {
        LogUtil.d(tag,"position==="+TvClientApplication.position+"size============"+listdata.size());
        // Unlike the broadcast receiver, this also adds one to the praise count (for example, 4
        // becomes 5) and does not hand the list to the adapter.
        listdata.get(TvClientApplication.position).setIsClickPraise(1);
        listdata.get(TvClientApplication.position).setClickpraiseNum(listdata.get(TvClientApplication.position).getClickpraiseNum()+1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.refersh_tv:
                loadData();
                break;
            default:

                break;
        }
    }
}
