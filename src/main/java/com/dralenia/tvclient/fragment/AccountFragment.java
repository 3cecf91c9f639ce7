/*
 * Shows the signed-in user's profile screen: a pull-to-zoom list whose header carries counts and
 * the head picture, followed by the user's pictures fetched page by page. onResume and the end of
 * a pull-zoom both set isRefresh and send two POSTs through requestData, one for a picture page
 * (requestId 1) and one for profile info (requestId 2). The shared callback tells them apart by
 * requestId, writes pictures straight into beans and hands profile results to handler message 1.
 * Tapping the head opens a dialog whose camera or gallery row leads through onActivityResult to a
 * crop, then to a token request and upload in uploadHead, which reports back through handler
 * messages 2 and 3. userId is read from the "userinfo" preferences in onCreateView, so every
 * request built later carries it.
 */
package com.dralenia.tvclient.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseFragment;
import com.dralenia.tvclient.beans.Account;
import com.dralenia.tvclient.beans.MyPicsbean;
import com.dralenia.tvclient.beans.PersonAttributesBean;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.beans.testC;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.manager.UploadHeadManager;
import com.dralenia.tvclient.ui.act.MsgDetailAct;
import com.dralenia.tvclient.ui.act.NoticeDetailAct;
import com.dralenia.tvclient.ui.act.SettingAct;
import com.dralenia.tvclient.ui.act.ZanDetailAct;
import com.dralenia.tvclient.ui.act.account.MyinstallActivity;
import com.dralenia.tvclient.ui.act.im.NoticeAccountFragment;
import com.dralenia.tvclient.ui.adapter.AccMyPicsAdapter;
import com.dralenia.tvclient.ui.dialog.CustomToast;
import com.dralenia.tvclient.ui.dialog.XgHeadDialogUtil;
import com.dralenia.tvclient.ui.widget.circleimageview.CircleImageView;
import com.dralenia.tvclient.ui.widget.parallaxlistview.PullToZoomBase;
import com.dralenia.tvclient.ui.widget.parallaxlistview.PullToZoomListViewEx;
import com.dralenia.tvclient.utils.PathUtils;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.utils.StreamUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for pull-zoom, load-more, header clicks and the head dialog's rows, and
 * is passed to the adapter as its NoticeAccountFragment.
 */
