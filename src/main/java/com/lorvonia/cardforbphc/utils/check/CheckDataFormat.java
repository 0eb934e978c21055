/*
 * Validates user-entered strings (ID numbers, mobile numbers, card numbers, six-digit passwords
 * and codes, login passwords) before they are used. Each check returns false for null. Otherwise
 * it compiles its pattern field afresh on every call and requires a whole-string match, so a
 * reassigned pattern field takes effect on the next call.
 */
package com.lorvonia.cardforbphc.utils.check;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckDataFormat {
	// 身份证号
	public static String PATTERN_CERTIFICATEID = "^[1-9](\\d{16}|\\d{13})[0-9xX]$";
	// 手机号码
	public static String PATTERN_CMCALLPHONENUM = "^(1[3-4][0-9]|15[0-9]|18[0-9]|17[0-9])\\d{8}$";
	// 数字
	public static String PATTERN_CARDNO = "^\\d+$";

	/**
	 * Exactly six digits; five digits or any letter fails.
	 */
	public static String PATTERN_CARDSERVICE_PASSWORD = "^\\d{6}$";

	public static String PATTERN_CHECK_VCODE = "^\\d{6}$";

	/**
	 * 判断身份证是否合法
	 *
	 * @param certifiIdString 身份证号
	 * @return boolean 正确返回true,错误返回false
	 */
	public static boolean checkCertificateId(String certifiIdString) {
		boolean isSuc = false;
		if (certifiIdString != null) {
			// matches() must cover the whole input, so surrounding spaces make an otherwise valid
			// value fail.
			Pattern pattern = Pattern.compile(PATTERN_CERTIFICATEID);
			Matcher mc = pattern.matcher(certifiIdString);
			if (mc.matches()) isSuc = true;
		} else isSuc = false;
		return isSuc;
	}


	/**
	 * 判断手机号码是否有效
	 *
	 * @param mobileNoString 手机号码
	 * @return boolean 正确返回true,错误返回false
	 */
	public static boolean checkMobileNo(String mobileNoString) {
		boolean isSuc = false;
		if (mobileNoString != null) {
			Pattern pattern = Pattern.compile(PATTERN_CMCALLPHONENUM);
			Matcher mc = pattern.matcher(mobileNoString);
			if (mc.matches()) isSuc = true;
		} else isSuc = false;
		return isSuc;
	}


	/**
	 * 判断卡号是否合法，卡号是数字
	 *
	 * @param cardNoString 卡号
	 * @return boolean 合法返回true,非法返回false
	 */
	public static boolean checkCardNo(String cardNoString) {
		boolean isSuc = false;
		if (cardNoString != null) {
			Pattern pattern = Pattern.compile(PATTERN_CARDNO);
			Matcher mc = pattern.matcher(cardNoString);
			if (mc.matches()) isSuc = true;
		} else isSuc = false;
		return isSuc;
	}

	/**
	 * 判断卡服务密码是否合法，密码是6位数字
	 *
	 * @param passString 密码
	 * @return boolean 合法返回true,非法返回false
	 */
	public static boolean checkCardServicePass(String passString) {
		boolean isSuc = false;
		if (passString != null) {
			Pattern pattern = Pattern.compile(PATTERN_CARDSERVICE_PASSWORD);
			Matcher mc = pattern.matcher(passString);
			if (mc.matches()) isSuc = true;
		} else isSuc = false;
		return isSuc;
	}

    /**
     * 判断验证码是否合法，验证码是6位数字
     *
     * @param vCodeString 验证码
     * @return boolean 合法返回true,非法返回false
     */
    public static boolean checkVcodeString(String vCodeString) {
        boolean isSuc = false;
        if (vCodeString != null) {
            Pattern pattern = Pattern.compile(PATTERN_CHECK_VCODE);
            Matcher mc = pattern.matcher(vCodeString);
            if (mc.matches()) isSuc = true;
        } else isSuc = false;
        return isSuc;
    }

	/**
     * 判断登录密码是否合法，登录密码最少是6位
     *
     * @param passString 登录密码
     * @return boolean 合法返回true,非法返回false
     */
    public static boolean checkLoginPassword(String passString) {
        boolean isSuc = false;
        // Length is counted after trimming, so "abcdef  " passes but "  abc  " (three characters
        // once trimmed) fails. Unlike the other checks, no characters are restricted.
        if (passString != null && passString.trim().length() >= 6) {
            isSuc = true;
        } else {
            isSuc = false;
        }
        return isSuc;
    }

}
