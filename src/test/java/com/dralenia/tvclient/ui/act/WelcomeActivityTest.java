/*
 * Robolectric tests of app start and login on the welcome screen. The screen shows a splash first,
 * then the login form when no account is stored, or goes straight to the main screen when one is.
 * The first login saves the user and token, signs in to chat, stores group members in the local
 * database and shows the guide pages; later logins skip the guide. A wrong password leaves the
 * user on the form with the server's message.
 */
package com.dralenia.tvclient.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.beans.Account;
import com.dralenia.tvclient.beans.FriendInfoBean;
import com.dralenia.tvclient.chathelper.DemoHXSDKHelper;
import com.dralenia.tvsdk.DbUtils;
import com.dralenia.tvsdk.db.sqlite.Selector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends AppHarness {

	@Test
	public void startShowsSplashThenLoginFormWithoutAccount() throws Exception {
		Activity welcome = launch();
		assertTrue(welcome instanceof WelcomeActivity);
		// The login layout is hidden while the splash shows; loginForm then waits for the form.
		assertEquals(View.GONE, welcome.findViewById(R.id.welcome_layout_login).getVisibility());
		loginForm(welcome);
	}

	@Test
	public void startWithStoredAccountGoesStraightToMain() throws Exception {
		Account account = new Account();
		account.setId("7");
		account.setPhone("13800000007");
		DbUtils.create(TvClientApplication.mInstance).save(account);
		// A stored account plus a user id is enough to skip the login form.
		TvClientApplication.mInstance.setUserId("7");
		launch();
		assertNotNull(next(MainAct.class));
	}

	@Test
	public void firstLoginSavesUserFetchesGroupMembersAndShowsGuide() throws Exception {
		String id = StubServer.accounts().addUser("13800000001", "secret1", "老王");
		StubServer.accounts().addUser("13800000002", "secret2", "小李");
		// A group created by the second user with the first as a member, so the login has members
		// to fetch.
		StubServer.im().createGroup("13800000002", "一家人", "13800000001");

		Activity welcome = launch();
		loginForm(welcome);
		login(welcome, "13800000001", "secret1");

		// The guide frame shows only after the first login.
		waitFor("the guide", () -> welcome.findViewById(R.id.welcome_fl).getVisibility() == View.VISIBLE);
		assertEquals(id, welcome.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("userid", null));
		assertNotNull(welcome.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("token", null));
		assertEquals("老王", TvClientApplication.mInstance.getmAccount().getDearname());
		assertTrue(DemoHXSDKHelper.getInstance().isLogined());
		// Members are stored asynchronously, so the database is polled; an exception while reading
		// counts as not yet stored.
		waitFor("the group members in the database", () -> {
			try {
				FriendInfoBean member = DbUtils.create(TvClientApplication.mInstance)
						.findFirst(Selector.from(FriendInfoBean.class).where("phone", "=", "13800000002"));
				return member != null && "小李".equals(member.dearname);
			} catch (Exception e) {
				return false;
			}
		});

		((ViewPager) welcome.findViewById(R.id.welcome_vp)).setCurrentItem(2);
		// The start button shows on the guide's third page.
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcome_btn).getVisibility());
		click(welcome, R.id.welcome_btn);
		UseGuideFirstAct guide = next(UseGuideFirstAct.class);
		// Closing the first-use guide goes on to the main screen.
		click(guide, R.id.guidefirst_ivClose);
		assertNotNull(next(MainAct.class));
	}

	@Test
	public void loginWithWrongPasswordShowsServerMessageAndStays() throws Exception {
		StubServer.accounts().addUser("13800000001", "secret1", "老王");
		welcomeNotFirstRun();
		Activity welcome = launch();
		loginForm(welcome);
		login(welcome, "13800000001", "wrong-1");
		waitFor("the server's message", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(welcome.isFinishing());
		// After the failed login the stored user id is still empty.
		assertEquals("", TvClientApplication.mInstance.getUserId_2());
	}

	@Test
	public void laterLoginGoesStraightToMain() throws Exception {
		StubServer.accounts().addUser("13800000001", "secret1", "老王");
		welcomeNotFirstRun();
		Activity welcome = launch();
		loginForm(welcome);
		login(welcome, "13800000001", "secret1");
		assertNotNull(next(MainAct.class));
		// The guide frame stays hidden because this is not the first run.
		assertEquals(View.GONE, welcome.findViewById(R.id.welcome_fl).getVisibility());
	}
}