public class AccountFragment extends BaseFragment implements PullToZoomBase.OnPullZoomListener, AdapterView.OnItemClickListener, View.OnClickListener, NoticeAccountFragment, PullToZoomListViewEx.LoadMoreInterface {
    private final String tag = AccountFragment.class.getSimpleName();
    private View mainView;
    private PullToZoomListViewEx parallax_list;
    private AccMyPicsAdapter accPicsAdapter;
    private ArrayList<MyPicsbean> beans;
    private LinearLayout fensi_layout, comment_layout, praise_layout;
    private ImageView accout_bg_img, left_img_btn, right_img_btn, guanzhua_btn;
    private TextView msg_count_tv, zan_count_tv, notice_count_tv, guanzhu_count_tv, fensi_count_tv, user_name_tv;
    /**
     * push_time of the last picture in the latest non-empty page; loadMore sends it as "time" to
     * ask for the next page, and it stays empty until a first page arrives.
     */
    private String lastItemPushTime = "";
    private CircleImageView user_head_img;
    private XgHeadDialogUtil xgHeadDialog;
    /**
     * While true, the next picture response replaces the list instead of appending to it; every
     * picture response sets it back to false.
     */
    public boolean isRefresh = false;
    private boolean isLoadMore = false;
    private JSONObject mJson = null;
    private Account accounts = null;
    private PersonAttributesBean attributesBean = null;
    /**
     * Rebuilt by each getPics and getMyInfos call; requestData's callback keeps its own final
     * params reference, so the second request overwriting this field does not change how the first
     * response is routed.
     */
    private RequestParams requestParams;
    private SharedPreferences sp;
    private String userId = "";
    /**
     * Sent as hasRelationWithMe; only noticeData changes it, and refreshes and load-more reuse the
     * last value.
     */
    private boolean type = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused when the fragment's view is recreated, while the
        // preferences are read again each time, so a changed userid is picked up.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_ui_account_layout,
                    container, false);
        }
        sp = TvClientApplication.getInstanse().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        userId = sp.getString("userid", "");
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initListeners();
    }

    /**
     * Every return to the screen reloads the first page and the profile; both responses call
     * removeProgressDialog on success or failure.
     */
    @Override
    public void onResume() {
        super.onResume();
        showProgressDialog();
        isRefresh = true;
        getPics("", type);
        getMyInfos();
    }

    /**
     * An empty time asks for the first page, lastItemPushTime for the page after it; userId goes
     * out as both userId and visitorId with isMine set.
     */
    public void getPics(String time, boolean type) {
        requestParams = new RequestParams();
        requestParams.requestId = 1;
        requestParams.addBodyParameter("isMine", "true");
        requestParams.addBodyParameter("time", time);
        requestParams.addBodyParameter("userId", userId);
        requestParams.addBodyParameter("visitorId", userId);
        requestParams.addBodyParameter("hasRelationWithMe", "" + type);
        requestData(requestParams, "getImgsPage.do");
    }

    public void getMyInfos() {
        requestParams = new RequestParams();
        requestParams.requestId = 2;
        requestParams.addBodyParameter("isMine", "true");
        requestParams.addBodyParameter("userId", userId);
        requestParams.addBodyParameter("visitorId", userId);
        requestData(requestParams, "getPersonInfo.do");
    }

    /**
     * Relies on mainView from onCreateView, which is why it runs from onActivityCreated.
     */
    @Override
    public void initViews() {
        left_img_btn = (ImageView) mainView.findViewById(R.id.left_img_btn);
        left_img_btn.setVisibility(View.GONE);
        right_img_btn = (ImageView) mainView.findViewById(R.id.right_img_btn);

        comment_layout = (LinearLayout) mainView.findViewById(R.id.msg_layout);
        praise_layout = (LinearLayout) mainView.findViewById(R.id.zan_layout);
        fensi_layout = (LinearLayout) mainView.findViewById(R.id.notice_layout);
        user_head_img = (CircleImageView) mainView.findViewById(R.id.user_head_img);

        guanzhua_btn = (ImageView) mainView.findViewById(R.id.guanzhua_btn);
        guanzhua_btn.setVisibility(View.GONE);

        guanzhu_count_tv = (TextView) mainView.findViewById(R.id.guanzhu_count_tv);
        fensi_count_tv = (TextView) mainView.findViewById(R.id.fensi_count_tv);
        user_name_tv = (TextView) mainView.findViewById(R.id.user_name_tv);

        msg_count_tv = (TextView) mainView.findViewById(R.id.msg_count_tv);
        zan_count_tv = (TextView) mainView.findViewById(R.id.zan_count_tv);
        notice_count_tv = (TextView) mainView.findViewById(R.id.notice_count_tv);

        accout_bg_img = (ImageView) mainView.findViewById(R.id.accout_bg_img);
        parallax_list = (PullToZoomListViewEx) mainView.findViewById(R.id.parallax_list_fragment);
        parallax_list.setOnPullZoomListener(this);
        parallax_list.setLoadMoreInterface(this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        int mScreenWidth = displayMetrics.widthPixels;
        int mScreenHeight = displayMetrics.heightPixels;
        // 设置HeaderView的宽度和高度
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(mScreenWidth, (int) (2 * (mScreenHeight / 5f)));
        parallax_list.setHeaderLayoutParams(headerParams);
        // This is the list the adapter holds, so requestData edits it in place and only has to
        // notify the adapter.
        beans = new ArrayList<>();

        accPicsAdapter = new AccMyPicsAdapter(getActivity(), beans, false, this);
        parallax_list.setAdapter(accPicsAdapter);
    }

    @Override
    public void initListeners() {
        accout_bg_img.setOnClickListener(this);
        comment_layout.setOnClickListener(this);
        praise_layout.setOnClickListener(this);
        fensi_layout.setOnClickListener(this);
        user_head_img.setOnClickListener(this);

        left_img_btn.setOnClickListener(this);
        right_img_btn.setOnClickListener(this);
    }

    @Override
    public void onPullZooming(int newScrollValue) {
        // 拉伸的时候回回调这个方法
    }

    @Override
    public void onPullZoomEnd() {
        // 拉伸结束时回回调这个方法
        showProgressDialog();
        isRefresh = true;
        getPics("", type);
        getMyInfos();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_img_btn:
                startActivity(new Intent(getActivity(), MyinstallActivity.class));
                break;
            case R.id.right_img_btn:
                startActivity(new Intent(getActivity(), SettingAct.class));
                break;
            case R.id.user_head_img:
                // A new dialog is made on each tap; the field keeps the latest one so the row
                // handlers and onActivityResult can dismiss it.
                xgHeadDialog = new XgHeadDialogUtil(getActivity());
                xgHeadDialog.setOnClickListeners(this);
                xgHeadDialog.show();
                break;
            case R.id.msg_layout:
                Intent judgeIntent = new Intent(getActivity(), MsgDetailAct.class);
                judgeIntent.putExtra("judge", 0);
                judgeIntent.putExtra("user_id", userId);
                startActivity(judgeIntent);
                break;
            case R.id.zan_layout:
                Intent zanIntent = new Intent(getActivity(), ZanDetailAct.class);
                zanIntent.putExtra("judge", 1);
                zanIntent.putExtra("user_id", userId);
                startActivity(zanIntent);
                break;
            case R.id.notice_layout:
                Intent noticeIntent = new Intent(getActivity(), NoticeDetailAct.class);
                startActivity(noticeIntent);
                break;
            case R.id.take_pics_layout:
                // Reached only from the dialog's row, so xgHeadDialog was already set by the head
                // tap.
                xgHeadDialog.dismiss();
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Request code 101 marks a camera shot and 100 a gallery pick;
                    // onActivityResult handles both the same way up to the crop.
                    startActivityForResult(intent, 101);
                } else {
                    Toast.makeText(getActivity(), "内存卡不可用，请检测内存卡", Toast.LENGTH_LONG)
                            .show();
                }
                break;
            case R.id.select_pics_layout:
                xgHeadDialog.dismiss();
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 100);

                } else {
                    Toast.makeText(getActivity(), "内存卡不可用，请检测内存卡", Toast.LENGTH_LONG)
                            .show();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for every result, including a cancelled pick; a null data is what ends the pick flow
        // below, and only a finished crop goes on to the upload. The dialog is null when the
        // fragment was recreated while the camera, gallery or crop screen was open.
        if (xgHeadDialog != null) {
            xgHeadDialog.dismiss();
        }
        if (requestCode == 101 || requestCode == 100) {
            if (data == null) {
                return;
            }
            // The crop writes to temp.png in this directory, and saveCropAvator and loadhead1 read
            // the same fixed path, so all three must stay in step.
            String crop_path = "/sdcard";
            if (crop_path == null) {
                crop_path = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "tvclient/";
                File dir = new File(crop_path);
                dir.mkdirs();
            }
            File file = new File(crop_path, "temp.png");

            String mPath = null;
            if (requestCode == 101) {
                // For a camera result the path comes from the returned URI; when it cannot be
                // resolved, the thumbnail Bitmap in the "data" extra is written to temp2.png and
                // cropped instead.
                mPath = PathUtils.getPath(getActivity(), data.getData());
                if (mPath == null) {
                    // 没有文件路径时，把返回的缩略图保存为临时文件
                    File file1 = new File("/sdcard", "temp2.png");
                    Bitmap bm = (Bitmap) data.getParcelableExtra("data");
                    StreamUtil.saveBitmap(file1.getAbsolutePath(),
                            bm, 100);
                    mPath = file1.getAbsolutePath();
                }
            } else if (requestCode == 100) {

                mPath = PathUtils.getPath(getActivity(), data.getData());
            }

            // A pick with no resolvable file ends the flow without any message.
            if (mPath == null) {
                return;
            }
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Together with the 1:1 aspect, the crop always yields a 200 x 200 square head.
            int x = 200;
            int y = 200;


            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(
                    Uri.fromFile(new File(mPath)),
                    "image/*");
            // The system crop screen writes its result to the "output" URI rather than returning
            // it in the Intent.
            intent.putExtra("output", Uri.fromFile(file));
            intent.putExtra("crop", "true");
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", x);
            intent.putExtra("outputY", y);
            // Its result returns here with code 102 and goes to saveCropAvator once the crop is done.
            startActivityForResult(intent, 102);// 要用startActivityForResult来激活
        } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            saveCropAvator();
        }
    }


    /**
     * 保存裁剪之后的图片数据
     */
    private void saveCropAvator() {
        // Reads the fixed file the crop wrote; if it is absent the case is only logged, and
        // neither the progress dialog nor an upload starts.
        File mFile = new File("/sdcard", "temp.png");
        if (mFile.exists()) {
            showProgressDialog();
            uploadHead(mFile.getAbsolutePath());
        } else {
            Log.d(tag, "文件不存在");
        }
    }

    /**
     * Runs in two steps: getToken fetches a testC token, and only its success starts upLoadHead
     * with that token; a failure at either step sends message 3 to clear the progress dialog and
     * show the error toast.
     */
    private void uploadHead(final String filepath) {
        final UploadHeadManager sm = new UploadHeadManager();
        sm.getToken(3, null, false, new ManagerCallBack<testC>() {
            @Override
            public void onSuccess(testC returnContent) {
                super.onSuccess(returnContent);
                sm.upLoadHead(filepath, returnContent, new ManagerCallBack<String>() {
                    @Override
                    public void onSuccess(String returnContent) {
                        super.onSuccess(returnContent);
                        // Shows the local cropped file at once, before message 2 reloads the
                        // profile with the server's head address.
                        loadhead1();
                        handler.sendEmptyMessage(2);
                        // Sent once the new head is stored, through the application so that a
                        // detached fragment can send it too.
                        Intent intent = new Intent("com.dralenia.updatehead");
                        TvClientApplication.getInstanse().sendBroadcast(intent);
                    }

                    @Override
                    public void onFailure(String msg) {
                        super.onFailure(msg);
                        handler.sendEmptyMessage(3);
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                handler.sendEmptyMessage(3);
                Log.d(tag, "token获取失败" + msg);
            }
        });
    }

    /**
     * Resets to the default picture first, so a missing file leaves the default showing instead of
     * an older head.
     */
    private void loadhead1() {
        File file = new File("/sdcard", "temp.png");
        user_head_img.setImageResource(R.drawable.headpic);
        if (file.exists()) {
            TvClientApplication.mInstance.display("file://" + file.getAbsolutePath(), user_head_img, R.drawable.headpic, null);
        }
    }

    /**
     * 异步请求
     *
     * @param targetUrl 接口名
     */
    public void requestData(final RequestParams params, String targetUrl) {
        // targetUrl is appended to the person controller's base address, e.g. getImgsPage.do or
        // getPersonInfo.do.
        String urlTmp = "http://server.example:8080/zhiKey/personController/" + targetUrl;
        MyHttpRequest.sendPost(params, urlTmp, new ManagerCallBack<String>() {
            @Override
            public void onSuccess(String returnContent) {
                super.onSuccess(returnContent);
                // Each response clears the progress dialog, whichever of the two requests returns
                // first.
                removeProgressDialog();
                ResponseBean responseBean = JSON.parseObject(returnContent, ResponseBean.class);
                if (params.requestId == 1) {
                    // For pictures the response's obj field holds a JSON array of MyPicsbean.
                    List<MyPicsbean> myPicsbeans = JSON.parseArray(responseBean.obj, MyPicsbean.class);

                    // The cursor moves only on a non-empty page, so an empty page keeps the
                    // previous lastItemPushTime.
                    if (myPicsbeans.size() > 0) {
                        lastItemPushTime = myPicsbeans.get(myPicsbeans.size() - 1).push_time;
                    }
                    if (isRefresh) {
                        beans.clear();
                        // On refresh an empty MyPicsbean goes first, so after a refresh that
                        // returns 5 pictures beans holds 6 entries.
                        beans.add(new MyPicsbean());
                    }
                    isRefresh = false;
                    // Without a refresh the page is appended after the entries already shown,
                    // which is how load-more grows the list.
                    beans.addAll(myPicsbeans);
                    accPicsAdapter.notifyDataSetChanged();

                } else if (params.requestId == 2) {
                    // For profile info obj holds the Account and attributes holds the counts; both
                    // are kept in fields for handler message 1.
                    accounts = JSON.parseObject(responseBean.obj, Account.class);
                    attributesBean = JSON.parseObject(responseBean.attributes, PersonAttributesBean.class);
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                // On failure beans is left as it was and isRefresh keeps its value, so a later
                // successful picture response after a refresh still clears the list.
                removeProgressDialog();
            }
        });
    }

    /**
     * Created with the fragment, so the view updates and toasts run on the thread that created it;
     * message 1 shows the profile, 2 follows a successful upload and 3 a failed one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Any exception while filling the views is printed and the remaining updates
                    // are skipped.
                    try {
                        if (accounts != null) {
                            guanzhu_count_tv.setText("" + accounts.attentionNum);
                            fensi_count_tv.setText("" + accounts.fansNum);
                            // A null nickname is shown as an empty name.
                            user_name_tv.setText(accounts.getDearname() != null ? accounts.getDearname() : "");
                        }
                        // Uses the server's head address when there is one, otherwise the
                        // default_head drawable.
                        if (accounts != null && accounts.getHeadimg() != null) {
                            TvClientApplication.mInstance.display(accounts.getHeadimg(), user_head_img, R.drawable.default_head, null);
                        } else {
                            user_head_img.setImageResource(R.drawable.default_head);
                        }
                        if (attributesBean != null) {
                            msg_count_tv.setText("" + attributesBean.commentCount);
                            zan_count_tv.setText("" + attributesBean.clickPraiseCount);
                            notice_count_tv.setText("" + attributesBean.notifyCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    CustomToast.show("头像修改成功！", Toast.LENGTH_LONG);
                    // The dialog is removed and shown again so that it covers the getMyInfos call
                    // that fetches the new head address.
                    removeProgressDialog();
                    showProgressDialog();
                    getMyInfos();
                    break;
                case 3:
                    removeProgressDialog();
                    CustomToast.show("头像修改失败！", Toast.LENGTH_LONG);
                    break;
            }
        }
    };

    @Override
    public void noticeData(boolean type) {
        showProgressDialog();
        beans.clear();
        isRefresh = true;
        this.type = type;
        accPicsAdapter.notifyDataSetChanged();
        getPics("", type);
    }

    @Override
    public void loadMore(int pos) {
        Log.e("pos", "" + pos);
        // Fetches the next page when fewer than 10 entries remain past pos * 2, e.g. with 21
        // entries pos 6 gives 21 - 12 = 9 and fetches, while pos 5 gives 11 and does not; the
        // results are appended because isRefresh is false.
        if (beans.size() - pos * 2 < 10) {
            isLoadMore = true;
            isRefresh = false;
            getPics(lastItemPushTime, type);
        }
    }
}
