/*
 * Robolectric tests of the TV box's QR code page and its IM login. The box's device string is its
 * IM user name and the text of both codes. On the first launch the app must create that IM account
 * on the stub server and log in. With an existing account it only logs in. decode reads a code
 * back from the ImageView's bitmap with ZXing.
 */
package com.dralenia.tvclient.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvsdk.utils.MDMUtils;
import com.easemob.chat.EMChatManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class QrCodeFragmentTest extends AppHarness {

	/**
	 * The text of the QR code an ImageView shows. The code is drawn, not photographed: read as a
	 * pure code, since the finder search alone misses some drawn codes (about 1 in 170 device ids).
	 */
	public static String decode(ImageView iv) throws Exception {
		Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		// The array holds one ARGB int per pixel. getPixels fills it row by row with a stride
		// equal to the width.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))), Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}

	private static View qrPage(FragmentActivity home) {
		return home.getSupportFragmentManager().findFragmentByTag("qrCodeFragment").getView();
	}

	@Test
	public void boxCreatesItsImAccountLogsInAndShowsItsIdCodes() throws Exception {
		// This value is the id that the rest of the test expects in the IM session and in the
		// codes.
		String tv = MDMUtils.getDevicesType(TvClientApplication.mInstance);
		FragmentActivity home = (FragmentActivity) launchHome();
		waitFor("the box's IM login", () -> tv.equals(EMChatManager.getInstance().getCurrentUser()));
		// The stub server starts with no such user here, so the account must have been created by
		// the app.
		assertTrue(StubServer.im().hasUser(tv));
		// The device code carries the "TVID:" prefix that the phone's scanner looks for. The
		// engineer code is the bare id.
		assertEquals("TVID:" + tv, decode((ImageView) qrPage(home).findViewById(R.id.device_id_img)));
		assertEquals(tv, decode((ImageView) qrPage(home).findViewById(R.id.engineer_id_img)));
	}

	@Test
	public void boxWithAnImAccountLogsIn() throws Exception {
		String tv = MDMUtils.getDevicesType(TvClientApplication.mInstance);
		// The account already exists, so the launch must log in with it rather than fail on
		// creating it.
		StubServer.im().putUser(tv, "YOUR_PASSWORD");
		launchHome();
		waitFor("the box's IM login", () -> tv.equals(EMChatManager.getInstance().getCurrentUser()));
	}
}
