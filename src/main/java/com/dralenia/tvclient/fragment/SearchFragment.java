/*
 * Hosts a two-page pager with a radio-button tab bar and a top-right function menu, and handles
 * scan results by posting device-link requests. initData wires the pager and the radio group so
 * that each follows the other. onClick opens the menu, whose entries start the chat, scan or
 * friends activity for a result. onActivityResult closes the menu and then splits a scanned string
 * into either a confirmed TVID link or an immediate enginerId call. Both flows feed requestData,
 * which posts through the shared httpUtils and reports the server's answer in a toast. initView
 * must run before initData, since initData attaches listeners to the views it finds.
 */
package com.dralenia.tvclient.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.ui.act.FriendstAct;
import com.dralenia.tvclient.ui.act.MipcaActivityCaptureAct;
import com.dralenia.tvclient.ui.act.chat.ChatGroup;
import com.dralenia.tvclient.ui.dialog.MainFunctionDialog;
import com.dralenia.tvclient.ui.dialog.MyProgressDialog;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.HttpUtils;
import com.dralenia.tvsdk.density.DensityUtils;
import com.dralenia.tvsdk.exception.HttpException;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.http.ResponseInfo;
import com.dralenia.tvsdk.http.callback.RequestCallBack;
import com.dralenia.tvsdk.http.client.HttpRequest;
import com.dralenia.tvsdk.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private View mainView;
    private RadioGroup rgTab;
    /**
     * Two pages: index 0 holds SearchHotFragment and is paired with rbNew, index 1 holds
     * FriendsCircleFragment and is paired with rbAttention.
     */
    ViewPager vp;
    public List<Fragment> listFragment;
    FragmentPagerAdapter fpa;
    private RadioButton rbAttention, rbNew;
    private Context ctx;
    /**
     * A new menu is stored here on each function-icon click; it stays null until the first click,
     * which onActivityResult checks for.
     */
    private MainFunctionDialog dialog;
    private ImageView ivFunction, ivClose ;
    /**
     * Holds the last scanned string and is overwritten by each scan result.
     */
    private String result = "";
    /**
     * Set by each scan branch before requestData runs: requestId 1 marks a TVID link, 2 an
     * enginerId call.
     */
    private RequestParams params = null;
    /**
     * Created lazily by whichever scan branch runs first and then reused; requestData needs it to
     * be non-null.
     */
    private HttpUtils httpUtils;
    // 显示加载数据的等待框
    private MyProgressDialog myProgressDialog;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated only once per fragment instance, so later view creations hand back the same
        // view tree with its state.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_search1, container,
                    false);
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。

        ViewGroup parent = (ViewGroup) mainView.getParent();
        if (parent != null) {
            parent.removeView(mainView);
        }
        // ctx is refreshed on every view creation and is later used for the menu, the dialogs and
        // the response toasts.
        ctx = getActivity();
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView has to come first, because initData calls setAdapter and sets listeners on the
        // views it finds.
        initView();
        initData();
    }

    private void initView() {
        rgTab = (RadioGroup) mainView.findViewById(R.id.search_rgNewAttention);
        vp = (ViewPager) mainView.findViewById(R.id.search_viewP);
        rbAttention = (RadioButton) mainView.findViewById(R.id.main_rbAttention);
        rbNew = (RadioButton) mainView.findViewById(R.id.main_rbNew);
        ivFunction = (ImageView) mainView.findViewById(R.id.iv_function);
        ivClose = (ImageView) mainView.findViewById(R.id.iv_close);
    }

    public void initData() {
        // Each call builds fresh child fragments and a new adapter on the child fragment manager,
        // so the nested pages are managed by this fragment rather than by the activity.
        listFragment = new ArrayList<Fragment>();
        listFragment.add(new SearchHotFragment());
        listFragment.add(new FriendsCircleFragment());
        fpa = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                return listFragment.size();
            }

            @Override
            public Fragment getItem(int position) {
                return listFragment.get(position);
            }
        };
        vp.setAdapter(fpa);
        // Swiping keeps the tab bar in step: checking a button fires onCheckedChanged, which then
        // asks for the page that is already current.
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Any page other than 0 checks rbAttention; with two pages that means page 1.
                if (position == 0)
                    rbNew.setChecked(true);
                else rbAttention.setChecked(true);

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });
        rgTab.setOnCheckedChangeListener(this);
        ivFunction.setOnClickListener(this);
        ivClose.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Overridden without calling super, so nothing is written to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Besides moving the pager, each tab swaps the group's background to the drawable for the
        // checked tab.
        switch (checkedId){
            case R.id.main_rbNew:
                vp.setCurrentItem(0);
                rgTab.setBackgroundResource(R.drawable.zuixinxuankuang);
                break;
            case R.id.main_rbAttention:
                vp.setCurrentItem(1);
                rgTab.setBackgroundResource(R.drawable.guanzhuxuankuang);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_function:
                // A new menu is built on every click and given both icons.
                dialog=new MainFunctionDialog(ctx, ivFunction, ivClose);
                dialog.setOnListeners(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request codes: 1 for scan, 2 for friends, 3 for chat; only code 1 has
                        // its own handling in onActivityResult.
                        switch (v.getId()) {
                            // 聊天
                            case R.id.ll_chart:
                                startActivityForResult(new Intent(ctx, ChatGroup.class), 3);
                                break;
                            // 扫一扫
                            case R.id.ll_saoyisao:
                                // The analytics event is sent on every tap, before the login
                                // check, so it also counts taps made while logged out.
                                MobclickAgent.onEvent(getActivity(), "scan_link_device");
                                // Scanning needs a logged-in account; otherwise only a toast asks
                                // the user to log in.
                                if (TvClientApplication.getInstanse().getmAccount() != null){
                                    startActivityForResult(new Intent(getActivity(), MipcaActivityCaptureAct.class), 1);
                                }else{
                                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            // 我的好友
                            case R.id.ll_myFriends:
                                startActivityForResult(new Intent(getActivity(), FriendstAct.class), 2);
                                break;
                            default:
                                break;

                        }
                    }
                });
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // With RIGHT|TOP gravity, x is the offset from the right edge and y the offset
                // from the top, both converted from dp to pixels first.
                dialogWindow.setGravity(Gravity.RIGHT | Gravity.TOP);
                lp.x = DensityUtils.dp2px(ctx, 5); // 新位置X坐标
                lp.y = DensityUtils.dp2px(ctx, 45); // 新位置Y坐标
                dialogWindow.setAttributes(lp);
                if (dialog.isShowing()) {
                    dialog.cancel();
                } else {
                    dialog.show();
                }
                // The function icon is swapped for the close icon while the menu is up;
                // onActivityResult swaps them back.
                ivClose.setVisibility(View.VISIBLE);
                ivFunction.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity first closes the menu and restores the icons, whatever its
        // request code. A fragment recreated while the other activity was open has no menu yet.
        if (dialog != null && dialog.isShowing()){
            dialog.cancel();
            ivClose.setVisibility(View.GONE);
            ivFunction.setVisibility(View.VISIBLE);
        }
        // Only request code 1 (scan) is handled; results from friends (2) and chat (3) only close
        // the menu above.
        switch (requestCode) {
            // 扫描
            case 1:
                // 处理扫描结果
                if (null != data) {
                    try {
                        // The scanner returns its text in the "result" extra; an empty or missing
                        // value leads to the scan failed toast.
                        result = data.getStringExtra("result");
                        if (StringUtil.isNotEmpty(result)) {
                            // The prefix picks the flow: "TVID" asks for confirmation before
                            // linking, "enginerId" posts at once, and anything else is reported as
                            // a device that can't be recognised.
                            if (result.startsWith("TVID")) {
                                // The id is the second ":"-separated piece, for example "TVID:abc"
                                // gives "abc". A result with no ":" throws here, inside the try,
                                // and ends in the "scan failed" toast, as an "enginerId" one does.
                                final String user_reg_id = result.split(":")[1];
                                // Nothing is sent unless the user confirms; the negative button
                                // just closes the dialog.
                                AlertDialog dig = new AlertDialog.Builder(ctx)
                                        .setTitle("确定关联此设备？")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.cancel();
                                                if (httpUtils == null) {
                                                    httpUtils = new HttpUtils();
                                                }
                                                // Without a logged-in account the phone stays empty
                                                // and is still sent.
                                                String user_phone = "";
                                                if (TvClientApplication.getInstanse().getmAccount() != null) {
                                                    user_phone = TvClientApplication.getInstanse().getmAccount().getPhone();
                                                }
                                                // These fields are packed into one JSON string and
                                                // sent in the "param" body field, together with a
                                                // fixed action code.
                                                Map<String, String> paramsValue = new HashMap<>();
                                                paramsValue.put("registrationID", user_reg_id);
                                                paramsValue.put("phone", user_phone);
                                                paramsValue.put("devicelbs", TvClientApplication.getInstanse().devicelbs);
                                                // Longitude and latitude are turned into strings by
                                                // concatenation with an empty string, using whatever
                                                // values the application holds at this moment.
                                                paramsValue.put("longitude", TvClientApplication.getInstanse().longitude + "");
                                                paramsValue.put("latitude", TvClientApplication.getInstanse().latitude + "");
                                                String paramsValueJson = Tool.map2JsonString(paramsValue);
                                                params = new RequestParams();
                                                params.requestId = 1;
                                                params.addBodyParameter("action", "1030");
                                                params.addBodyParameter("param", paramsValueJson);
                                                // A new progress dialog replaces the field; the
                                                // request callbacks dismiss whichever dialog the
                                                // field holds when they run.
                                                myProgressDialog = new MyProgressDialog(getActivity());
                                                myProgressDialog.show();
                                                TvClientApplication.mLocationClient.start();
                                                // registerId receives the scanned id here, while the
                                                // enginerId branch passes an empty string.
                                                requestData(params, "http://service.example:8080/zhiKey/appController.do?enterVipService", user_reg_id, user_phone);
                                            }
                                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.cancel();
                                            }
                                        }).create();
                                dig.show();
                            } else if (result.startsWith("enginerId")) {
                                if (httpUtils == null) {
                                    httpUtils = new HttpUtils();
                                }
                                // Same split as the TVID branch, so "enginerId:xyz" gives "xyz",
                                // which is sent as devicetag.
                                String user_reg_id = result.split(":")[1];
                                String user_phone = "";
                                if (TvClientApplication.getInstanse().getmAccount() != null) {
                                    user_phone = TvClientApplication.getInstanse().getmAccount().getPhone();
                                }
                                // Unlike the TVID branch, the fields go as separate body
                                // parameters and no action code is added.
                                params = new RequestParams();
                                params.requestId = 2;
                                params.addBodyParameter("phone", user_phone);
                                params.addBodyParameter("devicetag", user_reg_id);
                                myProgressDialog = new MyProgressDialog(getActivity());
                                myProgressDialog.show();
                                requestData(params, "http://service.example:8080/zhiKey/callserveController/saveCallserve.do", "", user_phone);
                            } else {
                                Toast.makeText(getActivity(), "无法识别该设备！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "扫描失败！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "扫描失败！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Posts params to url. The progress dialog is dismissed on success, on failure and when send
     * itself throws. The answer's toast uses ctx, as the fragment may have left its activity by
     * then.
     */
    public void requestData(RequestParams params, String url, String registerId, final String phone) {
        try {
            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (myProgressDialog != null){
                        myProgressDialog.dismiss();
                    }
                    try {
                        // The body is parsed into ResponseBean; a parse error or a missing success
                        // field throws inside this try and is only logged, after the progress
                        // dialog has already been dismissed.
                        ResponseBean responseBean = JSON.parseObject(responseInfo.result.toString(),ResponseBean.class);
                        if (responseBean!=null){
                            // On success, request ids 1 and 2 both show the server's msg, and any
                            // other id shows nothing; on a failure answer, msg is shown only when
                            // it is present.
                            if (responseBean.success.equals("true")){
                                // params here is the method parameter, which shadows the field of
                                // the same name.
                                if (params.requestId == 1){
                                    Toast.makeText(ctx, responseBean.msg, Toast.LENGTH_SHORT).show();
                                }else if (params.requestId == 2){
                                    Toast.makeText(ctx, responseBean.msg, Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                if(responseBean.msg!=null){
                                    Toast.makeText(ctx, responseBean.msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStart(){
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    if (myProgressDialog!=null){
                        myProgressDialog.dismiss();
                    }
                    Toast.makeText(ctx, "请求数据失败，稍后重试！", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            Toast.makeText(getActivity(), "请求数据失败，稍后重试！", Toast.LENGTH_SHORT).show();
            if (myProgressDialog != null){
                myProgressDialog.dismiss();
            }
            e.printStackTrace();
        }
    }

}
