/*
 * Shares the signed-in user's boxes with the author of a post from the hot-post list, using
 * helpers from SearchHotFragmentTest. share() clicks a post's share icon and waits until the
 * dialog lists the expected boxes. The tests check that a chosen box reaches the author as a
 * notice. On one's own post, the choice is refused on the spot and again by the server after
 * submit, and no notice is stored.
 */
package com.dralenia.tvclient.ui.dialog;

import static com.dralenia.tvclient.fragment.SearchHotFragmentTest.hotPosts;
import static com.dralenia.tvclient.fragment.SearchHotFragmentTest.pictures;
import static com.dralenia.tvclient.fragment.SearchHotFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.beans.DeviceLong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShareDevDialogTest extends AppHarness {

	/** The share dialog of the post at the index, with its boxes listed. */
	static ShareDevDialog share(int posts, int post, int boxes) throws Exception {
		// posts is the number of posts to wait for, post the index whose share icon is clicked,
		// and boxes the count the dialog's list must reach.
		row(hotPosts(posts), post).findViewById(R.id.item_search_ivShare).performClick();
		waitFor("the share dialog", () -> ShadowDialog.getLatestDialog() instanceof ShareDevDialog);
		ShareDevDialog dialog = (ShareDevDialog) ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.dialog_sharedev_listv);
		waitFor(boxes + " boxes", () -> list.getAdapter() != null && list.getAdapter().getCount() == boxes);
		return dialog;
	}

	@Test
	public void myBoxesSharedWithAPostsAuthor() throws Exception {
		String me = signedIn("13800000001", "老王");
		String b = StubServer.accounts().addUser("13800000002", "secret2", "小李");
		pictures(b, 1);
		// Two boxes; the second is chosen below, and only its id must appear in the notice the
		// author gets.
		StubServer.boxes().bind(me, "reg-1", "客厅");
		String bedroom = StubServer.boxes().bind(me, "reg-2", "卧室");
		ShareDevDialog dialog = share(1, 0, 2);
		ListView list = (ListView) dialog.findViewById(R.id.dialog_sharedev_listv);
		assertEquals("卧室", ((DeviceLong) list.getAdapter().getItem(1)).getDevicename());
		list.performItemClick(null, 1, 0);
		dialog.findViewById(R.id.submit_share_btn).performClick();
		waitFor("the offer", () -> "分享请求已发送".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(bedroom, StubServer.friends().msgNotifys(b).get(0).getString("deviceIds"));
	}

	@Test
	public void sharingWithMyselfIsRefused() throws Exception {
		String me = signedIn("13800000001", "老王");
		pictures(me, 1);
		StubServer.boxes().bind(me, "reg-1", "客厅");
		ShareDevDialog dialog = share(1, 0, 1);
		((ListView) dialog.findViewById(R.id.dialog_sharedev_listv)).performItemClick(null, 0, 0);
		// Picking a box on one's own post is refused at once with a toast.
		waitFor("the refusal", () -> "不能分享设备给自己".equals(ShadowToast.getTextOfLatestToast()));
		dialog.findViewById(R.id.submit_share_btn).performClick();
		// Clearing the toasts makes the next wait match only a new toast, the server's refusal
		// after submit, not the earlier local one.
		ShadowToast.reset();
		waitFor("the server's refusal", () -> "不能分享设备给自己".equals(ShadowToast.getTextOfLatestToast()));
		// Nothing may reach one's own notices.
		assertTrue(StubServer.friends().msgNotifys(me).isEmpty());
	}
}
