// Stand-in for com.ta.utdid2.android.utils.StringUtils (utdid SDK, not served by any registry).
package com.ta.utdid2.android.utils;

public class StringUtils {

	/** null或空串 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
