/*
 * Checks the payment QR dialog in two ways. A pay push sent over IM to a logged-in box opens the
 * dialog with its pay code as a readable QR. A dialog started directly with pay type "1" shows the
 * other payment prompt.
 */
package com.dralenia.tvclient.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.fragment.QrCodeFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayQrCodeDialogTest extends AppHarness {

	@Test
	public void pushedPayCodeShowsAsQrForAlipay() throws Exception {
		String tv = ShowImageActivityTest.boxOnline();
		// Type "8" is the push that opens the pay dialog, and payType "0" selects the first prompt
		// checked below.
		ShowImageActivityTest.push(tv, "type", "8", "payType", "0", "qrcode", "https://pay.example/q/123");
		PayQrCodeDialog pay = next(PayQrCodeDialog.class);
		assertEquals("请使用支付宝扫码完成支付", ((TextView) pay.findViewById(R.id.pay_type_text)).getText().toString());
		// The QR picture is decoded back and must equal the exact code that was pushed.
		assertEquals("https://pay.example/q/123", QrCodeFragmentTest.decode((ImageView) pay.findViewById(R.id.pay_erweima)));
	}

	@Test
	public void otherPayTypeShowsWechat() {
		PayQrCodeDialog pay = Robolectric.buildActivity(PayQrCodeDialog.class, new Intent()
				.putExtra(PayQrCodeDialog.PAY_QRCODE_KEY, "weixin://q/1").putExtra(PayQrCodeDialog.PAY_TYPE, "1")).setup().get();
		assertEquals("请使用微信扫码完成支付", ((TextView) pay.findViewById(R.id.pay_type_text)).getText().toString());
	}
}
