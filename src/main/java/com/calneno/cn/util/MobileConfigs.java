/*
 * Gathers device and app version details. The identity getters delegate to PhoneUtil, the model
 * comes from Build, and both version getters read this app's own PackageInfo, returning a fallback
 * text instead of throwing.
 */
package com.calneno.cn.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 终端与本程序的版本信息
 */
public class MobileConfigs {

	public static String getImei(Context context) {
		// Returns whatever PhoneUtil.getEsn gives, so the result can be the ANDROID_ID fallback or
		// "" rather than a real IMEI.
		return PhoneUtil.getEsn(context);
	}

	public static String getImsi(Context context) {
		return PhoneUtil.getImsi(context);
	}

	/** 手机型号 */
	public static String getModel() {
		return Build.MODEL;
	}

	private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
		// Flags 0 asks for no extra sections; only versionName and versionCode are read from the
		// result.
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	/** 本程序版本名，如 1.0 */
	public static String getVersionName(Context context) {
		try {
			return getPackageInfo(context).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 本程序版本号（文本），如 "1" */
	public static String getVersionCode(Context context) {
		try {
			return String.valueOf(getPackageInfo(context).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// On lookup failure this returns "0", which keeps the numeric form of the success
			// value.
			return "0";
		}
	}
}
