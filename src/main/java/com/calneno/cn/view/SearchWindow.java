/*
 * Shows a dialog with one text field and passes the typed text back through the listener given to
 * the constructor. The OK handler rejects empty input with a toast; otherwise it reports the text
 * with the request code and closes the dialog. Cancel only closes it. createView must run before
 * either button can fire, because it creates the dialog and the field that okListener reads.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calneno.cn.R;

public class SearchWindow extends AbsView {

	private CustomViewDialog dialog;

	private EditText mEtContent;

	/**
	 * Holds the text read on the last OK click; it starts empty and is overwritten on each click.
	 */
	private String checkedValues = "";

	public SearchWindow(Activity context, int requestCode, OnCompleteListener listener) {
		super(context, requestCode, listener);
	}

	@Override
	public View createView() {
		View view = mContext.getLayoutInflater().inflate(R.layout.search_window, null);
		dialog = new CustomViewDialog(mContext, view);

		mEtContent = (EditText) view.findViewById(R.id.et_content);

		//finish
		Button btnOk = (Button) view.findViewById(R.id.save);
		btnOk.setOnClickListener(okListener);
		
		//cancle
		Button btnCancle = (Button) view.findViewById(R.id.cancle);
		btnCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.close();
			}
		});

		return null;
	}

	View.OnClickListener okListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			checkedValues = mEtContent.getText().toString();
			// Only a zero-length string is rejected; the text is not trimmed, so whitespace-only
			// input is passed on.
			if (checkedValues.length() == 0) {
				Toast.makeText(mContext, "输入内容不能为空", Toast.LENGTH_LONG).show();
			} else {
				listener.onComplete(REQUEST_CODE, "CZZ", checkedValues);
				dialog.close();

			}
		}
	};

	@Override
	public void initData() {
	}
}
