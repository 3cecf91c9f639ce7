/*
 * Collects phone, password, verification code, gender, nickname and email, then requests an SMS
 * code and submits a registration. Both are sent as form posts that carry an action code and a
 * JSON "param" string. A 120-second ShortMessageCountDownTimer keeps the get-code button disabled
 * until the timer finishes, is stopped, or the request fails. Gender comes from a single-choice
 * dialog and is kept in both sexFlag and etSex's tag. On success the user id and token are stored
 * in the "userinfo" preferences, the user is saved to the local database, and MainAct opens.
 */
package com.dralenia.tvclient.ui.act.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.RegisterReturn;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.act.ACCPrulesActivity;
import com.dralenia.tvclient.ui.act.MainAct;
import com.dralenia.tvclient.ui.adapter.DialogSingleChoiceGenderAdapter;
import com.dralenia.tvclient.ui.dialog.DefaultDig;
import com.dralenia.tvclient.ui.dialog.DialogSingleChoice;
import com.dralenia.tvclient.ui.dialog.DialogSingleChoiceMenuItem;
import com.dralenia.tvclient.utils.RegexUtil;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.DbUtils;
import com.dralenia.tvsdk.exception.DbException;
import com.dralenia.tvsdk.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private static final String tag = RegisterActivity.class.getSimpleName();
	private EditText etPhone, etPwd, etPwdConfirm, etCheckNum, etSex, etNickName, etEmail;
	private TextView tvGetCheckNum, tvRegister;
	private CheckBox cb;
	private ShortMessageCountDownTimer mCountTimer;
	private SharedPreferences sp;

	Context ctx;

	String phonenum, pwd, pwdconfirm,checknum,nickname,sex,email;

	/** 0：男 1：女 2：保密 **/
	private int sexFlag = 2;
	ProgressDialog pdg;
	private List<DialogSingleChoiceMenuItem> SexItems = new ArrayList<DialogSingleChoiceMenuItem>();
	private TextView tvUserAgreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initViews();
		initView();
		initListener();
		// Created after initView because ctx is assigned there; any earlier call would pass a null
		// context.
		pdg = DefaultDig.newDig(ctx, "注册中", "请稍等。。。");
	}

	private void initView() {
		ctx = this;
		tv_center_title.setText("注册");
		tvGetCheckNum = (TextView) findViewById(R.id.tvGetCheckNum);
		tvRegister = (TextView) findViewById(R.id.tvRegister);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etPwd = (EditText) findViewById(R.id.etPwd);
		etPwdConfirm = (EditText) findViewById(R.id.etPwdConfirm);
		etCheckNum = (EditText) findViewById(R.id.etCheckNum);
		etSex = (EditText) findViewById(R.id.etSex);
		etNickName = (EditText) findViewById(R.id.etNickName);
		etEmail = (EditText) findViewById(R.id.etEmail);
		// Cleared first so the list always holds exactly three entries; the numbers in each item
		// match the gender codes stored in sexFlag.
		SexItems.clear();
		SexItems.add(new DialogSingleChoiceMenuItem(0, "男", 0));
		SexItems.add(new DialogSingleChoiceMenuItem(1, "女", 1));
		SexItems.add(new DialogSingleChoiceMenuItem(2, "保密", 2));
		
		tvUserAgreement = (TextView) findViewById(R.id.register_tvUserAgreement);
		cb = (CheckBox) findViewById(R.id.register_cb);
	}

	private void initListener() {
		tvGetCheckNum.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		tv_left_title_layout.setOnClickListener(this);
		etSex.setOnClickListener(this);
		tvUserAgreement.setOnClickListener(this);
	}

	private void choiceSex() {
		// The current choice is read from etSex's tag as an integer string and handed to the
		// adapter. dialogListItemClick updates that tag, so the next dialog opens on the latest
		// choice.
		Log.d(tag, etSex.getTag().toString());
		DialogSingleChoice dialogSingleChoice = new DialogSingleChoice(
				this);

		dialogSingleChoice
				.setTitleText("设置性别")
				.setAdapter(
						new DialogSingleChoiceGenderAdapter(this, SexItems,
								Integer.parseInt(etSex.getTag().toString())))
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Closes the dialog before applying the choice, and reads the chosen item
						// from the row view's tag rather than from position.
						Tool.cancelAlertDialog();
						DialogSingleChoiceMenuItem dscmSex = (DialogSingleChoiceMenuItem) view
								.getTag(R.string.tag_dialog_single_choice_menuitem);

						dialogListItemClick(dscmSex);

					}

					private void dialogListItemClick(
							DialogSingleChoiceMenuItem dscmSex) {

						// Text, tag and sexFlag are set together, so the field, the dialog's next
						// preselection and the submitted "sex" value agree; an unknown command
						// changes nothing.
						switch (dscmSex.menuCommand) {
						case 0:
							etSex.setText("男");
							etSex.setTag(0);
							sexFlag = 0;
							break;

						case 1:
							etSex.setText("女");
							etSex.setTag(1);
							sexFlag = 1;
							break;
						case 2:
							etSex.setText("保密");
							etSex.setTag(2);
							sexFlag = 2;
							break;

						default:
							break;
						}

					}
				});
		Tool.showAlertDialog(this, dialogSingleChoice, true, true);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.etSex:
			choiceSex();
			break;
		case R.id.tvGetCheckNum:
			phonenum = etPhone.getText().toString();
			// Uses the same first two checks as register, in the same order (empty phone, then
			// format); only a valid number sends a request.
			if (phonenum.isEmpty()) {

				Tool.showToast(ctx, "手机号码不能为空");

			} else if (!RegexUtil.isMobileNO(phonenum)) {

				Tool.showToast(ctx, "手机号码格式不正确");
			} else {
				getCheckNum(etPhone.getText().toString());
			}

			break;
			case R.id.register_tvUserAgreement:
				startActivity(new Intent(this,ACCPrulesActivity.class));
				break;
		case R.id.tvRegister:
			register();
			break;

		case R.id.tv_left_title_layout:
			goBack();
			break;
		}
	}

	// 获取短信验证码
	private void getCheckNum(String phonenum) {
		// The countdown starts and the button is disabled before the request goes out, so another
		// tap cannot send a second one. With 120000 ms and 1000 ms ticks, the label starts at 120
		// and counts down.
		startCountDownTimer(120000, 1000);
		tvGetCheckNum.setClickable(false);
		Map<String, String> paramsValue = new HashMap<String, String>();
		paramsValue.put("phone", phonenum);
		String paramsValueJson = Tool.map2JsonString(paramsValue);
		Log.d(tag, "paramsValueJson = " + paramsValueJson);
		RequestParams params = new RequestParams();
		// The body has two fields: a fixed action code, and the phone wrapped in a JSON object
		// string.
		params.addBodyParameter("action", "10080");
		params.addBodyParameter("param", paramsValueJson);
		MyHttpRequest.sendPost(
				params,
				"http://server.example:8080/app/appController.do?enterVipService",
				new ManagerCallBack<String>() {

					@Override
					public void onSuccess(String returnContent) {
						super.onSuccess(returnContent);
						// Success only logs; the button stays disabled until the countdown's
						// onFinish.
						Log.d(tag, "获取验证码成功");

					}

					@Override
					public void onFailure(String msg) {
						super.onFailure(msg);
						Log.d(tag, "获取验证码失败:" + msg);
						Tool.showToast(ctx, "" + msg);
						// stopCountDownTimer cancels the countdown and re-enables the button, and
						// the label is reset, so the user can ask for a code again right away.
						stopCountDownTimer();
						tvGetCheckNum.setText("获取验证码");

					}

				});

	}

	private void register() {
		email = etEmail.getText().toString();
		nickname = etNickName.getText().toString();
		phonenum = etPhone.getText().toString();
		
		// Checks run in order and stop at the first failure with a toast: phone present and well
		// formed, password present and at least 6 characters, confirmation present and equal, code
		// present, email valid only if filled in, agreement ticked. Example: a valid phone with a
		// 5-character password stops at the length check and sends nothing.
		if (phonenum.isEmpty()) {

			Tool.showToast(ctx, "手机号码不能为空");

		} else if (!RegexUtil.isMobileNO(phonenum)) {

			Tool.showToast(ctx, "手机号码格式不正确");
		} else if ((pwd = etPwd.getText().toString()).isEmpty()) {

			Tool.showToast(ctx, "密码不能为空");
		} else if ((pwd = etPwd.getText().toString()).length() < 6) {

			Tool.showToast(ctx, "密码长度不能少于6位");
		} else if ((pwdconfirm = etPwdConfirm.getText().toString()).isEmpty()) {

			Tool.showToast(ctx, "确认密码不能为空");
		} else if (!RegexUtil.isPwdVal(pwd, pwdconfirm)) {

			Tool.showToast(ctx, "两次密码输入不一致");
		} else if ((checknum = etCheckNum.getText().toString()).isEmpty()) {

			Tool.showToast(ctx, "验证码不能为空");
		} else if(email!=null && !"".equals(email) && !RegexUtil.isEmail(email)){
			Tool.showToast(ctx, "邮箱格式不正确");
		}  else if (!cb.isChecked()) {
			Tool.showToast(ctx, "请同意极客快服用户协议");
		} else {
			// The dialog stays up until onSuccess or onFailure dismisses it.
			pdg.show();
			Map<String, String> paramsValue = new HashMap<String, String>();
			paramsValue.put("phone", etPhone.getText().toString());
			paramsValue.put("password", pwd);
			paramsValue.put("sex", sexFlag + "");
			paramsValue.put("code", checknum);
			paramsValue.put("dearname", nickname);
			paramsValue.put("email", email);
			String paramsValueJson = Tool.map2JsonString(paramsValue);
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "1002");
			params.addBodyParameter("param", paramsValueJson);
			MyHttpRequest.sendPost(
					params,
					"http://server.example:8080/app/appController.do?enterVipService",
					new ManagerCallBack<String>() {
						@Override
						public void onSuccess(String returnContent) {
							super.onSuccess(returnContent);
							Tool.showToast(ctx, "注册成功");
							pdg.dismiss();
							// RegisterReturn holds the token, and its obj holds the new user,
							// including the id cached below.
							RegisterReturn registerReturn = JSON.parseObject(returnContent, RegisterReturn.class);
							//缓存用户id
							sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
							// MyOrderActivity reads this "userid" key when requesting orders.
							sp.edit().putString("userid", registerReturn.getObj().getId()).commit();
							//缓存token
							sp.edit().putString("token", registerReturn.getToken()).commit();
							//用数据库保存注册后用户的信息
							DbUtils dbUtils = DbUtils.create(TvClientApplication.mInstance);
							try {
								// A database error is only logged; the id is still set on the
								// application and MainAct still opens.
								dbUtils.save(registerReturn.getObj());
							} catch (DbException e) {
								e.printStackTrace();
							}
							TvClientApplication.mInstance.setUserId(registerReturn.getObj().getId());
							startActivity(new Intent(ctx, MainAct.class)
									);
						}

						@Override
						public void onFailure(String msg) {
							super.onFailure(msg);
							Tool.showToast(ctx, msg);
							pdg.dismiss();
						}

					});

		}
	}

	private void goBack() {
		finish();
	}

	private class ShortMessageCountDownTimer extends CountDownTimer {

		public ShortMessageCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// Sets the label at once, before the first onTick, so 120000 ms shows as 120
			// immediately.
			tvGetCheckNum.setText(millisInFuture / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			tvGetCheckNum.setClickable(true);
			tvGetCheckNum.setText("重新获取");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 119400 ms left shows as 119.
			tvGetCheckNum.setText(millisUntilFinished / 1000 + "秒");
		}

	}

	/**
	 * 
	 * 启动定时器
	 * 
	 * @param millisInFuture
	 *            定时总时长
	 * @param countDownInterval
	 *            间隔时长
	 */
	public void startCountDownTimer(long millisInFuture, long countDownInterval) {
		// Cancels any running countdown first, so two timers never write the label at the same
		// time.
		stopCountDownTimer();

		mCountTimer = new ShortMessageCountDownTimer(millisInFuture,
				countDownInterval);
		mCountTimer.start();
	}

	/**
	 * 关闭定时器
	 */
	public void stopCountDownTimer() {
		// Re-enables the button even when no timer exists, which makes this the reset path after a
		// failed request too.
		tvGetCheckNum.setClickable(true);
		if (null != mCountTimer) {
			mCountTimer.cancel();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first Back press dismisses the progress dialog and finishes the activity; the method
		// returns false in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			pdg.dismiss();
			goBack();
			return false;
		}
		return false;
	}

}
