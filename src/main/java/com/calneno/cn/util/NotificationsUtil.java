/*
 * Builds two CustomAlertDialog prompts with fixed messages. One is an exit confirmation whose
 * positive button closes the dialog and finishes activities; the other is a notice with its cancel
 * button hidden.
 */
package com.calneno.cn.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.calneno.cn.view.CustomAlertDialog;

/**
 * 通用提示框
 */
public class NotificationsUtil {

	/**
	 * 退出提示：确定后关闭所有界面
	 */
	public static void showExit(final Context context) {
		final CustomAlertDialog dialog = new CustomAlertDialog(context, "确定要退出程序吗？");
		dialog.setOnPositiveClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first and ActivityStackManager.finish runs next. The
				// given context is then cast to Activity and finished, so callers must pass an
				// Activity or the cast throws ClassCastException.
				dialog.getDialog().dismiss();
				ActivityStackManager.finish();
				((Activity) context).finish();
			}
		});
	}

	/**
	 * 没有就诊记录时的提示：请先预约挂号
	 */
	public static void showGuaHaoDialog(Context context) {
		CustomAlertDialog dialog = new CustomAlertDialog(context, "您暂无就诊记录，请先预约挂号。");
		dialog.hiddenCancel();
	}
}
