/*
 * Robolectric tests of the profile editing screen opened from settings. Each row opens a dialog:
 * text rows are edited and confirmed with the dialog's left button, sex is chosen from a
 * single-choice list and the birthday from a date picker. Values the dialogs accept show as the
 * row's right text, and saving sends them to the server and stores the account locally. Values a
 * dialog rejects raise a toast and leave the row and the saved account unchanged.
 */
package com.dralenia.tvclient.ui.act.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.beans.Account;
import com.dralenia.tvclient.ui.act.SettingActTest;
import com.dralenia.tvclient.ui.widget.MenuItem1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountProfileActivityTest extends AppHarness {

	/** Opened from the settings row. */
	private static AccountProfileActivity profile() throws Exception {
		click(SettingActTest.settings(), R.id.my_infos_layout);
		return next(AccountProfileActivity.class);
	}

	private static Dialog dialogOf(Activity a, int row) {
		click(a, row);
		// The click on the row is what opens the dialog, so the latest dialog is that row's.
		return ShadowDialog.getLatestDialog();
	}

	private static void edit(Activity a, int row, String text) {
		Dialog d = dialogOf(a, row);
		((TextView) d.findViewById(R.id.dialog_text_edit_et)).setText(text);
		// The left button confirms the edit.
		d.findViewById(R.id.dialog_text_edit_tvLeft).performClick();
	}

	private static String right(Activity a, int row) {
		// The row's right text shows the value that will be saved.
		return ((MenuItem1) a.findViewById(row)).getRightText().toString();
	}

	private static void save(Activity a) {
		click(a, R.id.activity_account_profile_btn);
		// Waits for the server's answer toast before the saved account is read.
		waitFor("the answer", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void editedProfileIsSavedOnTheServerAndLocally() throws Exception {
		AccountProfileActivity profile = profile();
		edit(profile, R.id.activity_account_profile_miname, "王大明");
		edit(profile, R.id.activity_account_profile_minickname, "大明");
		edit(profile, R.id.activity_account_profile_miemail, "daming@example.com");
		edit(profile, R.id.activity_account_profile_miaddress, "北京市朝阳区");
		edit(profile, R.id.activity_account_profile_misigner, "看电视");
		((ListView) dialogOf(profile, R.id.activity_account_profile_misex).findViewById(R.id.dialog_single_choice_lv))
				.performItemClick(null, 1, 1);
		Dialog date = dialogOf(profile, R.id.activity_account_profile_mibirthday);
		((DatePicker) date.findViewById(R.id.dialog_date_picker_dp)).updateDate(1990, 4, 3);
		date.findViewById(R.id.dialog_date_picker_tvLeft).performClick();
		// The row shows the date unpadded, while the saved account holds it zero-padded, as
		// checked below.
		assertEquals("1990-5-3", right(profile, R.id.activity_account_profile_mibirthday));
		save(profile);

		Account saved = TvClientApplication.mInstance.getmAccount();
		assertEquals("王大明 大明 daming@example.com 北京市朝阳区 看电视 1 1990-05-03",
				saved.getName() + " " + saved.getDearname() + " " + saved.getEmail() + " " + saved.getCreateplace() + " "
						+ saved.getPersonality() + " " + saved.getSex() + " " + saved.getBirthday());
		// A new screen reads the stored account, so its rows show what was saved.
		AccountProfileActivity again = open(AccountProfileActivity.class);
		assertEquals("女", right(again, R.id.activity_account_profile_misex));
		assertEquals("1990-05-03", right(again, R.id.activity_account_profile_mibirthday));
	}

	@Test
	public void valuesTheDialogsRejectAreNotSent() throws Exception {
		AccountProfileActivity profile = profile();
		edit(profile, R.id.activity_account_profile_miemail, "not-an-email");
		// The malformed email is refused with this toast and never reaches the saved account.
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		edit(profile, R.id.activity_account_profile_minickname, " ");
		// A blank nickname is refused, and the row keeps the nickname it had.
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("老王", right(profile, R.id.activity_account_profile_minickname));
		save(profile);

		Account saved = TvClientApplication.mInstance.getmAccount();
		// Only the rejected values were involved, so the email stays empty and the nickname
		// unchanged after saving.
		assertEquals("", saved.getEmail());
		assertEquals("老王", saved.getDearname());
	}
}
