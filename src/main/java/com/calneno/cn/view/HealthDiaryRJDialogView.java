/*
 * Diary entry dialog. createView inflates the layout and wraps it in a CustomViewDialog, and
 * initData then prefills the text field and wires the buttons. Cancel only closes the dialog; save
 * either warns about empty text or reports the trimmed text under the key "CRJNR" and closes.
 * mContext, listener and REQUEST_CODE are inherited from AbsView.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.util.StringUtils;

/**
 * 日记输入框。填写的内容以 "CRJNR" 返回（与 KK20058|Query 读出的日记字段同名）。
 */
public class HealthDiaryRJDialogView extends AbsView {

	private View view;
	private CustomViewDialog dialog;
	private EditText mValue;
	private String diary;

	/**
	 * diary 为打开对话框时预先填入的日记内容。
	 */
	public HealthDiaryRJDialogView(Activity context, int requestCode,
			OnCompleteListener listener, String diary) {
		super(context, requestCode, listener);
		this.diary = diary;
	}

	@Override
	public View createView() {
		view = mContext.getLayoutInflater().inflate(R.layout.health_add_rj,
				null);
		dialog = new CustomViewDialog(mContext, view);
		// initData must run after view and dialog are assigned, because it looks up its children
		// in view and its click handlers close dialog.
		initData();
		return null;
	}

	@Override
	public void initData() {
		Button btnSave = (Button) view.findViewById(R.id.save);
		Button btnCacle = (Button) view.findViewById(R.id.cancle);
		btnCacle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.close();
			}
		});

		mValue = (EditText) view.findViewById(R.id.rj_value);
		// A null diary leaves the field at its layout default.
		if (diary != null) {
			mValue.setText(diary);
			// Puts the cursor after the prefilled text, so typing continues at the end.
			mValue.setSelection(diary.length());
		}
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String value = mValue.getText().toString().trim();
				// 内容为空时提示，对话框保持打开
				if (StringUtils.isNull(value)) {
					Toast.makeText(mContext, mContext.getString(R.string.scr_input_rj),
							Toast.LENGTH_LONG).show();
				} else {
					// The listener is called before the dialog closes, and it receives the trimmed
					// value.
					listener.onComplete(REQUEST_CODE, "CRJNR", value);
					dialog.close();
				}
			}
		});
	}

}
