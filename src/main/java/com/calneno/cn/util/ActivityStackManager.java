package com.calneno.cn.util;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 记录打开的界面，用于回到首页或退出程序
 */
public class ActivityStackManager {

	/** 首页，按类名判断，不引用该类 */
	private static final String MAIN_ACTIVITY = "com.calneno.cn.ui.MainActivity";

	private static final ArrayList<Activity> sActivities = new ArrayList<Activity>();

	public static void add(Activity activity) {
		sActivities.add(activity);
	}

	public static void remove(Activity activity) {
		sActivities.remove(activity);
	}

	/**
	 * 关闭除首页（MainActivity）外的所有界面
	 */
	public static void clearSubActivityToMain() {
		for (Activity activity : new ArrayList<Activity>(sActivities)) {
			if (!MAIN_ACTIVITY.equals(activity.getClass().getName())) {
				activity.finish();
				sActivities.remove(activity);
			}
		}
	}

	/**
	 * 关闭所有界面，退出程序
	 */
	public static void finish() {
		for (Activity activity : new ArrayList<Activity>(sActivities)) {
			activity.finish();
		}
		sActivities.clear();
	}
}
