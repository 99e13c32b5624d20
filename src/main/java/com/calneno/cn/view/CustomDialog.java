/*
 * Dialog with a fixed layout holding an icon, a title, a content area and up to three buttons (OK,
 * option and cancel); each button is made visible only when its text is set. Listeners passed to
 * the button listener setters are wrapped so the dialog cancels itself after the caller's listener
 * runs. The one-argument constructor looks up these views; the style-and-layout constructor only
 * sets the content layout and leaves the view fields null.
 */
package com.calneno.cn.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneno.cn.R;

public class CustomDialog extends Dialog {

	private Button btnOk;
	private Button btnCancel;
	private TextView title;
	private LinearLayout content;
	private ImageView titleIcon;
	private Button btnElse;
	private TextView dialog_content;
	/**
	 * dialog基类，包括确认按钮、取消按钮和其他按钮
	 *
	 * @param context
	 */
	public CustomDialog(Context context) {
		super(context, R.style.custom_dialog);
		// The no-title feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customdialog);

	
		btnOk = (Button) findViewById(R.id.button_ok);
		btnCancel = (Button) findViewById(R.id.button_cancel);
		btnElse = (Button) findViewById(R.id.button_else);
		titleIcon = (ImageView) findViewById(R.id.alert_dialog_icon);
		title = (TextView) findViewById(R.id.titlecontent);
		content = (LinearLayout) findViewById(R.id.content);
		dialog_content = (TextView) findViewById(R.id.dialog_content);

	}

	/**
	 * 构造函数
	 *
	 * @param context

	 * @param style

	 * @param content

	 */
	public CustomDialog(Context context, int style, int content) {
		super(context, style);

		setContentView(content);

	}

	/**
	 * 设置标题
	 *
	 * @param titleText
	 */
	public void setTitle(String titleText){
		title.setText(titleText);
	}

	/**
	 * 设置ICON
	 *
	 * @param resid
	 */
	public void setIcon(int resid) {
		// A positive id sets the image, 0 hides the icon, and a negative id leaves it unchanged;
		// nothing happens when no icon view was found.
		if (titleIcon != null) {
			if (resid > 0) {
				titleIcon.setImageResource(resid);
			} else if (resid == 0) {

				titleIcon.setVisibility(View.GONE);
			}
		}

	}

	public void setContentText(String contentStr) {
		if (dialog_content != null) {
			dialog_content.setText(contentStr);
			// The text color is forced to black on every call.
			dialog_content.setTextColor(getContext().getResources().getColor(R.color.black));
		}

	}

	/**
	 * 设置屏幕中布局
	 *
	 * @param view
	 */
	public void setContentView(View view) {
		if (content != null) {
			content.removeAllViews();
			content.addView(view, content.getLayoutParams());
		}

	}

	/**
	 * 确认按钮
	 *
	 * @param btnText
	 */
	public void setOKButton(String btnText) {
		// The button is shown only once its text is set here.
		btnOk.setVisibility(View.VISIBLE);
		btnOk.setText(btnText);

	}

	public void setOptionButton(String btnText) {
		btnElse.setVisibility(View.VISIBLE);
		btnElse.setText(btnText);
	}

	public void setCancelButton(String btnText) {
		btnCancel.setVisibility(View.VISIBLE);
		btnCancel.setText(btnText);
	}

	public void setOKButtonListener(View.OnClickListener onClickListener) {
		btnOk.setOnClickListener(cancelOnClick(onClickListener));
	}

	public void setOptionListener(View.OnClickListener onClickListener) {
		btnElse.setOnClickListener(cancelOnClick(onClickListener));
	}

	public void setCancelListener(View.OnClickListener onClickListener) {
		btnCancel.setOnClickListener(cancelOnClick(onClickListener));
	}

	/**
	 * Runs the caller's listener, if any, and then cancel(), so setCancelListener(null) still
	 * gives a button that closes the dialog.
	 */
	private View.OnClickListener cancelOnClick(final View.OnClickListener onClickListener) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					onClickListener.onClick(v);
				}
				cancel();
			}
		};
	}

}
