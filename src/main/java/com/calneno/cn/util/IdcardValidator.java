package com.calneno.cn.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 18 位居民身份证号校验：6 位地区码（首两位为省级代码）、8 位出生日期、3 位顺序码、1 位校验码。
 * 校验码按 GB 11643-1999：前 17 位乘以加权因子求和，模 11 后查表得校验位（X 不分大小写）。
 */
public class IdcardValidator {

	/** 省、直辖市、自治区及港澳台代码 */
	private static final String[] PROVINCE_CODES = { "11", "12", "13", "14", "15", "21", "22", "23", "31", "32",
			"33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61",
			"62", "63", "64", "65", "71", "81", "82", "91" };

	private static final int[] POWER = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	public boolean isValidate18Idcard(String idcard) {
		if (idcard == null || idcard.length() != 18) {
			return false;
		}
		String idcard17 = idcard.substring(0, 17);
		if (!idcard17.matches("\\d{17}")) {
			return false;
		}
		if (!isProvinceCode(idcard17.substring(0, 2))) {
			return false;
		}
		if (!isBirthday(idcard17.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idcard17.charAt(i) - '0') * POWER[i];
		}
		return Character.toUpperCase(idcard.charAt(17)) == CHECK_CODES[sum % 11];
	}

	private boolean isProvinceCode(String code) {
		for (String province : PROVINCE_CODES) {
			if (province.equals(code)) {
				return true;
			}
		}
		return false;
	}

	/** yyyyMMdd 为真实日期，且不晚于今天 */
	private boolean isBirthday(String birthday) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			Date date = format.parse(birthday);
			return !date.after(new Date());
		} catch (ParseException e) {
			return false;
		}
	}
}
