/*
 * Shows the signed-in account's profile (name, nickname, sex, birthday, email, address, signature)
 * on one screen and lets the user edit it. initView copies the values from the application's
 * account into the activity's String fields and into each MenuItem1's right-hand text. Tapping a
 * row opens a text, single-choice or date dialog, and its confirm action updates both the field
 * and the row. Edits stay local until the save button posts all fields at once as a JSON param
 * with action 10072. The account object in a successful reply is then written to the local
 * database. Sex is held as an Integer tag on misex rather than in a String field.
 */
package com.dralenia.tvclient.ui.act.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.Account;
import com.dralenia.tvclient.beans.RegisterReturn;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.adapter.DialogSingleChoiceGenderAdapter;
import com.dralenia.tvclient.ui.dialog.DialogDatePicker;
import com.dralenia.tvclient.ui.dialog.DialogSingleChoice;
import com.dralenia.tvclient.ui.dialog.DialogSingleChoiceMenuItem;
import com.dralenia.tvclient.ui.dialog.DialogTextEdit;
import com.dralenia.tvclient.ui.widget.MenuItem1;
import com.dralenia.tvclient.utils.DateFormatConfig;
import com.dralenia.tvclient.utils.RegexUtil;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.DbUtils;
import com.dralenia.tvsdk.exception.DbException;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.utils.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * onClick here handles every click. The fields below are the working copy of the profile: the
 * dialogs write them and the save request reads them.
 */
