/*
 * Obtains an upload token from the app server and uploads files to Qiniu storage under a random
 * UUID key. getToken or getPushToken posts an action-80 request and parses the reply into testC.
 * Its getObj value is then passed as the token to upLoadHead or uploadToserver, so a token request
 * must come first. Qiniu's cancellation signal polls the shared isCancelled flag for every upload
 * started from this instance. One failure therefore stops the instance's other running uploads
 * until a new token request resets the flag. uploadToserver also reports progress, success and
 * failure to WXEntryActivity.handler.
 */
package com.dralenia.tvclient.manager;

import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.beans.Account;
import com.dralenia.tvclient.beans.testC;
import com.dralenia.tvclient.wxapi.WXEntryActivity;
import com.dralenia.tvsdk.http.RequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class UploadHeadManager {
    private final String tag = UploadHeadManager.class.getSimpleName();

    public void getToken(final int type, String registrationID, boolean isopen, final ManagerCallBack<testC> callback) {
        // A new upload starts with its token, so an earlier upload's failure or cancel no longer
        // stops it.
        isCancelled = false;

        Account account = TvClientApplication.getInstanse().getmAccount();
        // With no logged-in account the method returns without any request, and the callback is
        // never called.
        if (account != null) {
            Map<String, Object> paramsValue = new HashMap<String, Object>();

            paramsValue.put("userId", account.getId());
            // The server receives isOpen as 1 or 0 rather than as a boolean.
            if (isopen) {
                paramsValue.put("isOpen", 1);
            } else {
                paramsValue.put("isOpen", 0);
            }
            paramsValue.put("type", type);
            // Location and registration ID are sent only when a registration ID is given; with
            // null, only userId, isOpen and type go out.
            if (registrationID != null) {
                paramsValue.put("registrationID", registrationID);
                paramsValue.put("longitude", TvClientApplication.getInstanse().longitude);
                paramsValue.put("latitude", TvClientApplication.getInstanse().latitude);
            }

            String paramsValueJson = JSON.toJSONString(paramsValue);
            Log.d(tag, paramsValueJson);
            RequestParams params = new RequestParams();
            params.addBodyParameter("action", "80");
            params.addBodyParameter("param", paramsValueJson);
            MyHttpRequest.sendPost(params, "http://service.example:8080/zhiKey/appengController.do?enterService", new ManagerCallBack<String>() {
                @Override
                public void onSuccess(String returnContent) {

                    super.onSuccess(returnContent);
                    // fastjson maps the whole body onto testC; MyHttpRequest has already confirmed
                    // that its success field is true.
                    testC tc = JSON.parseObject(returnContent, testC.class);
                    callback.onSuccess(tc);

                    Log.d(tag, "" + returnContent);

                }

                @Override
                public void onFailure(String msg) {

                    super.onFailure(msg);
                    callback.onFailure("" + msg);
                    Log.d(tag, "失败" + msg);
                }
            });
        }
    }

    /**
     * Unlike getToken, this always sends type 2 with the app's location, and it passes phonelbs
     * and deviceidlist as given.
     */
    public void getPushToken(boolean isopen, String deviceidlist, String phonelbs, final ManagerCallBack<testC> callback) {
        // A new upload starts with its token, so an earlier upload's failure or cancel no longer
        // stops it.
        isCancelled = false;

        Account account = TvClientApplication.getInstanse().getmAccount();
        if (account != null) {
            Map<String, Object> paramsValue = new HashMap<String, Object>();

            paramsValue.put("userId", account.getId());

            if (isopen) {
                paramsValue.put("isOpen", 1);
            } else {
                paramsValue.put("isOpen", 0);
            }
            paramsValue.put("longitude", TvClientApplication.getInstanse().longitude);
            paramsValue.put("latitude", TvClientApplication.getInstanse().latitude);
            paramsValue.put("phonelbs", phonelbs);
            paramsValue.put("deviceidlist", deviceidlist);
            paramsValue.put("type", 2);
            String paramsValueJson = JSON.toJSONString(paramsValue);
            Log.d(tag, paramsValueJson);
            RequestParams params = new RequestParams();
            params.addBodyParameter("action", "80");
            params.addBodyParameter("param", paramsValueJson);
            MyHttpRequest.sendPost(params, "http://service.example:8080/zhiKey/appengController.do?enterService", new ManagerCallBack<String>() {
                @Override
                public void onSuccess(String returnContent) {

                    super.onSuccess(returnContent);
                    testC tc = JSON.parseObject(returnContent, testC.class);
                    callback.onSuccess(tc);

                    Log.d(tag, "" + returnContent);

                }

                @Override
                public void onFailure(String msg) {

                    super.onFailure(msg);
                    callback.onFailure("" + msg);
                    Log.d(tag, "失败" + msg);
                }
            });
        }
    }

    public void upLoadHead(String path, testC returnContent, final ManagerCallBack<String> callback) {

        try {
            UploadManager um = new UploadManager();
            // A fresh UUID is the storage key. That same string, not the key echoed back in
            // complete, is what onSuccess receives.
            String strUuid = UUID.randomUUID().toString();
            um.put(new File(path), strUuid, returnContent.getObj(), new UpCompletionHandler() {

                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {

                    if (info.isOK()) {
                        Log.d(tag, "上传成功" + key);
                        if (callback != null) {
                            callback.onSuccess(strUuid);
                        }
                    } else {
                        if (callback != null) {
                            // Raising the flag makes the cancellation signal of every other upload
                            // from this instance return true, so Qiniu cancels them too.
                            isCancelled = true;
                            callback.onFailure(info.error);
                        }
                        Log.d(tag, "上传失败" + info.error);
                    }

                }
            }, new UploadOptions(null, null, false, new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {
                }
            }, new UpCancellationSignal() {
                @Override
                public boolean isCancelled() {
                    return isCancelled;
                }
            }));
        } catch (Exception e) {
            // A failure while starting the upload, such as a null returnContent, also raises the
            // flag, and the callback is not called.
            isCancelled = true;
            e.printStackTrace();
        }

    }

    /**
     * Written from completion handlers and read through the cancellation signals on Qiniu's
     * threads, hence volatile. True means every in-flight upload of this instance is to stop.
     */
    public volatile boolean isCancelled;

    public void uploadToserver(String path, testC returnContent, final ManagerCallBack<String> callback) {
        try {
            UploadManager um = new UploadManager();
            String strUuid = UUID.randomUUID().toString();
            um.put(new File(path), strUuid, returnContent.getObj(), new UpCompletionHandler() {

                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {

                    if (info.isOK()) {
                        Log.d(tag, "上传成功" + key);
                        if (callback != null) {
                            callback.onSuccess(strUuid);
                            // Message 2 reaches the handler only when a callback was given.
                            WXEntryActivity.handler.sendEmptyMessage(2);
                        }
                    } else {
                        if (callback != null) {
                            isCancelled = true;
                            callback.onFailure(info.error);
                            if(WXEntryActivity.handler!=null)
                                WXEntryActivity.handler.sendEmptyMessage(3);
                        }
                        Log.d(tag, "上传失败" + info.error);
                    }

                }
            }, new UploadOptions(null, null, false, new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {
                    Message msg = new Message();
                    msg.what = 1;
                    // Qiniu reports a fraction from 0 to 1, which is sent as a whole percent in
                    // arg1. For example, 0.427 becomes 42.7 and is truncated to 42.
                    msg.arg1 = (int) (percent * 100);
                    WXEntryActivity.handler.sendMessage(msg);
                    Log.d(tag, "UploadOptions" + key);
                    Log.d(tag, "" + percent);
                }
            }, new UpCancellationSignal() {
                @Override
                public boolean isCancelled() {
                    return isCancelled;
                }
            }));
        } catch (Exception e) {
            isCancelled = true;
            // A failure while starting the upload is reported as message 3, the same as a failed
            // upload, but the callback is not told.
            WXEntryActivity.handler.sendEmptyMessage(3);
            e.printStackTrace();
        }

    }


}
