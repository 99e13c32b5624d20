/*
 * A custom Dialog that shows an icon, an optional title, an optional description and one to three
 * buttons. The first constructor stores these values, and onCreate builds the layout from them.
 * Click listeners are stored through the three setters and read only when a button is clicked.
 * Each click passes this dialog and the matching DialogInterface button constant. The dialog does
 * not dismiss itself on a click, so a listener that wants it closed has to do so.
 */
package com.calneno.cn.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneno.cn.R;

/**
 * 对话框类
 */
public class MyDialog extends Dialog implements DialogInterface {

	private String mDialogTitleTemp;// 标题
	
	private int mBtnCount;// 按钮数量
	
	private String mDdialogDesTemp;// 描述信息
	
	private int mIcon;
	
	private Context context;
	
	private String[] btnStrings;// 按钮显示信息

	private LinearLayout rbtn;
	
	private LinearLayout dialogLayout;
	
	private Button dialogConfirmBtn;
	
	private Button dialogCancelBtn;
	
	private Button dialogConfirmBtn1;
	
	private TextView dialogTitle;
	
	private TextView dialogDes;
	
	private ImageView dialogIcon;

	// 监听
	private android.content.DialogInterface.OnClickListener positiveButtonClickListener;
	private android.content.DialogInterface.OnClickListener negativeButtonClickListener;
	private android.content.DialogInterface.OnClickListener neutralButtonClickListener;

	/**
	 * The length of _btnStrings sets how many buttons appear, so the array must be non-null. For
	 * three buttons it must hold at least three strings. The content view is set here so that
	 * findViewById in onCreate can find the layout's views.
	 */
	public MyDialog(Context context, int dialogStyle, String dialogTitleStr,
			String dialogDes, String[] _btnStrings, boolean enableBar) {
		super(context, R.style.dialog);
		this.context = context;
		mIcon = dialogStyle;
		mDialogTitleTemp = dialogTitleStr;
		mDdialogDesTemp = dialogDes;
		mBtnCount = _btnStrings.length;
		btnStrings = _btnStrings;
		setContentView(R.layout.dialog);

		this.setCancelable(true); // 设置提示框可取消
	}

	/**
	 * Uses the default dialog theme and leaves the title, description, icon and button count at
	 * their defaults (null and 0).
	 */
	public MyDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		final MyDialog dialog = this;// 自定义对话框

		dialogIcon = (ImageView) findViewById(R.id.dialog_icon);
		
		// Styles 0 and 1 both set the same alert drawable after clearing the old background. Any
		// other value keeps the layout's own icon.
		if (mIcon == 0) {
			dialogIcon.setBackgroundDrawable(null);
			dialogIcon.setBackgroundResource(R.drawable.alert_dialog_icon);
		} else if (mIcon == 1) {
			dialogIcon.setBackgroundDrawable(null);
			dialogIcon.setBackgroundResource(R.drawable.alert_dialog_icon);
		}

		dialogLayout = (LinearLayout) findViewById(R.id.dialog_d1);

		rbtn = (LinearLayout) findViewById(R.id.dialog_lbtn);
		rbtn.setVisibility(View.VISIBLE);
		dialogLayout.setVisibility(View.VISIBLE);
		dialogTitle = (TextView) findViewById(R.id.dialog_title);

		// A null or empty title hides the title view, and the same rule applies to the description
		// below.
		if (mDialogTitleTemp != null && !"".equals(mDialogTitleTemp)) {
			dialogTitle.setText(mDialogTitleTemp);
		} else {
			dialogTitle.setVisibility(View.GONE);
		}

		dialogDes = (TextView) findViewById(R.id.dialog_des);

		if (mDdialogDesTemp != null && !"".equals(mDdialogDesTemp)) {
			dialogDes.setVisibility(View.VISIBLE);
			dialogDes.setText(mDdialogDesTemp);
		} else {
			dialogDes.setVisibility(View.GONE);
		}

		// With three buttons, they map in order to positive, neutral and negative, and their texts
		// are taken from btnStrings indices 0, 1 and 2.
		if (mBtnCount == 3) {
			dialogConfirmBtn = (Button) findViewById(R.id.dialog_confirm_btn);
			dialogConfirmBtn1 = (Button) findViewById(R.id.dialog_confirm_btn_1);
			dialogCancelBtn = (Button) findViewById(R.id.dialog_cancel_btn);

			dialogConfirmBtn.setVisibility(View.VISIBLE);
			dialogConfirmBtn.setText(btnStrings[0]);

			dialogConfirmBtn1.setVisibility(View.VISIBLE);
			dialogConfirmBtn1.setText(btnStrings[1]);

			dialogCancelBtn.setVisibility(View.VISIBLE);
			dialogCancelBtn.setText(btnStrings[2]);

			dialogConfirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					positiveButtonClickListener.onClick(dialog,BUTTON_POSITIVE);
					
				}
			});

			dialogConfirmBtn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					neutralButtonClickListener.onClick(dialog, BUTTON_NEUTRAL);

				}
			});

			dialogCancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					negativeButtonClickListener.onClick(dialog,
							BUTTON_NEGATIVE);
				}
			});
		} else if (mBtnCount == 2) {
			// With two buttons, confirm maps to positive and cancel maps to negative. Their texts
			// are not set, so they keep the layout's text.
			dialogConfirmBtn = (Button) findViewById(R.id.dialog_confirm_btn);
			dialogCancelBtn = (Button) findViewById(R.id.dialog_cancel_btn);
			dialogConfirmBtn.setVisibility(View.VISIBLE);
			dialogCancelBtn.setVisibility(View.VISIBLE);
			dialogConfirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					positiveButtonClickListener.onClick(dialog,
							BUTTON_POSITIVE);

				}
			});

			dialogCancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					negativeButtonClickListener.onClick(dialog,
							BUTTON_NEGATIVE);
				}
			});
		}else if(mBtnCount == 1){
			// With one button, the second confirm button is used, and it reports BUTTON_NEUTRAL
			// through the neutral listener. A count other than 1, 2 or 3 wires no buttons.
			dialogConfirmBtn1=(Button) findViewById(R.id.dialog_confirm_btn_1);
			dialogConfirmBtn1.setVisibility(View.VISIBLE);
			dialogConfirmBtn1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					neutralButtonClickListener.onClick(dialog, BUTTON_NEUTRAL);
				}
			});
		}
	}

	// 定义onPostiveClick
	public void setPositiveButton(
			DialogInterface.OnClickListener listener) {
		// Because the listener is read when the button is clicked, it may be set after show, as
		// long as that happens before the matching button is pressed.
		positiveButtonClickListener = listener;
	}

	// 定义onNegativeClick
	public void setNegativeButton(
			DialogInterface.OnClickListener listener) {
		negativeButtonClickListener = listener;
	}

	// 定义onNeutralClick
	public void setNeutralButton(DialogInterface.OnClickListener listener) {
		neutralButtonClickListener = listener;
	}
}
