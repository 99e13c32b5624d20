/*
 * Shows a themed AlertDialog holding a caller-supplied view, sized to most of the screen. The
 * dialog appears as soon as the constructor runs, and getDialog returns it so callers can dismiss
 * it.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calneno.cn.R;

/**
 * 自定义提示框
 */
public class PopCustomAlertDialog {

    private Context context;
    private AlertDialog dialog;

    public PopCustomAlertDialog(Context context, View view) {
        // context wrapping
        this.context = context;
        Context wrapping = new ContextThemeWrapper(context,
                R.style.custom_dialog);
        dialog = new AlertDialog.Builder(wrapping).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle("");
        dialog.show();
        // 设置窗口大小
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The context must be an Activity, because this cast throws otherwise. The window is sized
        // after show(): on a 1080x1920 display the height becomes 1536 and the width 972.
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        layoutParams.height = (int) (display.getHeight() * 0.80);// 高度设置为屏幕的0.8
        layoutParams.width = (int) (display.getWidth() * 0.90); // 宽度设置为屏幕的0.9
        window.setAttributes(layoutParams);
        window.setContentView(view);


    }

    public AlertDialog getDialog() {
        return dialog;
    }



}
