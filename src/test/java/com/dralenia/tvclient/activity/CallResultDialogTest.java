/*
 * Starts the call-result dialog twice, once marked as a success and once carrying only an error
 * message, and checks which result view shows.
 */
package com.dralenia.tvclient.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallResultDialogTest extends AppHarness {

	@Test
	public void showsSuccessOrTheErrorItCarries() {
		CallResultDialog ok = Robolectric.buildActivity(CallResultDialog.class, new Intent().putExtra("isSuccess", true)).setup().get();
		assertEquals(View.VISIBLE, ok.findViewById(R.id.success_text).getVisibility());
		assertEquals(View.GONE, ok.findViewById(R.id.fail_text).getVisibility());

		// With no isSuccess extra the dialog takes the failure branch: the success text is gone
		// and fail_text shows the error message it was given.
		CallResultDialog failed = Robolectric.buildActivity(CallResultDialog.class, new Intent().putExtra("errorMsg", "工程师忙")).setup().get();
		assertEquals(View.GONE, failed.findViewById(R.id.success_text).getVisibility());
		assertEquals("工程师忙", ((TextView) failed.findViewById(R.id.fail_text)).getText().toString());
	}
}
