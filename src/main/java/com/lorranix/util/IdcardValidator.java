/*
 * Validates resident ID numbers in two stages. isIdcard checks only length and characters.
 * verifyIdcard first widens a 15-digit number to 18 digits, then checks the embedded birth date
 * and compares the last character with a weighted-sum check code. POWER and CHECK_CODE are shared
 * by that check and by the widening step.
 */
package com.lorranix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 居民身份证号校验：15位或18位；18位校验出生日期和末位校验码，15位先升为18位再校验
 */
public class IdcardValidator {

	/** 前17位的加权因子 */
	private static final int[] POWER = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/** 加权和除以11的余数对应的校验码 */
	private static final char[] CHECK_CODE = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	private static IdcardValidator instance;

	/**
	 * Lazily creates a shared instance under the class lock; the object holds no per-call state.
	 */
	public static synchronized IdcardValidator getInstance() {
		if (instance == null) {
			instance = new IdcardValidator();
		}
		return instance;
	}

	/**
	 * 位数与字符是否正确：15位数字，或17位数字加一位数字或X
	 */
	public boolean isIdcard(String idcard) {
		// A lowercase x is accepted as the last character here and is uppercased later in
		// verifyIdcard.
		return idcard != null && (idcard.matches("^\\d{15}$") || idcard.matches("^\\d{17}[\\dXx]$"));
	}

	/**
	 * 出生日期与校验码是否正确
	 */
	public boolean verifyIdcard(String idcard) {
		if (!isIdcard(idcard)) {
			return false;
		}
		if (idcard.length() == 15) {
			// Widening inserts "19" after the first six digits and appends a check code computed
			// from the result, so a converted number always passes the check-code step and only
			// its date can fail.
			idcard = convert15To18(idcard);
		}
		// Characters 6 to 13 of the 18-digit form are the eight-digit birth date.
		if (!isValidDate(idcard.substring(6, 14))) {
			return false;
		}
		return Character.toUpperCase(idcard.charAt(17)) == getCheckCode(idcard.substring(0, 17));
	}

	private String convert15To18(String idcard) {
		String id17 = idcard.substring(0, 6) + "19" + idcard.substring(6);
		return id17 + getCheckCode(id17);
	}

	private char getCheckCode(String id17) {
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// Each of the first 17 digits is multiplied by its weight. For example, a sum whose
			// remainder mod 11 is 2 maps to 'X'.
			sum += (id17.charAt(i) - '0') * POWER[i];
		}
		return CHECK_CODE[sum % 11];
	}

	private boolean isValidDate(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing makes an impossible month or day throw ParseException, which gives false.
		format.setLenient(false);
		try {
			Date date = format.parse(yyyyMMdd);
			// Birth dates in the future or before year 1900 are rejected even when they parse.
			return !date.after(new Date()) && Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900;
		} catch (ParseException e) {
			return false;
		}
	}
}
