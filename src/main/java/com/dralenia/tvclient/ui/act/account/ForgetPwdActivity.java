/*
 * Screen for resetting a forgotten password: the user enters a phone number, requests a
 * verification code, then submits the code with a new password typed twice. Taps are routed
 * through onClick. Requesting a code starts a 120-second ShortMessageCountDownTimer that shows the
 * remaining seconds on tvCheckNum and blocks repeat taps. updatePwd checks the inputs in a fixed
 * order and then posts the reset. Both requests go through MyHttpRequest.sendPost to the same
 * endpoint and differ only in the action body parameter, with the other fields packed as one JSON
 * string under param. A successful reset closes the screen.
 */
package com.dralenia.tvclient.ui.act.account;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.utils.RegexUtil;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate to this activity and used for toasts, including those shown from the request
     * callbacks.
     */
    private Context ctx;

    private final String tag = ForgetPwdActivity.class.getSimpleName();
    private EditText edtChecknum, edtPhone, edtPwd, edtPwd1;
    private Button btnCommit;
    private TextView tvCheckNum;
    /**
     * Filled with the raw response of the code request; updatePwd sends the code typed into
     * edtChecknum instead, through a local of the same name.
     */
    private String checkNum;
    /**
     * The running countdown, or null before the first code request; it is replaced on each
     * request.
     */
    private ShortMessageCountDownTimer mCountTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);
        ctx = this;
        initViews();
        // initView runs after initViews and uses the inherited tv_center_title and
        // tv_left_title_layout.
        initView();
    }

    private void initView() {
        tv_center_title.setText("忘记密码");

        edtChecknum = (EditText) findViewById(R.id.forgetpwd_etchecknum);
        edtPhone = (EditText) findViewById(R.id.forgetpwd_etPhone);
        edtPwd = (EditText) findViewById(R.id.forgetpwd_etpwd);
        edtPwd1 = (EditText) findViewById(R.id.forgetpwd_etnewpwd);
        btnCommit = (Button) findViewById(R.id.forgetpwd_btnUpdate);
        tvCheckNum = (TextView) findViewById(R.id.forgetpwd_tvchecknum);
        btnCommit.setOnClickListener(this);
        tvCheckNum.setOnClickListener(this);
        tv_left_title_layout.setOnClickListener(this);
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
        // Dispatches on view id: the title bar's left area closes the screen, the update button
        // runs updatePwd, and tvCheckNum requests a code.
        switch (v.getId()) {
            case R.id.tv_left_title_layout:
                finish();
                break;
            case R.id.forgetpwd_btnUpdate:
                updatePwd();
                break;
            // 重新获取验证码
            case R.id.forgetpwd_tvchecknum:

                String phone = edtPhone.getText().toString();
                // An empty number and a badly formatted one get different toasts; only a number
                // accepted by RegexUtil.isMobileNO triggers a request.
                if (phone.isEmpty()) {
                    Toast.makeText(ctx, "请选输入电话号码", Toast.LENGTH_SHORT).show();
                } else {
                    if (RegexUtil.isMobileNO(phone)) {
                        getCheckNum(phone);
                    } else {
                        Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
        }
    }

    private void getCheckNum(String phonenum) {
        // 120 * 1000 ms with one-second ticks gives a countdown on tvCheckNum that starts at 120秒.
        startCountDownTimer(120 * 1000, 1000); // 启动计时
        // Must come after startCountDownTimer, because that calls stopCountDownTimer, which makes
        // tvCheckNum clickable again; in the other order the label would stay tappable during the
        // countdown.
        tvCheckNum.setClickable(false);

        Map<String, String> paramsValue = new HashMap<String, String>();
        paramsValue.put("phone", phonenum);

        // The phone is sent as a JSON string in the param field rather than as its own body
        // parameter.
        String paramsValueJson = Tool.map2JsonString(paramsValue);
        Log.d(tag, "paramsValueJson = " + paramsValueJson);

        RequestParams params = new RequestParams();
        params.addBodyParameter("action", "10041");
        params.addBodyParameter("param", paramsValueJson);

        MyHttpRequest.sendPost(params,
                "http://vip-api.example:8080/zhiKey/appController.do?enterVipService",
                new ManagerCallBack<String>() {

                    @Override
                    public void onSuccess(String returnContent) {
                        super.onSuccess(returnContent);
                        Log.d(tag, "获取验证码成功");
                        // The countdown keeps running after success, so tvCheckNum stays
                        // unclickable until onFinish.
                        checkNum = returnContent;
                    }

                    @Override
                    public void onFailure(String msg) {
                        super.onFailure(msg);
                        Log.d(tag, "获取验证码失败:" + msg);
                        Tool.showToast(ctx, "" + msg);
                        // On failure the countdown is cancelled and tvCheckNum made clickable
                        // again, so the user can retry at once.
                        stopCountDownTimer();
                        tvCheckNum.setText("获取验证码");
                    }
                });

    }

    /**
     * Reads all four fields and checks them in order: phone present, phone format, password
     * present, at least 6 characters, confirmation present, both passwords accepted by
     * RegexUtil.isPwdVal, code present. Only the first failing check shows its toast, and nothing
     * is sent; a valid phone with password "abc12" stops at the length check.
     */
    private void updatePwd() {
        String phone = edtPhone.getText().toString();
        String pwd = edtPwd.getText().toString();
        String pwd1 = edtPwd1.getText().toString();
        // This local shadows the field of the same name, so the request carries the code the user
        // typed.
        String checkNum = edtChecknum.getText().toString();

        if (phone.isEmpty()) {
            Tool.showToast(ctx, "电话号码不能为空");

        } else {

            if (RegexUtil.isMobileNO(phone)) {
                if (pwd.isEmpty()) {
                    Tool.showToast(ctx, "密码不能为空");
                } else {
                    // length() counts UTF-16 units, so six characters such as "123456" pass and
                    // five fail.
                    if (pwd.length() < 6) {
                        Tool.showToast(ctx, "密码长度不能少于6位");

                    } else {

                        if (pwd1.isEmpty()) {
                            Tool.showToast(ctx, "请确认密码");

                        } else {
                            if (RegexUtil.isPwdVal(pwd, pwd1)) {
                                if (checkNum.isEmpty()) {
                                    Tool.showToast(ctx, "验证码不能为空");

                                } else {
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("phone", phone);
                                    // The confirmation field's value is sent as the new password
                                    // once isPwdVal has accepted it against pwd.
                                    map.put("newpassword", pwd1);
                                    map.put("code", checkNum);
                                    String mapString = Tool.map2JsonString(map);

                                    RequestParams params = new RequestParams();
                                    params.addBodyParameter("action", "1004");
                                    params.addBodyParameter("param", mapString);
                                    MyHttpRequest.sendPost(params,
                                            "http://vip-api.example:8080/zhiKey/appController.do?enterVipService",
                                            new ManagerCallBack<String>() {
                                        @Override
                                        public void onSuccess(String returnContent) {
                                            super.onSuccess(returnContent);
                                            Tool.showToast(ctx, "密码重置成功");
                                            // The screen closes only on success, so after a
                                            // failure the user can correct the input and resubmit.
                                            finish();
                                        }

                                        @Override
                                        public void onFailure(String msg) {
                                            super.onFailure(msg);
                                            Tool.showToast(ctx, "密码重置失败" + msg);
                                        }
                                    });
                                }
                            } else {
                                Tool.showToast(ctx, "两次密码输入不一致");

                            }
                        }

                    }
                }

            } else {
                Tool.showToast(ctx, "手机号码格式不正确");

            }

        }

    }

    /**
     * 启动倒计时
     */
    public void startCountDownTimer(long millisInFuture, long countDownInterval) {
        // Cancels any previous timer first, so two timers never write to tvCheckNum at once.
        stopCountDownTimer();
        mCountTimer = new ShortMessageCountDownTimer(millisInFuture, countDownInterval);
        mCountTimer.start();
    }

    /**
     * 结束倒计时.
     */
    public void stopCountDownTimer() {

        // Re-enables the label even when no timer exists yet.
        tvCheckNum.setClickable(true);

        if (mCountTimer != null) {
            mCountTimer.cancel();
        }
    }

    /**
     * 实现倒计时功能的内部类.
     */
    private class ShortMessageCountDownTimer extends CountDownTimer {
        private String TAG = "ShortMessageCountDownTimer";

        public ShortMessageCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // Shows the starting value as soon as the timer is built; for example, 120000 / 1000
            // gives "120秒".
            tvCheckNum.setText((millisInFuture / 1000) + "秒");
        }

        @Override
        public void onFinish() {
            // When the full time runs out, the label becomes tappable again and invites a new
            // request.
            tvCheckNum.setClickable(true);
            tvCheckNum.setText("重新获取");

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the remaining time, so 119400 ms shows "119秒".
            tvCheckNum.setText((millisUntilFinished / 1000) + "秒");
        }

    }

}
