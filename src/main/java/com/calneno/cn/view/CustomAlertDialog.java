/*
 * Builds and immediately shows a themed alert whose window is 90% of the screen width, filled with
 * a custom layout that shows an HTML-formatted message. Both buttons dismiss the dialog by
 * default; callers can replace either button's handler or hide the cancel button.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.calneno.cn.R;

public class CustomAlertDialog {

	private AlertDialog dialog;
	final Button mBtnNegative;
	final Button mBtnPositive;
	private Context context;

	public CustomAlertDialog(Context context, String wrongMsg) {
		this.context = context;
		Context contextWrapper = new ContextThemeWrapper(context,R.style.custom_dialog);
		dialog = new AlertDialog.Builder(contextWrapper).create();
		dialog.setTitle("");
		dialog.show();
		Window window = dialog.getWindow();

		WindowManager.LayoutParams params = window.getAttributes();
		// context must be an Activity because of this cast; with a 1080-pixel-wide display the
		// dialog width becomes 972.
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay(); 
		params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = (int) (d.getWidth() * 0.9); 
		window.setAttributes(params);

		View v = LayoutInflater.from(context).inflate(R.layout.custom_alert_dialog, null);
		TextView tvContent = (TextView) v.findViewById(R.id.dialog_content);
		// The message goes through Html.fromHtml, so markup in wrongMsg is rendered.
		tvContent.setText(Html.fromHtml(wrongMsg));
		window.setContentView(v);
		// The buttons are looked up on the window after setContentView because they belong to the
		// custom layout.
		mBtnNegative = (Button) window.findViewById(R.id.button_cancel);
		mBtnPositive = (Button) window.findViewById(R.id.button_ok);
		mBtnPositive.setLongClickable(false);
		mBtnPositive.setLongClickable(false);

		mBtnNegative.setOnClickListener(onclick);
		mBtnPositive.setOnClickListener(onclick);

	}

	/**
	 * This replaces the default dismiss handler, so the given listener must dismiss the dialog
	 * itself if the button should close it.
	 */
	public void setOnNegativeBtnClick(View.OnClickListener clickListener) {
		mBtnNegative.setOnClickListener(clickListener);

	}

	public void setOnPositiveClickListener(View.OnClickListener clickListener) {
		mBtnPositive.setOnClickListener(clickListener);
	}

	public void hiddenCancel() {
		mBtnNegative.setVisibility(View.GONE);
	}

	public AlertDialog getDialog() {
		return dialog;
	}

	/**
	 * Default handler for both buttons until a setter replaces it.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (context != null) {
				dialog.dismiss();
			}
		}
	};

	

}
