/*
 * Drives the forgotten-password flow end to end against the stub server. A seeded account asks for
 * an SMS code on the reset screen and sets a new password. The same welcome screen's login form
 * then refuses the old password and accepts the new one. Each step waits on a toast or on the
 * stub's records, because the requests finish asynchronously.
 */
package com.dralenia.tvclient.ui.act.account;




import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.ui.act.MainAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest extends AppHarness {

	@Test
	public void resetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
		StubServer.accounts().addUser("13700000001", "oldpass1", "老陈");
		welcomeNotFirstRun();
		Activity welcome = launch();
		loginForm(welcome);
		click(welcome, R.id.tvForgetpwd);
		ForgetPwdActivity forget = next(ForgetPwdActivity.class);

		type(forget, R.id.forgetpwd_etPhone, "13700000001");
		click(forget, R.id.forgetpwd_tvchecknum);
		// The code is only readable once the stub has recorded it, so the test polls before typing
		// it; reading it earlier would get null.
		waitFor("the SMS code", () -> StubServer.sms().lastCode("13700000001") != null);
		type(forget, R.id.forgetpwd_etchecknum, StubServer.sms().lastCode("13700000001"));
		type(forget, R.id.forgetpwd_etpwd, "newpass1");
		type(forget, R.id.forgetpwd_etnewpwd, "newpass1");
		click(forget, R.id.forgetpwd_btnUpdate);
		waitFor("the reset", () -> "密码重置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(forget.isFinishing());

		// The welcome instance that opened the reset screen is reused for both attempts, and the
		// refusal toast must appear before the second attempt is made.
		login(welcome, "13700000001", "oldpass1");
		waitFor("the old password refused", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		login(welcome, "13700000001", "newpass1");
		next(MainAct.class);
	}
}
