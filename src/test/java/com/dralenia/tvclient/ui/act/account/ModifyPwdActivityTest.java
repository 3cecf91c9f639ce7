/*
 * Changes the signed-in user's password from the settings screen with an SMS code, then signs out
 * and checks which password logs in. A second test checks the refusals: mismatched passwords are
 * caught by the screen itself, and a wrong code is refused by the server while the screen stays
 * open. Both tests rely on SettingActTest.settings() having signed in the account with this phone
 * number.
 */
package com.dralenia.tvclient.ui.act.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.ui.act.MainAct;
import com.dralenia.tvclient.ui.act.SettingActTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ModifyPwdActivityTest extends AppHarness {
	/**
	 * SMS codes and logins are looked up by this number, so it has to be the phone of the account
	 * that settings() signs in.
	 */
	private static final String PHONE = "13800000001";

	/** Opened from the settings row. */
	static ModifyPwdActivity openSignedIn() throws Exception {
		click(SettingActTest.settings(), R.id.change_pwd_layout);
		return next(ModifyPwdActivity.class);
	}

	/**
	 * Every call ends with the submit click, so each call is one complete attempt with whatever
	 * the three fields hold.
	 */
	private static void fill(Activity a, String pwd, String again, String code) {
		type(a, R.id.activity_updatepwd_etpwd, pwd);
		type(a, R.id.activity_updatepwd_etnewpwd, again);
		type(a, R.id.activity_updatepwd_etchecknum, code);
		click(a, R.id.activity_updatepwd_btnUpdate);
	}

	@Test
	public void changeWithSmsCodeThenOnlyTheNewPasswordLogsIn() throws Exception {
		ModifyPwdActivity modify = openSignedIn();
		click(modify, R.id.activity_updatepwd_tvchecknum);
		waitFor("the SMS code", () -> StubServer.sms().lastCode(PHONE) != null);
		fill(modify, "newpass1", "newpass1", StubServer.sms().lastCode(PHONE));
		waitFor("the change", () -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(modify.isFinishing());

		// Clears the stored user and the shared preferences before relaunching, so the following
		// logins start from the login form rather than from the session settings() left.
		TvClientApplication.mInstance.deleteUserById();
		TvClientApplication.mInstance.clearSharedp();
		welcomeNotFirstRun();
		Activity welcome = launch();
		loginForm(welcome);
		login(welcome, PHONE, "secret1");
		waitFor("the old password refused", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		login(welcome, PHONE, "newpass1");
		next(MainAct.class);
	}

	@Test
	public void mismatchOrWrongCodeIsRefused() throws Exception {
		ModifyPwdActivity modify = openSignedIn();
		click(modify, R.id.activity_updatepwd_tvchecknum);
		waitFor("the SMS code", () -> StubServer.sms().lastCode(PHONE) != null);
		String code = StubServer.sms().lastCode(PHONE);

		fill(modify, "newpass1", "newpass2", code);
		// The mismatch is checked without waiting, so it is refused before any request is sent.
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		// Picks a code that cannot be the real one: 000000, or 111111 when the sent code happens
		// to be 000000.
		fill(modify, "newpass1", "newpass1", "000000".equals(code) ? "111111" : "000000");
		waitFor("the refusal", () -> "密码修改失败".equals(ShadowToast.getTextOfLatestToast()));
		// A refused change leaves the screen open for another attempt.
		assertFalse(modify.isFinishing());
	}
}
