/*
 * Looks up a drawable resource id by name within this app's own package.
 */
package com.calneno.cn.util;

import android.content.Context;

/**
 * 按名称取资源编号
 */
public class ResourceUtil {

	/** 图片名（如 menu05）对应的 drawable 编号，没有时为 0 */
	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
