/*
 * Screen for changing the logged-in account's password: the user requests a verification code,
 * then enters the new password twice together with the code. The phone number and account id come
 * from the account held by TvClientApplication, not from user input. onClick routes taps:
 * tvChecknum starts a 120-second ShortMessageCountDownTimer and posts the code request, and the
 * update button runs update, which validates the fields, shows a progress dialog and posts the
 * change. Both requests share one endpoint and differ only in the action value, with their fields
 * sent as a JSON string under param.
 */
package com.dralenia.tvclient.ui.act.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.Account;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.utils.RegexUtil;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {

    Context ctx;

    private final String tag = ModifyPwdActivity.class.getSimpleName();

    TextView tvTitle, tvChecknum;
    ImageView ivLeft;
    EditText edtChecknum, edtNewpwd, edtPwd;
    Button btnUpdate;
    ProgressDialog pdg;
    /**
     * Holds the raw response of the code request; update sends the code typed into edtChecknum
     * instead.
     */
    String checkNum;
    /**
     * Null until the first code request; replaced on each later one.
     */
    private ShortMessageCountDownTimer mCountTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        ctx = this;

        initViews();
        // ininView runs after initViews and uses the inherited tv_center_title and
        // tv_left_title_layout.
        ininView();
    }

    private void ininView() {
        tv_center_title.setText("修改密码");
        tv_left_title_layout.setOnClickListener(this);

        edtChecknum = (EditText) findViewById(R.id.activity_updatepwd_etchecknum);
        edtNewpwd = (EditText) findViewById(R.id.activity_updatepwd_etnewpwd);
        edtPwd = (EditText) findViewById(R.id.activity_updatepwd_etpwd);
        tvChecknum = (TextView) findViewById(R.id.activity_updatepwd_tvchecknum);
        btnUpdate = (Button) findViewById(R.id.activity_updatepwd_btnUpdate);
        btnUpdate.setOnClickListener(this);
        tvChecknum.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_title_layout:
                finish();
                break;
            case R.id.activity_updatepwd_btnUpdate:
                update();
                break;
            case R.id.activity_updatepwd_tvchecknum:
                // 重新获取验证码
                getCheckNum(TvClientApplication.getInstanse().getmAccount().getPhone());
                break;
        }
    }

    private void getCheckNum(String phonenum) {
        // 120000 ms in 1000 ms steps, shown on tvChecknum starting from 120秒.
        startCountDownTimer(120 * 1000, 1000); // 启动计时
        // Locks the label so taps during the request and the countdown are ignored.
        tvChecknum.setClickable(false);

        Map<String, String> paramsValue = new HashMap<String, String>();
        paramsValue.put("phone", phonenum);

        String paramsValueJson = Tool.map2JsonString(paramsValue);
        Log.d(tag, "paramsValueJson = " + paramsValueJson);

        RequestParams params = new RequestParams();
        params.addBodyParameter("action", "10081");
        params.addBodyParameter("param", paramsValueJson);

        MyHttpRequest.sendPost(params, "http://vip-api.example:8080/zhiKey/appController.do?enterVipService",
                new ManagerCallBack<String>() {

            @Override
            public void onSuccess(String returnContent) {
                super.onSuccess(returnContent);
                Log.d(tag, "获取验证码成功");
                checkNum = returnContent;
                // Success unlocks the label while the countdown is still running, so a new tap
                // restarts the timer through startCountDownTimer, which cancels the old one first.
                tvChecknum.setClickable(true);
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                Log.d(tag, "获取验证码失败:" + msg);
                Tool.showToast(ctx, "" + msg);
                // stopCountDownTimer only cancels the timer here, so clickability and the label
                // text are restored by the next lines.
                stopCountDownTimer();
                tvChecknum.setClickable(true);
                tvChecknum.setText("获取验证码");
            }
        });

    }

    /**
     * Checks the fields in order: new password present, at least 6 characters, confirmation
     * present, both accepted by RegexUtil.isPwdVal, code present. The first failure shows a toast
     * and stops, so "12345" stops at the length check. Only when all checks pass is the request
     * built from the stored account's id and phone plus the typed code and password.
     */
    public void update() {
        String _pwd = edtPwd.getText().toString();
        String _pwdConfirm = edtNewpwd.getText().toString();
        String _checknum = edtChecknum.getText().toString();

        if (_pwd.isEmpty()) {
            Tool.showToast(ctx, "新密码不能为空");
        } else {

            if (_pwd.length() < 6) {
                Tool.showToast(ctx, "密码长度不能少于6位");

            } else {

                if (_pwdConfirm.isEmpty()) {
                    Tool.showToast(ctx, "确认密码不能为空");
                } else {

                    if (!RegexUtil.isPwdVal(_pwd, _pwdConfirm)) {
                        Tool.showToast(ctx, "两次密码输入不一致");
                    } else {

                        if (_checknum.isEmpty()) {
                            Tool.showToast(ctx, "验证码不能为空");
                        } else {
                            // 显示提示框
                            pdg = new ProgressDialog(ctx);
                            // Both request callbacks dismiss this dialog before showing their
                            // toast.
                            pdg = ProgressDialog.show(ctx, "修改中", "请稍等。。。");
                            // A touch outside hides the dialog but does not stop the request; its
                            // callback still runs and shows the result.
                            pdg.setCanceledOnTouchOutside(true);
                            Account account = TvClientApplication.getInstanse().getmAccount();

                            // 向服务器发送请求，更新数据
                            Map<String, String> paramsValue = new HashMap<String, String>();
                            paramsValue.put("id", account.getId());
                            paramsValue.put("phone", account.getPhone());
                            paramsValue.put("code", _checknum);
                            // The confirmation value is sent as the password after isPwdVal has
                            // accepted it against the first entry.
                            paramsValue.put("password", _pwdConfirm);

                            String paramsValueJson = Tool.map2JsonString(paramsValue);

                            RequestParams params = new RequestParams();
                            params.addBodyParameter("action", "10073");
                            params.addBodyParameter("param", paramsValueJson);
                            // 启动请求

                            MyHttpRequest.sendPost(params,
                                    "http://vip-api.example:8080/zhiKey/appController.do?enterVipService",
                                    new ManagerCallBack<String>() {

                                @Override
                                public void onSuccess(String returnContent) {
                                    super.onSuccess(returnContent);
                                    Log.d(tag, "修改密码成功");
                                    pdg.dismiss();
                                    Tool.showToast(ctx, "密码修改成功");
                                    // The screen closes only on success; after a failure the
                                    // fields stay filled for another try.
                                    finish();
                                }

                                @Override
                                public void onFailure(String msg) {
                                    super.onFailure(msg);
                                    Log.d(tag, msg);
                                    pdg.dismiss();
                                    Tool.showToast(ctx, "密码修改失败");
                                }
                            });

                        }

                    }

                }

            }

        }

    }

    /**
     * 启动倒计时
     */
    public void startCountDownTimer(long millisInFuture, long countDownInterval) {
        // Cancelling first keeps only one timer updating tvChecknum.
        stopCountDownTimer();
        mCountTimer = new ShortMessageCountDownTimer(millisInFuture, countDownInterval);
        mCountTimer.start();
    }

    /**
     * 结束倒计时.
     */
    public void stopCountDownTimer() {
        // Only cancels the timer; callers restore clickability and the label text themselves.
        if (mCountTimer != null) {
            mCountTimer.cancel();
        }
    }

    /**
     * 实现倒计时功能的内部类.
     */
    private class ShortMessageCountDownTimer extends CountDownTimer {

        public ShortMessageCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // Shows the start value at once; for example, 120000 / 1000 gives "120秒".
            tvChecknum.setText((millisInFuture / 1000) + "秒");
        }

        @Override
        public void onFinish() {
            // When the countdown runs out, the label is unlocked and invites a new request.
            tvChecknum.setClickable(true);
            tvChecknum.setText("重新获取");

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the remaining time, so 59900 ms shows "59秒".
            tvChecknum.setText((millisUntilFinished / 1000) + "秒");
        }

    }
}
