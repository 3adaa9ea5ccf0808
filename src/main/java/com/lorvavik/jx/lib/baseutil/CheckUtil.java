/*
 * Validates user-entered fields (phone numbers, 4-digit verification codes, passwords, remarks,
 * name-like text) against fixed rules. Private isXxxLegal methods return a boolean from a regex or
 * length test. The public checkXxx methods pass that boolean, plus an optional caller message, to
 * check, which throws IllegalArgumentException when the value fails. When no message is given, a
 * default text is loaded from app resources through GlobalApplication, so those overloads need the
 * application to be available.
 */
package com.lorvavik.jx.lib.baseutil;

import android.text.TextUtils;

import com.bumptech.glide.util.Preconditions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckUtil {
	/**
	 * Message text for the letters-and-digits-only rule that checkStudentPassword enforces; it is
	 * not used anywhere in this class.
	 */
	public static final String ERROR_MSG_STU_PWD = "密码只支持字母和数字";

	/**
	 * matches() must cover the whole trimmed string, so a passing value is 11 digits that start
	 * with 1, e.g. "12345678901"; 10 or 12 digits fail.
	 */
	private static boolean isMobileLegal(String mobile) {
		if (TextUtils.isEmpty(mobile)) {
			return false;
		}
		return mobile.trim().matches("(^1)\\d{10}");
	}

	/**
	 * Surrounding spaces are trimmed first, so " abc123 " passes. An inner space, as in "abc 12",
	 * fails, as do 5 or 17 characters.
	 */
	private static boolean isPasswordLegal(String pwd) {
		if (TextUtils.isEmpty(pwd)) {
			return false;
		}
		Pattern p = Pattern.compile("^[a-zA-Z0-9]{6,16}$");
		Matcher m = p.matcher(pwd.trim());
		return m.find();
	}
	
	
	private static boolean isPasswordLegalV2(String pwd) {
		if (TextUtils.isEmpty(pwd)) {
			return false;
		}
		// 至少包含一个数字、一个小写字母和一个大写字母, 长度8~16
		Pattern p = Pattern.compile("^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,16}$");
		Matcher m = p.matcher(pwd.trim());
		return m.find();
	}

	private static boolean isRemarkLegal(String remark) {
		if (TextUtils.isEmpty(remark)) {
			return false;
		}
		Pattern p = Pattern.compile("^[A-Za-z0-9\\u4e00-\\u9fa5]+$");
		Matcher m = p.matcher(remark);
		return m.find();
	}
	/**
	 * Like isRemarkLegal but without digits, so "张三a" passes and "张三1" fails.
	 */
	private static boolean isChineseLegal(String chinese) {
		if (TextUtils.isEmpty(chinese)) {
			return false;
		}
		Pattern p = Pattern.compile("^[A-Za-z\\u4e00-\\u9fa5]+$");
		Matcher m = p.matcher(chinese);
		return m.find();
	}
	/**
	 * isChineseLegal already rejects empty input, so the empty-returns-true branch of
	 * checkLenthMax7 never decides the result here.
	 */
	private static boolean isChineseLegalOrMax(String chinese) {
		return isChineseLegal(chinese) &&checkLenthMax7(chinese);
	}
	/**
	 * Exactly four ASCII digits after trimming; "0123" passes, "123" and "12345" fail.
	 */
	private static boolean isCodeLegal(String code) {
		if (TextUtils.isEmpty(code)) {
			return false;
		}
		Pattern p = Pattern.compile("^[0-9]{4}$");
		Matcher m = p.matcher(code.trim());
		return m.find();
	}

	public static void checkVerifyCode(String code) throws IllegalArgumentException {
		checkVerifyCode(code, null);
	}

	/**
	 * Only checks that the value is non-empty, and always uses the default message because null is
	 * passed.
	 */
	public static void checkTraceno(String traceno) throws IllegalArgumentException {
		String msg = GlobalApplication.getApplication().getResources().getString(R.string.entry_code_num_not_legal);
		check(TextUtils.isEmpty(traceno) == false, null, msg);
	}

	public static void checkVerifyCode(String code, Object message) throws IllegalArgumentException {
		String msg = GlobalApplication.getApplication().getResources().getString(R.string.entry_code_num_not_legal);
		check(isCodeLegal(code), message, msg);
	}

	public static void checkPhone(String phone) throws IllegalArgumentException {
		checkPhone(phone, null);
	}

	public static void checkPhone(String phone, Object message) throws IllegalArgumentException {
		String msg =  GlobalApplication.getApplication().getResources().getString(R.string.entry_phone_num_not_legal);
		check(isMobileLegal(phone), message, msg);
	}

	public static void checkRemark(String remark) throws IllegalArgumentException {
		checkRemark(remark, null);
	}

	public static void checkRemark(String remark, Object message) throws IllegalArgumentException {
		String msg =  GlobalApplication.getApplication().getResources().getString(R.string.entry_remark_not_legal);
		check(isRemarkLegal(remark), message, msg);
	}

	/**
	 * A caller message wins only when its toString() is non-empty; otherwise defaultMsg is used.
	 * Glide's checkArgument throws IllegalArgumentException with that text when isLegal is false.
	 */
	public static void check(boolean isLegal, Object message, String defaultMsg) throws IllegalArgumentException {
		String msg = null;
		if (message != null && !TextUtils.isEmpty(message.toString())) {
			msg = message.toString();
		} else {
			msg = defaultMsg;
		}
		Preconditions.checkArgument(isLegal, msg);
	}

	/**
	 * Checks only the untrimmed length (6 to 16), with no character rule, and always uses the same
	 * fixed message.
	 */
	public static void checkChildPassword(String pwd) throws IllegalArgumentException {
		if (null == pwd || pwd.length() < 6 || pwd.length() > 16) {
			throw new IllegalArgumentException("账号或密码不正确");
		}
	}

	public static void checkPassword(String pwd) throws IllegalArgumentException {
		checkPassword(pwd, null);
	}

	public static void checkPassword(String pwd, Object message) throws IllegalArgumentException {
		String msg =  GlobalApplication.getApplication().getResources().getString(R.string.entry_password_not_legal);
		check(isPasswordLegal(pwd), message, msg);
	}
	public static void checkPasswordV2(String pwd) throws IllegalArgumentException {
		checkPasswordV2(pwd, null);
	}

	public static void checkPasswordV2(String pwd, Object message) throws IllegalArgumentException {
		String msg =  GlobalApplication.getApplication().getResources().getString(R.string.entry_password_not_legal_v2);
		check(isPasswordLegalV2(pwd), message, msg);
	}

	public static void checkPasswords(String pwd1, String pwd2) throws IllegalArgumentException {
		Preconditions.checkArgument(pwd1.equals(pwd2), "两次密码不一致");
	}

	/**
	 * Passes only when the two differ; identical old and new passwords throw.
	 */
	public static void checkNewOldPasswordsEquals(String oldPwd, String newPwd) throws IllegalArgumentException {
		Preconditions.checkArgument(!newPwd.equals(oldPwd), "新密码不能与旧密码相同");
	}

	/**
	 * Returns a boolean instead of throwing. Blank input gives false. Otherwise one or more
	 * letters or digits with no length limit and no trim, so " abc" gives false.
	 */
	public static boolean checkStudentPassword(String password) {
		boolean result = false;
		if (password == null || password.trim().length() == 0) {
			return result;
		}
		result= password.matches("[a-zA-Z0-9]+");
		return result;
	}
	/**
	 * Null or empty counts as within the limit. Length is in UTF-16 chars, so seven ideographs
	 * pass and eight fail.
	 */
	public static boolean checkLenthMax7(String content){
		if (TextUtils.isEmpty(content)) {
			return true;
		}
		return (content.length() <= 7);
	}
}
