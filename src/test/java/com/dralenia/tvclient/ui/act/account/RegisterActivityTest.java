/*
 * Registers a new account through the welcome screen's register form, using the SMS code the stub
 * server records. One test completes the form, including the sex dialog and the agreement screen,
 * and expects to land in the main screen signed in, with an IM user created. The other submits
 * repeatedly to prove the order in which the form refuses bad fields, and that none of those
 * attempts stores an account.
 */
package com.dralenia.tvclient.ui.act.account;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.ui.act.ACCPrulesActivity;
import com.dralenia.tvclient.ui.act.MainAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends AppHarness {

	/**
	 * Reaches the register screen the way a user does, through the welcome login form.
	 */
	private RegisterActivity openRegister() throws Exception {
		Activity welcome = launch();
		loginForm(welcome);
		click(welcome, R.id.btnRegister);
		return next(RegisterActivity.class);
	}

	/**
	 * Fills every field except sex and the agreement box. It waits for the code the stub has
	 * recorded for this phone before typing it.
	 */
	private void fillForm(RegisterActivity reg, String phone) {
		type(reg, R.id.etPhone, phone);
		click(reg, R.id.tvGetCheckNum);
		waitFor("the SMS code", () -> StubServer.sms().lastCode(phone) != null);
		type(reg, R.id.etCheckNum, StubServer.sms().lastCode(phone));
		type(reg, R.id.etPwd, "secret1");
		type(reg, R.id.etPwdConfirm, "secret1");
		type(reg, R.id.etNickName, "小张");
	}

	@Test
	public void registerWithCodeLandsInMainLoggedIn() throws Exception {
		RegisterActivity reg = openRegister();
		fillForm(reg, "13900000001");

		click(reg, R.id.etSex);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView sexList = (ListView) dialog.findViewById(R.id.dialog_single_choice_lv);
		// Clicking position 1 chooses the second option; both its shown text and the stored sex
		// value 1 are checked below.
		sexList.performItemClick(sexList.getAdapter().getView(1, null, sexList), 1, 1);
		assertEquals("女", ((TextView) reg.findViewById(R.id.etSex)).getText().toString());

		click(reg, R.id.register_tvUserAgreement);
		// Opening the agreement screen must leave the register screen usable, since the test keeps
		// working on reg afterwards.
		assertNotNull(next(ACCPrulesActivity.class));

		((CheckBox) reg.findViewById(R.id.register_cb)).setChecked(true);
		click(reg, R.id.tvRegister);
		// Registration must open the main screen directly, so the toast, the stored account and
		// the IM user are checked only after it has.
		next(MainAct.class);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000001", TvClientApplication.mInstance.getmAccount().getPhone());
		assertEquals(1, TvClientApplication.mInstance.getmAccount().getSex());
		assertEquals(true, StubServer.im().hasUser("13900000001"));
	}

	@Test
	public void fieldsTheFormChecksAreRefused() throws Exception {
		RegisterActivity reg = openRegister();
		click(reg, R.id.tvRegister);
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.etPhone, "12345");
		click(reg, R.id.tvRegister);
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		fillForm(reg, "13900000002");
		type(reg, R.id.etPwdConfirm, "secret2");
		click(reg, R.id.tvRegister);
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.etPwdConfirm, "secret1");
		click(reg, R.id.tvRegister);
		assertEquals("请同意极客快服用户协议", ShadowToast.getTextOfLatestToast());
		// None of the refused attempts may leave an account stored.
		assertNull(TvClientApplication.mInstance.getmAccount());
	}
}
