/*
 * Shows a pull-to-refresh list of posts, requested with attention set to true, for one of the
 * user's remote devices, plus a collapsible picker for choosing and filtering that device. On each
 * resume the device list is fetched and its names are copied into listKey. The picker adapter is
 * then updated and the first page of posts is loaded for the selected device, which is the first
 * device by default. Pulling down reloads the first page; pulling up appends the next page, using
 * the push time of the last loaded post, kept on the application object, as the cursor. Typing in
 * the search box narrows the picker by device name, and choosing a different device reloads the
 * posts.
 */
package com.dralenia.tvclient.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseFragment;
import com.dralenia.tvclient.beans.Account;
import com.dralenia.tvclient.beans.DeviceLong;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.beans.SearchEntity;
import com.dralenia.tvclient.beans.searchReturn;
import com.dralenia.tvclient.constants.HttpApi;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.adapter.SearchAdapter;
import com.dralenia.tvclient.ui.adapter.SearchAtteAdapter;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshBase;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshListView;
import com.dralenia.tvsdk.utils.LogUtil;
import com.dralenia.tvsdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 查找---关注Fragment
 */
public class SearchAttentionFragment extends BaseFragment
                                        implements SearchAdapter.RefreshData,PullToRefreshBase.OnRefreshListener<ListView>,View.OnClickListener{
    private PullToRefreshListView gvSearch;
    private ImageView iv;
    private final String tag = SearchAttentionFragment.class.getSimpleName();
    public SearchAdapter searchAdapter;
    Context ctx;
    private View mainView;
    private TextView tvRefersh;
    private TextView tvTitle;
    private RelativeLayout rlMain;//popuwindow对齐view
    private RelativeLayout rlMore;//更多按钮点击
    private RelativeLayout rlRetract;//档着搜索关键字的上拉按钮
    /**
     * Static so that the static cancelPopwindow can reach it; it is set in initView.
     */
    public static RelativeLayout rl1;//上拉布局
    public static RelativeLayout rl2;//搜索布局
    private EditText edt;//搜索框
    WindowManager mWindowManager;
    WindowManager.LayoutParams wmParams;

    /**
     * Replaced wholesale on each device fetch; index i here lines up with index i in listKey.
     */
    List<DeviceLong> listDevicel = new ArrayList<>();//远程设备集合
    List<SearchEntity> listdata = new ArrayList<>();
    private RequestParams requestParams;
    private JSONObject mJson = null;
    private SearchAtteAdapter saa;//设备适配器
    private static ListView popListvDev;//设备列表
    /**
     * Null until the user first types. While it is non-empty, picker positions index into it
     * instead of into listDevicel.
     */
    private List<DeviceLong> listSearch;//搜索的集合
    private List<String> listKey = new ArrayList<>();//集合的关键字
    /**
     * Stays null until devices load; loadData and addMore then fill in the first device's id.
     */
    String deviceId =null;//设备id
    public static PopupWindow pw;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. It is detached from its old parent
        // below, because Android refuses to add a view that already has a parent.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_searchattention, container, false);
        }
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
        initListener();
    }

    /**
     * Builds the first-page request. Time is passed as null here, unlike addMore, which sends the
     * stored cursor.
     */
    private void loadData(){
        String lasttime = null;
        RequestParams params = new RequestParams();
        params.addBodyParameter("time", lasttime);
        params.addBodyParameter("attention", "true");
        params.addBodyParameter("userid",TvClientApplication.getInstanse().getUserId_2());
        // A request is sent only when at least one remote device exists; with none, a pull ends at
        // once. With no deviceId chosen yet, the first device is used, matching the title set in
        // loadLongDevice.
        if (listDevicel.size()>0&&StringUtil.isEmpty(deviceId)){
            deviceId = listDevicel.get(0).getId();
            params.addBodyParameter("deviceid",deviceId);
            requestData(params);
        }else if(listDevicel.size() > 0&&StringUtil.isNotEmpty(deviceId)){
            params.addBodyParameter("deviceid",deviceId);
            requestData(params);
        }else {
            gvSearch.onRefreshComplete();
        }
    }

    /**
     * Requests the page after the last loaded post. The time sent is the pushTime stored by the
     * most recent non-empty load.
     */
    private void addMore() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("time", TvClientApplication.getInstanse().lasttime);
        params.addBodyParameter("attention", "true");
        params.addBodyParameter("userid",TvClientApplication.getInstanse().getUserId_2());
        if (listDevicel.size()>0&&StringUtil.isEmpty(deviceId)){
            deviceId = listDevicel.get(0).getId();
            params.addBodyParameter("deviceid",deviceId);
            requestDataAddmore(params);
        }else if(listDevicel.size() > 0&&StringUtil.isNotEmpty(deviceId)){
            params.addBodyParameter("deviceid",deviceId);
            requestDataAddmore(params);
        }else {
            gvSearch.onRefreshComplete();
        }
    }
    /**
     * Appends a page to listdata. The cursor moves only when the page has items, so an empty page
     * leaves it where it was.
     */
    private void requestDataAddmore(RequestParams params){
        String url = HttpApi.getUrl("foundController/getPostImageListByDeviceId.do");
        MyHttpRequest.sendPost(params, url,  new ManagerCallBack<String>() {
            @Override
            public void onSuccess(String returnContent) {
                super.onSuccess(returnContent);
                LogUtil.d(tag, "success" + returnContent);
                searchReturn sr = JSON.parseObject(returnContent, searchReturn.class);
                //记录最后一条的时间，作为下一页的起点
                if (sr.getObj().size() > 0) {
                    TvClientApplication.getInstanse().lasttime  = sr.getObj().get(sr.getObj().size() -1).getPushTime();
                }
                // Appended, not replaced, so earlier pages stay visible; an empty page adds
                // nothing.
                listdata.addAll(sr.getObj());
                dataChange();
                gvSearch.onRefreshComplete();
            }
            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                LogUtil.d(tag, "false" + msg);
                gvSearch.onRefreshComplete();
            }
        });
    }

    /**
     * Loads a fresh first page behind a progress dialog. On failure the list is hidden and
     * tvRefersh is shown; tapping it calls loadData again through onClick.
     */
    private void requestData(RequestParams params){
        showProgressDialog();
        tvRefersh.setVisibility(View.GONE);
        String url = HttpApi.getUrl("foundController/getPostImageListByDeviceId.do");
        MyHttpRequest.sendPost(params, url,  new ManagerCallBack<String>() {
            @Override
            public void onSuccess(String returnContent) {
                super.onSuccess(returnContent);
                LogUtil.d(tag, "success" + returnContent);
                removeProgressDialog();
                gvSearch.setVisibility(View.VISIBLE);
                searchReturn sr = JSON.parseObject(returnContent, searchReturn.class);
                if (sr.getObj().size() > 0) {
                    TvClientApplication.getInstanse().lasttime  = sr.getObj().get(sr.getObj().size() -1).getPushTime();
                }
                // Cleared first so a pull-down replaces the list instead of duplicating posts
                // already shown.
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
                gvSearch.setVisibility(View.GONE);
                tvRefersh.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initView(){
        gvSearch = (PullToRefreshListView)mainView.findViewById(R.id.gvCommend);
        // BOTH enables both the header (pull down) and the footer (pull up); onRefresh tells them
        // apart.
        gvSearch.setMode(PullToRefreshBase.Mode.BOTH);
        gvSearch.setOnRefreshListener(this);
        gvSearch.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // Any pull gesture collapses the device picker.
                cancelPopwindow();
            }
        });
        //刷新按钮
        tvRefersh = (TextView)mainView.findViewById(R.id.refersh_tv);
        //标题
        tvTitle = (TextView)mainView.findViewById(R.id.searchatte_tvTvtle);
        //标题布局
        rlMain = (RelativeLayout)mainView.findViewById(R.id.searchatte_layout0);
        //上拉布局
        rl1 = (RelativeLayout)mainView.findViewById(R.id.searchatte_layout1);
        rl2 = (RelativeLayout)mainView.findViewById(R.id.searchatte_layout2);
        //更多按钮
        rlMore = (RelativeLayout)mainView.findViewById(R.id.searchate_rlMore);
        //档着搜索关键字的下拉按钮
        rlRetract = (RelativeLayout)mainView.findViewById(R.id.searchatte_rlRetract);
        //搜索框
        edt = (EditText)mainView.findViewById(R.id.searchatte_edtSearch);
        //设备列表
        popListvDev = (ListView)mainView.findViewById(R.id.searchatte_listvDev);
        // listDevicel is still empty here. This call creates the picker adapter and binds it once,
        // so later calls only swap its data.
        dataChagedDevice();
    }

    /**
     * Must run after initView, since these views are looked up there.
     */
    public void initListener() {
        tvRefersh.setOnClickListener(this);
        rlMore.setOnClickListener(this);
        rlRetract.setOnClickListener(this);
    }

    /**
     * 初始化Popwindow
     * */
    public void initPopuwindow() {
        // Runs on every resume through onResume. The device request's success callback then starts
        // the post load.
        loadLongDevice();
        //搜索框监听
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box empties listSearch, so item clicks index listDevicel again and
                // the picker shows every device.
                if (s.length() == 0){
                    if (listSearch!=null&&listSearch.size()>0){
                        listSearch.clear();
                    }
                    dataChagedDevice();
                }else {
                    loadListSearch(s.toString());
                }
            }
        });
        //设备列表item点击选择设备事件
        popListvDev.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: devices [A, B, C] filtered down to [C]; tapping position 0 picks C from
                // listSearch, not A from listDevicel.
                String id_ = null;
                if (listSearch!=null&&listSearch.size()>0){
                    id_ = listSearch.get(position).getId();
                    tvTitle.setText(listSearch.get(position).getDevicename());
                    listSearch.clear();
                    edt.setText("");
                }else {
                    id_ = listDevicel.get(position).getId();
                    tvTitle.setText(listDevicel.get(position).getDevicename());
                }
                // Posts reload only when the device changes; tapping the current device just
                // collapses the picker.
                if (!id_.equals(deviceId)){
                    deviceId = id_;
                    loadData();
                }
                cancelPopwindow();
                Tool.hiddenSoftKeyboard(ctx,edt);
            }
        });
    }
    /**
     * 获取集合全部关键字
     * */
    private void loadKey() {
        // Rebuilt from scratch in listDevicel order, so that loadListSearch can map a key index
        // straight back to a device.
        listKey = new ArrayList<>();
        for (int i = 0; i < listDevicel.size(); i++) {
            listKey.add(listDevicel.get(i).getDevicename());
        }
    }
    /**
     * 依据关键字填充集合
     * */
    private void loadListSearch(String condition){
        // Example: names "Living Room", "Bedroom", "Room 2" with the condition "Room" match
        // indexes 0 and 2. The match uses case-sensitive String.contains, so "Bedroom" is left
        // out. An empty condition never reaches this method.
        listSearch = new ArrayList<>();
        for (int i = 0;i< listKey.size();i++){
            if (listKey.get(i).contains(condition)){
                listSearch.add(listDevicel.get(i));
            }
        }
        saa.setDatalist(listSearch);
    }

    /**请求远程设备*/
    public void loadLongDevice(){
        // With no account, a login toast is shown and no request is sent, so the device list keeps
        // its old contents.
        Account account = TvClientApplication.getInstanse().getmAccount();
        if (account!=null){
            requestParams = new RequestParams();
            mJson = new JSONObject();
            mJson.put("id",account.getId());
            requestParams.addBodyParameter("action", "1060");
            requestParams.addBodyParameter("param", mJson.toJSONString());
            MyHttpRequest.sendPost(requestParams, "http://vip.example:8080/service/appController.do?enterVipService", new ManagerCallBack<String>() {
                @Override
                public void onSuccess(String returnContent) {
                    super.onSuccess(returnContent);
                    // A new list object replaces the old one; dataChagedDevice later hands this
                    // new reference to the picker adapter.
                    listDevicel = new ArrayList<DeviceLong>();
                    ResponseBean responseBean = JSON.parseObject(returnContent, ResponseBean.class);
                    listDevicel.addAll(JSON.parseArray(responseBean.obj, DeviceLong.class));
                    if (listDevicel.size() == 0) {
                        tvTitle.setText("暂无设备");
                        Tool.showToast(ctx,"对不起，你还没有关联远程设备");
                    }else {
                        tvTitle.setText(listDevicel.get(0).getDevicename());
                    }
                    // The order matters here. The keys come from the new list, the adapter gets
                    // the new list, and only then does loadData read listDevicel to choose a
                    // device.
                    loadKey();//获取全部关键字
                    dataChagedDevice();
                    loadData();
                }
                @Override
                public void onFailure(String msg) {
                    super.onFailure(msg);
                    Toast.makeText(ctx,"获取远程设备失败"+msg,Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            Toast.makeText(ctx,"请先登录",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 设备列表刷新
    * */
    public void dataChagedDevice(){
        // The adapter is created on the first call, from initView, and bound to the picker. Later
        // calls only swap its data list.
        if (saa ==null){
            saa = new SearchAtteAdapter(ctx,listDevicel);
            popListvDev.setAdapter(saa);
        }else {
            saa.setDatalist(listDevicel);
        }
    }

    public void dataChange(){
        // The post adapter is created once and given the screen width in pixels from the display
        // metrics; later calls pass it the same listdata.
        if (searchAdapter == null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            searchAdapter = new SearchAdapter(ctx,listdata,screenWidth,getActivity());
            gvSearch.setAdapter(searchAdapter);
        } else {
            searchAdapter.setDataList(listdata);
        }
        gvSearch.onRefreshComplete();
    }


    public void removeFloatView(){
        if (iv != null) {//在window中移除
            mWindowManager.removeView(iv);
        }
    }

    @Override
    public void refresh() {
        if (searchAdapter != null){
            searchAdapter.setshowFirst(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initPopuwindow();
    }

    /**
     * 上拉下拉事件监听
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The header being shown means a pull-down, which reloads page one. The footer being shown
        // means a pull-up, which fetches the next page.
        if (gvSearch.isHeaderShown()) {
            Log.d(tag,"头部刷新");
            loadData();
        } else if (gvSearch.isFooterShown()) {
            Log.d(tag,"底部刷新");
            addMore();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            /**设备选择*/
            case R.id.searchate_rlMore:
                // Swaps the title bar for the search bar and shows the device list.
                rl1.setVisibility(View.INVISIBLE);
                rl2.setVisibility(View.VISIBLE);
                popListvDev.setVisibility(View.VISIBLE);
                break;
            /**搜索收回上拉按钮*/
            case R.id.searchatte_rlRetract:
                // Collapses the picker, hides the keyboard and pushes listdata back into the post
                // adapter.
                cancelPopwindow();
                Tool.hiddenSoftKeyboard(ctx,edt);
                dataChange();
                break;
            case R.id.refersh_tv:
                loadData();
                break;
        }
    }


    /**
     * Toggles pw, anchored below rlMain: a showing window is dismissed, a hidden one is shown.
     */
    public void showPopwindow(){
        if (pw.isShowing()){
            pw.dismiss();
        } else {
            pw.showAsDropDown(rlMain);
        }
    }
    /**
     * Static so that it can be called without an instance. It reads the static views set in
     * initView, so that method must have run first.
     */
    public static void  cancelPopwindow(){
        rl2.setVisibility(View.INVISIBLE);
        rl1.setVisibility(View.VISIBLE);
        popListvDev.setVisibility(View.GONE);
    }

    /**
     * Nothing is written to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
