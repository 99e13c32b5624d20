/*
 * Static check that is true only for null or ""; whitespace counts as non-empty.
 */
package com.calneno.cn.imageview;

/**
 * Title: StringUtils.java<br>
 * Description: 字符串處理<br>
 */
public class StringUtils {
	public static boolean isNullOrEmpty(String str) {
		return (str == null || "".equals(str));
	}
}
