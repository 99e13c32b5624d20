/*
 * A single string check that treats null, empty and whitespace-only text the same way.
 */
package com.calneno.cn.webservice;

/**
 * 输入检查工具
 */
public class Tools {

	/** null、空串或只有空白时为 true */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