public class AccountProfileActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String tag = AccountProfileActivity.class
			.getSimpleName();
	private MenuItem1 miname;
	private MenuItem1 miemail;
	private MenuItem1 mibirthday;
	private MenuItem1 miaddress;
	private MenuItem1 misigner;
	private MenuItem1 minickname;
	private MenuItem1 misex;
	Button btnsave;
	Context ctx;
	/**
	 * Snapshot taken in initView; the save branch fetches the account from the application again,
	 * only for its id.
	 */
	Account account;
	/**
	 * Display text only; the value actually sent is misex's tag, 0, 1 or 2.
	 */
	String sex;// 性别
	String name; // 姓名
	/**
	 * Holds the server string until the user picks a date, then year-month-day without zero
	 * padding, e.g. 1990-3-7.
	 */
	String birthday;
	String email;
	String address;
	String nickname;
	String signer;
	/**
	 * Created on save and dismissed by both request callbacks.
	 */
	ProgressDialog pdg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_profile);
		// Runs before initView, which uses the inherited title views tv_center_title and
		// tv_left_title_layout.
		initViews();
		initView();
	}

	private void initView() {
		ctx = this;
		tv_center_title.setText("个人信息");
		tv_left_title_layout.setOnClickListener(this);
		miname = (MenuItem1) findViewById(R.id.activity_account_profile_miname);
		miaddress = (MenuItem1) findViewById(R.id.activity_account_profile_miaddress);
		mibirthday = (MenuItem1) findViewById(R.id.activity_account_profile_mibirthday);
		minickname = (MenuItem1) findViewById(R.id.activity_account_profile_minickname);
		misex = (MenuItem1) findViewById(R.id.activity_account_profile_misex);
		misigner = (MenuItem1) findViewById(R.id.activity_account_profile_misigner);
		miemail = (MenuItem1) findViewById(R.id.activity_account_profile_miemail);
		btnsave = (Button) findViewById(R.id.activity_account_profile_btn);
		miname.setOnClickListener(this);
		miaddress.setOnClickListener(this);
		mibirthday.setOnClickListener(this);
		minickname.setOnClickListener(this);
		misex.setOnClickListener(this);
		misigner.setOnClickListener(this);
		miemail.setOnClickListener(this);
		btnsave.setOnClickListener(this);

		// 初始化性别选择列表内容
		genderItems.clear();

		// menuCommand values 0, 1 and 2 match the account's sex codes and the tag stored on misex,
		// and choiceSex switches on them. The list is cleared first so that running initView again
		// does not add duplicate entries.
		genderItems.add(new DialogSingleChoiceMenuItem(0, "男", 0));
		genderItems.add(new DialogSingleChoiceMenuItem(1, "女", 1));
		genderItems.add(new DialogSingleChoiceMenuItem(2, "保密", 2));

		// Expects the application to already hold an account. Each field starts as the server
		// value and changes only when a dialog is confirmed.
		account = TvClientApplication.getInstanse().getmAccount();
		name = account.getName();
		birthday = account.getBirthday();
		email = account.getEmail();
		address = account.getCreateplace();
		nickname = account.getDearname();
		signer = account.getPersonality();

		miname.setRightText(name);

		if (StringUtil.isNotEmpty(birthday)) {
			// Shows only the first ten characters, the date part of a longer value such as
			// 1990-03-07 00:00:00. The birthday field itself keeps the full string until a new
			// date is chosen.
			mibirthday.setRightText(birthday.substring(0,10));
		}

		miemail.setRightText(email);
		miaddress.setRightText(address);
		minickname.setRightText(nickname);
		// Any code other than 0 or 1 displays as 保密, but the tag set below keeps the raw code, and
		// that raw code is what save sends.
		if (account.getSex() == 0) {
			sex = "男";
		} else if (account.getSex() == 1) {
			sex = "女";
		} else {
			sex = "保密";
		}
		// The tag is an Integer; choiceSex turns it back into an int with
		// Integer.parseInt(toString()) to preselect the adapter row.
		misex.setTag(account.getSex());
		misex.setRightText(sex);
		misigner.setRightText(signer);

	}

	@Override
	public void onClick(View view) {
		// Each row passes the text it currently displays to its dialog as the starting value.
		switch (view.getId()) {

		case R.id.activity_account_profile_miname:

			modifyName(miname.getRightText().toString());
			break;
		case R.id.activity_account_profile_minickname:
			modifyNickName(minickname.getRightText().toString());
			break;
		case R.id.activity_account_profile_misex:
			choiceSex();
			break;
		case R.id.activity_account_profile_mibirthday:
			// The row shows either a ten-character date or a picker result, and modifyBirthday
			// parses either one with SDF_YMD.
			modifyBirthday(mibirthday.getRightText().toString());
			break;
		case R.id.activity_account_profile_miemail:
			modifyEmail(miemail.getRightText().toString());
			break;
		case R.id.activity_account_profile_miaddress:
			modifyAddress(miaddress.getRightText().toString());
			break;
		case R.id.activity_account_profile_misigner:
			modifySigner(misigner.getRightText().toString());
			break;
		case R.id.activity_account_profile_btn:// 保存信息
			pdg = new ProgressDialog(ctx);
			// The static show creates and displays a dialog, and its result replaces pdg so both
			// callbacks dismiss the visible one. Touching outside closes it, but nothing here
			// stops the request.
			pdg = pdg.show(ctx, "修改中", "请稍等。。。");
			pdg.setCanceledOnTouchOutside(true);

			Account account = TvClientApplication.getInstanse().getmAccount();
			Map<String, String> paramsValue = new HashMap<String, String>();
			// Every field is put in the map whether edited or not, so the request always carries
			// the full profile; unedited fields keep the values read in initView.
			paramsValue.put("id", account.getId());
			paramsValue.put("address", address);
			paramsValue.put("dearname", nickname);
			paramsValue.put("email", email);
			paramsValue.put("name", name);
			paramsValue.put("note", signer);
			// Sex comes from the tag, not the sex String, giving 0, 1, 2 or whatever code the
			// account held.
			paramsValue.put("sex", misex.getTag().toString());
			paramsValue.put("birthday", birthday);
			// The map becomes one JSON string, sent as the body parameter param next to action
			// 10072.
			String paramsValueJson = Tool.map2JsonString(paramsValue);
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "10072");
			params.addBodyParameter("param", paramsValueJson);

			MyHttpRequest
					.sendPost(
							params,
							"http://api.tvclient.example:8080/zhiKey/appController.do?enterVipService",
							new ManagerCallBack<String>() {
								@Override
								public void onSuccess(String returnContent) {
									super.onSuccess(returnContent);
									pdg.dismiss();
									// The success message appears as soon as any reply arrives,
									// before the body is parsed.
									Tool.showToast(ctx, "修改成功");
									Log.d(tag, "修改成功");

									// Only when the parsed RegisterReturn and its obj are both
									// non-null is the local copy stored and the application's user
									// id refreshed. A DbException is printed, and the user id is
									// still set.
									RegisterReturn registerReturn = JSON.parseObject(returnContent,
											RegisterReturn.class);
									if (registerReturn != null && registerReturn.getObj() != null) {
										DbUtils db = DbUtils.create(ctx);
										try {
											db.saveOrUpdate(registerReturn.getObj());
										} catch (DbException e) {
											e.printStackTrace();
										}
										TvClientApplication.mInstance.setUserId(registerReturn.getObj().getId());
									}

								}

								@Override
								public void onFailure(String msg) {
									super.onFailure(msg);
									// Closing the progress dialog here as well means it goes away
									// on either outcome.
									pdg.dismiss();
									Tool.showToast(ctx, "修改失败");
								}
							});
			break;
		case R.id.tv_left_title_layout:
			goBack();
			break;

		default:
			break;
		}
	}

	/**
	 * 退出当前页面
	 */
	private void goBack() {
		finish();
	}

	// 昵称
	private void modifyNickName(String oldNickName) {
		// Shared pattern of the text dialogs. Save trims the input and rejects an empty result
		// with a toast while the dialog stays open. Otherwise it stores the value in nickname,
		// updates the row, hides the keyboard and closes. Cancel closes without changing anything.
		final DialogTextEdit dialogTextEdit = new DialogTextEdit(this);
		dialogTextEdit.setTitleText("修改昵称").setEditTextContent(oldNickName)
				.setEditTextHint("请输入昵称").setSingleLine(true)
				.setLeftBtnContent("保存").setRightBtnContent("取消")
				.setLeftBtnOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Whitespace-only input trims to empty and is rejected like an empty box.
						String content = dialogTextEdit.getEditContent().trim();
						if (content.length() > 0) {
							nickname = content;
							Tool.hiddenSoftKeyboard(
									AccountProfileActivity.this,
									dialogTextEdit.getFocusView());
							Log.d(tag, "修改昵称:" + content);
							minickname.setRightText(content);
							Tool.cancelAlertDialog();
						} else {
							Toast.makeText(AccountProfileActivity.this, "昵称不能为空",
									Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setRightBtnOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tool.cancelAlertDialog();
						Tool.hiddenSoftKeyboard(AccountProfileActivity.this,
								dialogTextEdit.getFocusView());
					}
				});

		Tool.showAlertDialog(this, dialogTextEdit, true, true);
	}

	/**
	 * Field initialisers run when the activity is constructed, before onCreate, so initView can
	 * fill this list even though it is declared here.
	 */
	private List<DialogSingleChoiceMenuItem> genderItems = new ArrayList<DialogSingleChoiceMenuItem>();

	// 选择性别
	private void choiceSex() {
		// The adapter receives the current code from misex's tag so that row is marked. A tap
		// closes the dialog and then applies the chosen item.
		DialogSingleChoice dialogSingleChoice = new DialogSingleChoice(this);
		dialogSingleChoice
				.setTitleText("设置性别")
				.setAdapter(
						new DialogSingleChoiceGenderAdapter(this, genderItems,
								Integer.parseInt(misex.getTag().toString())))
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Tool.cancelAlertDialog();
						dialogListItemClick(position);
					}

					private void dialogListItemClick(int position) {
						// Position indexes genderItems in the order added in initView, so tapping
						// position 1 gives the item with menuCommand 1, 女. The switch reads
						// menuCommand rather than position, so each code stays tied to its item.
						DialogSingleChoiceMenuItem dscmSex = genderItems
								.get(position);
						switch (dscmSex.menuCommand) {
						case 0:
							sex = "男";
							misex.setRightText(sex);
							// The tag is updated alongside the text because save reads the tag,
							// not the text.
							misex.setTag(0);
							break;
						case 1:
							sex = "女";
							misex.setRightText(sex);
							misex.setTag(1);
							break;
						case 2:
							sex = "保密";
							misex.setRightText(sex);
							misex.setTag(2);
							break;

						default:
							break;
						}
					}
				});

		Tool.showAlertDialog(this, dialogSingleChoice, true, true);
	}

	public void modifyEmail(String oldEmail) {
		final DialogTextEdit dialogTextEdit = new DialogTextEdit(this);
		dialogTextEdit.setTitleText("修改邮箱").setEditTextContent(oldEmail)
				.setEditTextHint("请输入邮箱").setSingleLine(true)
				.setLeftBtnContent("保存").setRightBtnContent("取消")
				.setLeftBtnOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Input is checked for emptiness first, then against RegexUtil.isEmail.
						String content = dialogTextEdit.getEditContent().trim();
						if (content.length() > 0) {
							Tool.hiddenSoftKeyboard(
									AccountProfileActivity.this,
									dialogTextEdit.getFocusView());
							Log.d(tag, "修改邮箱:" + content);
							// An address that fails the check shows a toast and leaves email
							// unchanged. The dialog still closes below, so the user must reopen it
							// to try again.
							if (RegexUtil.isEmail(content) == false) {
								Tool.showToast(ctx, "邮箱格式不正确");
							} else {
								email = content;
								miemail.setRightText(content);
							}
							Tool.cancelAlertDialog();
						} else {
							Toast.makeText(AccountProfileActivity.this, "邮箱不能为空",
									Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setRightBtnOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tool.cancelAlertDialog();
						Tool.hiddenSoftKeyboard(AccountProfileActivity.this,
								dialogTextEdit.getFocusView());
					}
				});

		Tool.showAlertDialog(this, dialogTextEdit, true, true);
	}

	public void modifyName(String oldName) {
		final DialogTextEdit dialogTextEdit = new DialogTextEdit(this);
		dialogTextEdit.setTitleText("修改姓名").setEditTextContent(oldName)
				.setEditTextHint("请输入姓名").setSingleLine(true)
				.setLeftBtnContent("保存").setRightBtnContent("取消")
				.setLeftBtnOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The trimmed entry replaces name only when it is non-empty; an empty
						// entry shows a toast and keeps the dialog open.
						String content = dialogTextEdit.getEditContent().trim();
						if (content.length() > 0) {
							name = content;
							Tool.hiddenSoftKeyboard(
									AccountProfileActivity.this,
									dialogTextEdit.getFocusView());
							Log.d(tag, "修改姓名:" + content);
							miname.setRightText(content);
							Tool.cancelAlertDialog();
						} else {
							Toast.makeText(AccountProfileActivity.this, "昵称不能为空",
									Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setRightBtnOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tool.cancelAlertDialog();
						Tool.hiddenSoftKeyboard(AccountProfileActivity.this,
								dialogTextEdit.getFocusView());
					}
				});

		Tool.showAlertDialog(this, dialogTextEdit, true, true);
	}

	public void modifyAddress(String oldAddress) {
		final DialogTextEdit dialogTextEdit = new DialogTextEdit(this);
		dialogTextEdit.setTitleText("修改地址").setEditTextContent(oldAddress)
				.setEditTextHint("请输入地址").setSingleLine(true)
				.setLeftBtnContent("保存").setRightBtnContent("取消")
				.setLeftBtnOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The value goes to address, which initView read from the account's
						// createplace and which save sends under the key address.
						String content = dialogTextEdit.getEditContent().trim();
						if (content.length() > 0) {
							address = content;
							Tool.hiddenSoftKeyboard(
									AccountProfileActivity.this,
									dialogTextEdit.getFocusView());
							Log.d(tag, "修改地址:" + content);
							miaddress.setRightText(content);
							Tool.cancelAlertDialog();
						} else {
							Toast.makeText(AccountProfileActivity.this, "地址不能为空",
									Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setRightBtnOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tool.cancelAlertDialog();
						Tool.hiddenSoftKeyboard(AccountProfileActivity.this,
								dialogTextEdit.getFocusView());
					}
				});

		Tool.showAlertDialog(this, dialogTextEdit, true, true);
	}

	public void modifySigner(String oldSigner) {

		final DialogTextEdit dialogTextEdit = new DialogTextEdit(this);
		dialogTextEdit.setTitleText("修改签名").setEditTextContent(oldSigner)
				.setEditTextHint("请输入签名").setSingleLine(true)
				.setLeftBtnContent("保存").setRightBtnContent("取消")
				.setLeftBtnOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The value goes to signer, which initView read from personality and which
						// save sends under the key note.
						String content = dialogTextEdit.getEditContent().trim();
						if (content.length() > 0) {
							signer = content;
							Tool.hiddenSoftKeyboard(
									AccountProfileActivity.this,
									dialogTextEdit.getFocusView());
							Log.d(tag, "修改签名:" + content);
							misigner.setRightText(content);
							Tool.cancelAlertDialog();
						} else {
							Toast.makeText(AccountProfileActivity.this, "签名不能为空",
									Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setRightBtnOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tool.cancelAlertDialog();
						Tool.hiddenSoftKeyboard(AccountProfileActivity.this,
								dialogTextEdit.getFocusView());
					}
				});
		Tool.showAlertDialog(this, dialogTextEdit, true, true);
	}

	// 选择生日
	private void modifyBirthday(String oldBirthday) {
		// Only the confirm button changes birthday; cancel just closes the picker.
		final DialogDatePicker dialogDatePicker = new DialogDatePicker(this);
		Calendar calendar = Calendar.getInstance();

		// 初始化生日日期设置
		if (oldBirthday != null && !"".equals(oldBirthday)) {

			// Date.getYear counts from 1900 and getMonth from 0, so the offsets below turn a
			// parsed 1990-03-07 into picker values 1990, 3 and 7. If parsing fails, the exception
			// is printed and the picker keeps whatever it starts with.
			try {
				Date birthday = DateFormatConfig.SDF_YMD.parse(oldBirthday);
				Log.d(tag, "初始化生日：[year,month,date]="
						+ "["
						+ (birthday.getYear() + 1900)
						+ ","
						+ (birthday.getMonth() + 1)
						+ ","
						+ birthday.getDate()
						+ "]");
				Log.d(tag, "初始化生日：Attribute.USER.birthday = " + oldBirthday);
				dialogDatePicker.setYear(birthday.getYear() + 1900);
				dialogDatePicker.setMonth(birthday.getMonth() + 1);
				dialogDatePicker.setDate(birthday.getDate());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			// With no stored birthday the picker starts at 1 January 1985. The calendar is used
			// only for this log line, and its month is zero-based.
			Log.d(tag, "[year,month,date]=" + "[" + calendar.get(Calendar.YEAR)
					+ "," + calendar.get(Calendar.MONTH) + ","
					+ calendar.get(Calendar.DATE) + "]");
			dialogDatePicker.setYear(1985);
			dialogDatePicker.setMonth(1);
			dialogDatePicker.setDate(1);
		}

		dialogDatePicker
				.setTitleText("设置生日")
				.setLeftBtnContent("确定")
				.setRightBtnContent("取消")
				.setLeftBtnOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tool.cancelAlertDialog();
						int year = dialogDatePicker.getYear();
						int month = dialogDatePicker.getMonth();
						int date = dialogDatePicker.getDate();
						// Built without zero padding: year 1990, month 3, date 7 gives 1990-3-7.
						// This string is displayed and is sent as birthday on save.
						String birthday = year + "-" + month + "-" + date;
						// Logs the previous value, because the field is replaced only a few lines
						// below.
						Log.d(tag, "设置生日_birthday = " + AccountProfileActivity.this.birthday);
						Log.d(tag, "设置生日：[year,month,date]="
								+ "[" + dialogDatePicker.getYear() + ","
								+ dialogDatePicker.getMonth() + ","
								+ dialogDatePicker.getDate() + "]");
						AccountProfileActivity.this.birthday = birthday;
						mibirthday.setRightText(AccountProfileActivity.this.birthday);
					}
				})
				.setRightBtnOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tool.cancelAlertDialog();
					}
				});

		Tool.showAlertDialog(this, dialogDatePicker, true, true);
	}
}
