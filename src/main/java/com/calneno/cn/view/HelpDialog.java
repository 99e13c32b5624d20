/*
 * Two static helpers that show dialogs. showHelpDialog shows an AlertDialog, then sizes its window
 * to 80% of the screen width, adds the inflated content view and fills its text from HTML.
 * showCallDialog builds a full-width Dialog anchored at the bottom whose two buttons each start a
 * call action using the button's own text as the number.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.util.PhoneUtil;
import com.calneno.cn.webservice.Tools;

public class HelpDialog {

	/**
	 * 获取帮助弹出框
	 */
	public static void showHelpDialog(Context context, String content) {
		// Wraps the caller's context so the dialog takes the custom_dialog theme.
		Context c = new ContextThemeWrapper(context, R.style.custom_dialog);
		final AlertDialog dialog = new AlertDialog.Builder(c).create();
		dialog.setTitle("");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		// Size and content are applied to the window after show, and the views looked up below
		// exist only once addContentView has run.
		dialog.show();

		Window window = dialog.getWindow();
		// 设置窗口的内容页面,activity_add_idcard.xml文件中定义view内容
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		// The context must be an Activity, since it is cast here to reach the window manager.
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高

		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// E.g. a 1080-pixel-wide display gives a width of 864.
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为全屏的0.8

		window.setAttributes(p);

		View view = View.inflate(context, R.layout.activity_add_idcard, null);
		window.addContentView(view, new WindowManager.LayoutParams(p.width, p.height));
		window.setGravity(Gravity.CENTER);

		TextView notic = (TextView) window.findViewById(R.id.dialog_content);
		// Null or empty content leaves the text blank; anything else is rendered as HTML.
		if (!Tools.isEmpty(content)) {
			notic.setText(Html.fromHtml(content));
		} else {
			notic.setText("");
		}
		// The view button_ok is held as cancel and closes the dialog, while button_cancel is
		// hidden.
		Button cancel = (Button) window.findViewById(R.id.button_ok);
		Button ok = (Button) window.findViewById(R.id.button_cancel);

		ok.setVisibility(View.GONE);

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 取消按钮事件
				dialog.dismiss();
			}
		});
	}
	
	
	public static void showCallDialog(final Context context){
		final Dialog seletorDialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		seletorDialog.setCanceledOnTouchOutside(true);
		seletorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		seletorDialog.setContentView(R.layout.dialog_phone_selector);
		// Each number button dismisses the dialog first, then starts the call action with its own
		// text after "tel:".
		seletorDialog.findViewById(R.id.first_number).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						seletorDialog.dismiss();
						Intent intent = new Intent ();
						intent.setAction("android.intent.action.CALL");
						intent.setData(Uri.parse("tel:" + ( (Button)v).getText().toString()));
						context.startActivity(intent);
					}
				});
		
		seletorDialog.findViewById(R.id.second_number).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						seletorDialog.dismiss();
						Intent intent = new Intent ();
						intent.setAction("android.intent.action.CALL");
						intent.setData(Uri.parse("tel:" + ( (Button)v).getText().toString()));
						context.startActivity(intent);
					}
				});
		
		Window window = seletorDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		// The dialog spans the full window width reported by PhoneUtil and sits at the bottom.
		int width = PhoneUtil.getWindowsWidth(context);
		lp.width = width;
		window.setAttributes(lp);
		
		seletorDialog.show();
		
	}
	

}
