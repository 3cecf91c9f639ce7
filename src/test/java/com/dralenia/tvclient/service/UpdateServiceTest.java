/*
 * Runs the update check the welcome screen starts against a stub server, and follows it through
 * the offer dialog, the download dialog, the toast and the saved file. Each test sets up the stub
 * server's latest version, storage and network first, because startUpdateCheck builds the service
 * at once and the check starts in create. updateTaken accepts the offer and hands back the dialog
 * that replaces it. The negative test has no event to wait for, so it waits on the clock.
 */
package com.dralenia.tvclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.ProgressBar;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.ui.dialog.CheckUpdateDialog;
import com.dralenia.tvclient.ui.dialog.DownLoadDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest extends AppHarness {

	/** The update check the welcome screen starts. */
	private void startUpdateCheck() throws Exception {
		// The welcome screen only records the service start, so the recorded intent is read back
		// and checked to target UpdateService before anything else.
		launch();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		// The service is built from the captured intent, and only create is driven, so the whole
		// check must start from creation and not from a start command.
		Robolectric.buildService(UpdateService.class, service).create();
	}

	/** On wifi with a card, the newer version the server offers is taken; returns the download dialog. */
	private Dialog updateTaken(byte[] apk) throws Exception {
		// A null apk means the server lists version 3.3.0 but has no file behind it, which the
		// failure test relies on.
		StubServer.updates().setLatestVersion("3.3.0", "修复问题", "geek.apk", apk);
		// A mounted card and a connected wifi network are both set before the check starts, since
		// the helper promises an update taken under exactly these conditions.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		startUpdateCheck();
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof CheckUpdateDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		// right_btn accepts the offer, and the newest dialog after the click is the one returned,
		// expected to be the download dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void newerVersionShowsDialogAndDownloadsTheApk() throws Exception {
		// 64 × 1024 = 65536 bytes, all 7, so the saved file's length can be compared exactly.
		byte[] apk = new byte[64 * 1024];
		Arrays.fill(apk, (byte) 7);
		final Dialog download = updateTaken(apk);
		assertTrue(download instanceof DownLoadDialog);
		waitFor("the download", () -> "下载完成！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(100, ((ProgressBar) download.findViewById(R.id.progress)).getProgress());
		// The download lands at tvKey/电视极客.apk on external storage, whatever file name the server
		// gave.
		File file = new File(Environment.getExternalStorageDirectory(), "tvKey/电视极客.apk");
		assertEquals(apk.length, file.length());
	}

	/** The server offers a version whose file it lacks: the download ends with the failure. */
	@Test
	public void missingUpdateFileEndsTheDownload() throws Exception {
		Dialog download = updateTaken(null);
		waitFor("the failure", () -> "网络异常，下载失败！".equals(ShadowToast.getTextOfLatestToast()) && !download.isShowing());
	}

	@Test
	public void noNewerVersionShowsNoDialog() throws Exception {
		startUpdateCheck();
		// No dialog is expected, so the test waits 1.5 s of wall clock for the server's answer
		// before checking that none was ever shown.
		long end = System.currentTimeMillis() + 1500;
		waitFor("the answer time", () -> System.currentTimeMillis() > end);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
