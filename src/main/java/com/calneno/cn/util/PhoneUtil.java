/*
 * Reads device identifiers and the screen size through system services. The identifier getters
 * catch any exception from TelephonyManager, such as a missing phone-state permission, and fall
 * back instead of failing.
 */
package com.calneno.cn.util;

import android.content.Context;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 手机信息：串号、IMSI、屏幕尺寸
 */
public class PhoneUtil {

	/** 取不到手机串号时使用的默认会话串 */
	public static final String DEFAULT_SESSION_ID = "00000000000000";

	/**
	 * 手机串号（IMEI/MEID）；没有权限或取不到时用 ANDROID_ID，都没有时返回 ""
	 */
	public static String getEsn(Context context) {
		String esn = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A null TelephonyManager also lands in the catch, as a NullPointerException, which
			// leaves esn null for the fallback.
			esn = tm.getDeviceId();
		} catch (Exception e) {
			// 无读取手机状态权限
		}
		// An empty device id counts as missing too, so it also falls through to ANDROID_ID.
		if (esn == null || esn.length() == 0) {
			esn = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
		}
		// ANDROID_ID can itself be null, so the result is normalised to "" and callers never
		// receive null.
		return esn == null ? "" : esn;
	}

	/**
	 * SIM 卡 IMSI；没有权限或没有 SIM 卡时返回 ""
	 */
	public static String getImsi(Context context) {
		String imsi = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
		} catch (Exception e) {
			// 无读取手机状态权限
		}
		// No SIM or no permission leaves imsi null, and it is mapped to "" in the same way.
		return imsi == null ? "" : imsi;
	}

	private static DisplayMetrics getMetrics(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		// Each call fills a fresh DisplayMetrics from the default display, so width and height
		// come from separate lookups.
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/** 屏幕宽度（像素） */
	public static int getWindowsWidth(Context context) {
		return getMetrics(context).widthPixels;
	}

	/** 屏幕高度（像素） */
	public static int getWindowsHeight(Context context) {
		return getMetrics(context).heightPixels;
	}
}
