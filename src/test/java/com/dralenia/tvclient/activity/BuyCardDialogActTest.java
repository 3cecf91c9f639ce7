/*
 * Starts the card-purchase dialog with a "title" extra and checks that its title view shows
 * exactly that text.
 */
package com.dralenia.tvclient.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuyCardDialogActTest extends AppHarness {

	@Test
	public void buyCardShowsItsTitle() {
		BuyCardDialogAct buy = Robolectric.buildActivity(BuyCardDialogAct.class, new Intent().putExtra("title", "充值会员卡")).setup().get();
		assertEquals("充值会员卡", ((TextView) buy.findViewById(R.id.buy_card_title)).getText().toString());
	}
}
