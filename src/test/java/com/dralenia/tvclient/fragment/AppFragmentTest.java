/*
 * Drives the apps tab under Robolectric against the stub app store and stub TV box: the hot list,
 * the category rows with their four slots, installs to the chosen TV, the TV's installed apps, the
 * retry without a TV, pull to refresh and rebuilding the tab's view. Tests seed the store first,
 * call tvChosen when a TV is needed, then open the tab through appsTab, which signs in and checks
 * the tab's radio button. Loads are asynchronous, so hotList and each test wait until rows are
 * laid out before reading or tapping them.
 */
package com.dralenia.tvclient.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.ui.act.AppDetailAct;
import com.dralenia.tvclient.ui.act.ClassifyMoreActivity;
import com.dralenia.tvclient.ui.act.MainAct;
import com.dralenia.tvclient.ui.dialog.SearchDeviceDialog;
import com.dralenia.tvsdk.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppFragmentTest extends AppHarness {

	/** Logged in from the app's start, on the Apps tab. */
	private static MainAct appsTab() throws Exception {
		signedIn("13800000001", "老王");
		return appsTabAgain();
	}

	/** The app started again by the same user, on the Apps tab. */
	private static MainAct appsTabAgain() throws Exception {
		launch();
		MainAct main = next(MainAct.class);
		((RadioButton) main.findViewById(R.id.main_tab_app)).setChecked(true);
		// Checking the radio button switches the tab; hot_listv only exists once the tab's view
		// has been made.
		waitFor("the tab", () -> main.findViewById(R.id.hot_listv) != null);
		return main;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static ListView hotList(MainAct main) {
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.hot_listv)).getRefreshableView();
		// The list has a leading row besides the apps, so more than one child means at least one
		// app row is laid out.
		waitFor("the hot apps", () -> list.getAdapter() != null && list.getChildCount() > 1);
		return list;
	}

	@Test
	public void hotAppsAreListedAndATapOpensThatAppsDetail() throws Exception {
		StubServer.appStore().addApp("游戏", "象棋", "com.example.chess");
		String news = StubServer.appStore().addApp("资讯", "新闻", "com.example.news").getString("softid");
		MainAct main = appsTab();
		ListView list = hotList(main);
		// Two apps plus the leading row give 3, and the second app added sits at position 2.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("新闻", text(list.getChildAt(2), R.id.layout_listv_main_tvname));

		list.performItemClick(list.getChildAt(2), 2, 0);
		AppDetailAct detail = next(AppDetailAct.class);
		assertEquals(news, detail.getIntent().getStringExtra("appId"));
		waitFor("the detail", () -> text(detail.findViewById(android.R.id.content), R.id.app_name).equals("新闻"));
	}

	@Test
	public void categoriesShowTheirFirstFourAppsAndMoreOpensTheCategory() throws Exception {
		// Five games exceed a category row's four slots; the third education app's id is kept to
		// check the slot tap.
		for (int i = 1; i <= 5; i++) {
			StubServer.appStore().addApp("游戏", "游戏" + i, "com.example.game" + i);
		}
		String third = null;
		for (int i = 1; i <= 4; i++) {
			String id = StubServer.appStore().addApp("教育", "识字" + i, "com.example.edu" + i).getString("softid");
			third = i == 3 ? id : third;
		}
		MainAct main = appsTab();
		click(main, R.id.lltagClassify);
		ListView list = (ListView) main.findViewById(R.id.classify_listv);
		waitFor("the categories", () -> list.getChildCount() == 2);
		View games = list.getChildAt(0);
		assertEquals("游戏", text(games, R.id.item_classify_tvType));
		assertEquals("游戏1", text(games, R.id.item_classify_tvName));
		// Slot views are numbered from no suffix to 3, so slot k shows app k+1: slot 3 shows the
		// fourth game and slot 1 the second education app.
		assertEquals("游戏4", text(games, R.id.item_classify_tvName3));
		assertEquals("识字2", text(list.getChildAt(1), R.id.item_classify_tvName1));

		// Slot 2 of the education row opens the third app added.
		list.getChildAt(1).findViewById(R.id.item_classify_iv2).performClick();
		assertEquals(third, next(AppDetailAct.class).getIntent().getStringExtra("appId"));
		games.findViewById(R.id.item_classify_more).performClick();
		ClassifyMoreActivity more = next(ClassifyMoreActivity.class);
		ListView apps = ((PullToRefreshListView) more.findViewById(R.id.classifymore_listv)).getRefreshableView();
		// The five games plus the list's leading row give 6, so the category screen shows all of
		// them, not just four.
		waitFor("the category's apps", () -> apps.getAdapter().getCount() == 6);
		assertEquals("游戏", text(more.findViewById(android.R.id.content), R.id.tv_center_title));
	}

	@Test
	public void installFromTheHotListAndFromACategoryRowReachesTheChosenTv() throws Exception {
		StubServer.appStore().addApp("游戏", "象棋", "com.example.chess");
		for (int i = 1; i <= 4; i++) {
			StubServer.appStore().addApp("教育", "识字" + i, "com.example.edu" + i);
		}
		tvChosen();
		MainAct main = appsTab();
		ListView list = hotList(main);
		// Child 1 is the only hot app row here, as child 0 is the leading row.
		View install = list.getChildAt(1).findViewById(R.id.layout_listv_main_btnUpdate);
		assertEquals("下载", ((TextView) install).getText().toString());
		install.performClick();
		waitFor("the TV's answer", () -> "命令发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		waitFor("the install", () -> StubServer.tvBox().installed().contains("com.example.chess"));

		click(main, R.id.lltagClassify);
		ListView rows = (ListView) main.findViewById(R.id.classify_listv);
		waitFor("the category", () -> rows.getChildCount() == 1);
		// Install slot 2 of the only category row sends the third education app to the TV.
		rows.getChildAt(0).findViewById(R.id.item_classify_tvInstall2).performClick();
		waitFor("the install", () -> StubServer.tvBox().installed().contains("com.example.edu3"));
		assertEquals("命令发送成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tvAppsTabListsTheAppsInstalledOnTheChosenTv() throws Exception {
		StubServer.tvBox().addInstalled("电视助手", "com.dralenia.tvclient");
		StubServer.tvBox().addInstalled("象棋", "com.example.chess");
		tvChosen();
		MainAct main = appsTab();
		click(main, R.id.tvtagAll);
		ListView list = (ListView) main.findViewById(R.id.listv);
		waitFor("the TV's apps", () -> list.getChildCount() == 2);
		assertEquals("电视助手", text(list.getChildAt(0), R.id.layout_listv_main_tvname));
		assertEquals("象棋", text(list.getChildAt(1), R.id.layout_listv_main_tvname));
		// the box's own client cannot be uninstalled from the phone
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.layout_listv_main_btnUninstall).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.layout_listv_main_btnUninstall).getVisibility());
		// nor once a row that showed another app is scrolled onto it
		View reused = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
		assertEquals(View.GONE, reused.findViewById(R.id.layout_listv_main_btnUninstall).getVisibility());

		// The row's main button opens the app on the TV, which the stub box records.
		list.getChildAt(1).findViewById(R.id.layout_listv_main_btn).performClick();
		waitFor("the TV's answer", () -> "命令发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("com.example.chess", StubServer.tvBox().opened());
		list.getChildAt(1).findViewById(R.id.layout_listv_main_btnUninstall).performClick();
		waitFor("the uninstall", () -> !StubServer.tvBox().installed().contains("com.example.chess"));
		// opened again, the tab lists what the TV has left
		main.finish();
		MainAct reopened = appsTabAgain();
		click(reopened, R.id.tvtagAll);
		ListView again = (ListView) reopened.findViewById(R.id.listv);
		waitFor("the TV's apps", () -> again.getChildCount() == 1);
	}

	@Test
	public void withoutATvTheTvAppsRetryAsksForOne() throws Exception {
		// No TV is chosen here, so the TV apps tab shows its retry view.
		MainAct main = appsTab();
		click(main, R.id.tvtagAll);
		View retry = main.findViewById(R.id.allfragment_tvRefersh);
		assertEquals(View.VISIBLE, retry.getVisibility());
		// Opening the tab alone must not start the device search; only the retry tap does.
		assertTrue(ShadowDialog.getLatestDialog() == null || !(ShadowDialog.getLatestDialog() instanceof SearchDeviceDialog));
		click(main, R.id.allfragment_tvRefersh);
		assertTrue(ShadowDialog.getLatestDialog() instanceof SearchDeviceDialog);
	}

	@Test
	public void pullingTheHotListShowsAndOpensTheAppsLoadedAgain() throws Exception {
		StubServer.appStore().addApp("游戏", "象棋", "com.example.chess");
		MainAct main = appsTab();
		ListView list = hotList(main);
		// Added after the first load, so the new app appears only if the pull really reloads.
		String news = StubServer.appStore().addApp("资讯", "新闻", "com.example.news").getString("softid");
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.hot_listv);
		long t = SystemClock.uptimeMillis();
		// Down at y=20, ten moves 40 px apart to y=420, then up: a 400 px pull in 120 ms.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int i = 1; i <= 10; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 20 + i * 40, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 420, 0));
		// Both counts are checked so that row 2 is laid out before it is tapped.
		waitFor("the new list", () -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
		list.performItemClick(list.getChildAt(2), 2, 0);
		assertEquals(news, next(AppDetailAct.class).getIntent().getStringExtra("appId"));
	}

	@Test
	public void theTabsViewMadeAgainKeepsOneSetOfPages() throws Exception {
		MainAct main = appsTab();
		FragmentManager fm = main.getSupportFragmentManager();
		Fragment apps = null;
		for (Fragment f : fm.getFragments()) {
			apps = f instanceof AppFragment ? f : apps;
		}
		// Detaching and attaching rebuilds AppFragment's view; the count below checks that the
		// rebuild adds no second set of child pages.
		fm.beginTransaction().detach(apps).commitNow();
		fm.beginTransaction().attach(apps).commitNow();
		fm.executePendingTransactions();
		int pages = 0;
		for (Fragment f : fm.getFragments()) {
			pages += f instanceof HotFragment || f instanceof ClassifyFragment || f instanceof AllapplicationFrg ? 1 : 0;
		}
		assertEquals(3, pages);
	}
}
