/*
 * Customer-service screen keyed to the device tag from MDMUtils. On activity creation it draws a
 * QR code of the tag and requests the engineer's profile. The confirm button asks the call service
 * for a target id, then sends that id an Easemob CMD message. HTTP and send results return through
 * the static handler: 4 shows the profile, 5 and 6 toast call success or failure. Views and the
 * fetched profile are static so that handler can reach them.
 */
package com.dralenia.tvclient.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.dralenia.tvclient.BaseFragment;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.bean.ResponseBean;
import com.dralenia.tvclient.bean.UserBeans;
import com.dralenia.tvclient.dialog.CustomToast;
import com.dralenia.tvclient.utils.CreateQRImageUtils;
import com.dralenia.tvsdk.HttpUtils;
import com.dralenia.tvsdk.exception.HttpException;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.http.ResponseInfo;
import com.dralenia.tvsdk.http.callback.RequestCallBack;
import com.dralenia.tvsdk.http.client.HttpRequest;
import com.dralenia.tvsdk.utils.MDMUtils;
import com.dralenia.tvsdk.utils.StringUtil;

public class CustomerServiceFragment extends BaseFragment implements View.OnClickListener {
    private ImageView device_id_img, confirm_call_btn;
    /**
     * Static so the static handler can update them; each onCreateView rebinds them to the current
     * view.
     */
    private static TextView worker_user_name, worker_user_phone;
    private static ImageView user_name_img;
    /**
     * Written by the profile response and read by handler case 4.
     */
    public static UserBeans infos;
    private HttpUtils httpUtils;
    /**
     * Inflated once and reused on later onCreateView calls, while the view lookups below repeat
     * each time.
     */
    View mainView;

    private RequestParams params = null;
    private JSONObject mJson = null;

    public CustomerServiceFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mainView == null) {
            // 获得我们填充好的View对象
            mainView = inflater.inflate(R.layout.fragment_customer_service, container, false);
        }
        //获取显示工位机的ID
        device_id_img = (ImageView) mainView.findViewById(R.id.device_id_img);
        confirm_call_btn = (ImageView) mainView.findViewById(R.id.confirm_call_btn);
        worker_user_name = (TextView) mainView.findViewById(R.id.worker_user_name);
        worker_user_phone = (TextView) mainView.findViewById(R.id.worker_user_phone);
        user_name_img = (ImageView) mainView.findViewById(R.id.user_name_img);

        //设置监听
        confirm_call_btn.setOnClickListener(this);

        httpUtils = new HttpUtils();
        return mainView;
    }

    /**
     * Activity创建成功后开始再执行一些表单的装载功能
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // 根据设备ID生成二维码图像，显示在ImageView上
        super.onActivityCreated(savedInstanceState);
        // An empty tag shows an error toast and skips both the profile request and the QR code.
        String tvId = MDMUtils.getDevicesType(getActivity());
        if (StringUtil.isEmpty(tvId)) {
            CustomToast.show("该设备不合法！", Toast.LENGTH_LONG);
        } else {
            getUserInfos(tvId);

            // The QR content is the "enginerId:" prefix followed by the tag, rendered at 180 by
            // 180.
            Bitmap bitmap = CreateQRImageUtils.createQRImage("enginerId:" + tvId, 180, 180);
            device_id_img.setImageBitmap(bitmap);
        }
    }

    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4:
                    // Case 4 draws nothing until a profile has been parsed; the head image falls
                    // back to default_head.
                    if (infos != null) {
                        user_name_img.setVisibility(View.VISIBLE);
                        TvClientApplication.getIns().display(infos.headimg, user_name_img, R.drawable.default_head, null);
                        worker_user_name.setText(infos.name);
                        worker_user_phone.setText(infos.phone);
                    }
                    break;
                case 5:
                    CustomToast.show("呼叫成功！", Toast.LENGTH_SHORT);
                    break;
                case 6:
                    CustomToast.show("呼叫失败！", Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_call_btn:
                // The tag is read again here and sent without the emptiness check used in
                // onActivityCreated.
                call(MDMUtils.getDevicesType(getActivity()));
                break;
        }
    }

    /**
     * 点击确认呼叫,发送环信
     *
     * @param tvId
     */
    public void call(String tvId) {
        params = new RequestParams();
        // requestId 3 marks the call query and 2 the profile query; onSuccess branches on this
        // value.
        params.requestId = 3;
        params.addBodyParameter("devicetag", tvId);
        requestData(params, "http://callserve.example:8080/zhiKey/callserveController/queryCallserve.do", "", "");
    }

    /**
     * 获取用户信息
     */
    public void getUserInfos(String tId) {
        params = new RequestParams();
        params.requestId = 2;
        params.addBodyParameter("tvId", tId);
        requestData(params, "http://engineer.example/tvkf/commonEngController/getEngInfoFortvBytvID.do", "", "");
    }

    /**
     * Inside the callback, params is this parameter, which shadows the field, so each response is
     * dispatched by the id of its own request.
     */
    public void requestData(RequestParams params, String url, final String registerId, final String phone) {
        try {
            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String
                    >() {

                @Override
                public void onStart() {
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    removeProgressDialog();
                    try {
                        // On success, id 2 parses data into UserBeans and signals case 4. Id 3
                        // sends a CMD message to obj when obj is not empty. A failure message is
                        // toasted only for id 3.
                        ResponseBean responseBean = JSON.parseObject(responseInfo.result
                                .toString(), ResponseBean.class);
                        if (null != responseBean) {
                            if (responseBean.success) {
                                if (params.requestId == 2) {
                                    infos = JSON.parseObject(responseBean.data, UserBeans.class);
                                    handler.sendEmptyMessage(4);
                                } else if (params.requestId == 3) {
                                    // 环信发送指令
                                    if (StringUtil.isNotEmpty(responseBean.obj)) {
                                        sendCMDMsg(responseBean.obj);
                                    }
                                }
                            } else {
                                if (null != responseBean.msg) {
                                    if (params.requestId == 3) {
                                        CustomToast.show(responseBean.msg, Toast.LENGTH_SHORT);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Network failure shows no toast; it only logs and closes the dialog.
                    System.out.println(msg);
                    removeProgressDialog();
                }
            });
        } catch (Exception e) {
            removeProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * 遥控器按键返回了值
     *
     * @param keyCode
     * @param event
     * @param currentId
     */
    public void keyDown(int keyCode, KeyEvent event, int currentId) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * 通过Easemob发送CMD消息
     */
    public void sendCMDMsg(String phone) {
        // The action string is carried in the CMD body and is what receivers see in their
        // broadcast.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        try {
            String action = "com.easemob.sdk.push";//action可以自定义，在广播接收时可以收到
            CmdMessageBody cmdBody = new CmdMessageBody(action);
            message.addBody(cmdBody);
            // The recipient is the id the call service returned in obj.
            message.setReceipt(phone);
            // Type "5" matches none of the branches in CMDBroadcastReceiver.
            message.setAttribute("type", "5");
            // The send outcome is reported asynchronously through the static handler, 5 on success
            // and 6 on error.
            EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

                @Override
                public void onSuccess() {
                    removeProgressDialog();
                    handler.sendEmptyMessage(5);
                }

                @Override
                public void onError(int code, String error) {
                    removeProgressDialog();
                    handler.sendEmptyMessage(6);
                }

                @Override
                public void onProgress(int progress, String status) {
                }

            });
        } catch (Exception e) {
            // A failure while building or sending shows no toast, unlike onError.
            removeProgressDialog();
            e.printStackTrace();
        }

    }

}
