/*
 * Checks the My Friends entry of the head menu: without a user it shows the log-in toast, starts
 * nothing and finishes the menu; once signed in, a fresh menu starts FriendstAct.
 */
package com.dralenia.tvclient.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HeadFunctionActTest extends AppHarness {

	@Test
	public void myFriendsAsksToLogInFirstAndOpensForAUser() throws Exception {
		HeadFunctionAct menu = open(HeadFunctionAct.class);
		click(menu, R.id.ll_myFriends);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(menu.isFinishing());

		// The first menu has already finished, so a new one is opened after signing in.
		signedIn("13800000001", "老王");
		click(open(HeadFunctionAct.class), R.id.ll_myFriends);
		next(FriendstAct.class);
	}
}
