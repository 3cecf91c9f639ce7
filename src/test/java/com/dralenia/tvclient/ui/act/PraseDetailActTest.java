package com.dralenia.tvclient.ui.act;

import static com.dralenia.tvclient.fragment.SearchHotFragmentTest.hotPosts;
import static com.dralenia.tvclient.fragment.SearchHotFragmentTest.pictures;
import static com.dralenia.tvclient.fragment.SearchHotFragmentTest.row;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.beans.PraseBean;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PraseDetailActTest extends AppHarness {

	@Test
	public void whoPraisedAPictureNewestFirstWithoutMe() throws Exception {
		String me = signedIn("13800000001", "老王");
		String b = StubServer.accounts().addUser("13800000002", "secret2", "小李");
		String c = StubServer.accounts().addUser("13800000003", "secret3", "小张");
		String[] img = pictures(b, 1);
		StubServer.discover().praise(img[1], c);
		Thread.sleep(1100);
		StubServer.discover().praise(img[1], me);
		StubServer.discover().praise(img[1], b);
		StubServer.friends().follow(me, b);

		row(hotPosts(1), 0).findViewById(R.id.item_search_llPush).performClick();
		next(PicsDetailAct.class).findViewById(R.id.pics_detail_praise_persons).performClick();
		PraseDetailAct act = next(PraseDetailAct.class);
		ListView list = ((PullToRefreshListView) act.findViewById(R.id.zan_list)).getRefreshableView();
		waitFor("the praisers", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		PraseBean first = (PraseBean) list.getAdapter().getItem(1);
		assertEquals("小李", first.dearname);
		assertEquals(1, first.hasAttention);
		assertEquals(c, ((PraseBean) list.getAdapter().getItem(2)).id);
	}
}
