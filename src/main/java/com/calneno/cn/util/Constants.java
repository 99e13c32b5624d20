package com.calneno.cn.util;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * 全局常量
 */
public class Constants {

	/** 屏幕宽度（像素） */
	public static int SCREEN_WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels;

	/** 登录页图片，未下载时为 null */
	public static Bitmap loginPic;
}
