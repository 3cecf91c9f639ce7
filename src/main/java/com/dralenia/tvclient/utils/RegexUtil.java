/*
 * Simple format checks for registration input; null input always gives false.
 */
package com.dralenia.tvclient.utils;

import java.util.regex.Pattern;

public class RegexUtil {

	/** 11位手机号码，以1开头 */
	public static boolean isMobileNO(String mobiles) {
		// The whole string must be 1, then a digit from 3 to 9, then nine more digits, for 11
		// digits in all.
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	public static boolean isEmail(String email) {
		// The domain must contain at least one dot, so a name with a bare host after the @ is
		// rejected.
		return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/** 两次输入的密码是否一致 */
	public static boolean isPwdVal(String pwd, String pwdConfirm) {
		// A null confirmation gives false through equals.
		return pwd != null && pwd.equals(pwdConfirm);
	}
}
