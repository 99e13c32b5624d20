/*
 * Shows a single-value input dialog: createView inflates the layout, wraps it in CustomViewDialog
 * and calls initData to wire the buttons. Save reports the text under NTW and closes only when
 * StringUtils.isFloat accepts it; otherwise a toast appears and the dialog stays open for
 * correction.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.util.StringUtils;

public class HealthDiaryTWDialogView extends AbsView {

	private View view;
	private CustomViewDialog dialog;
	private EditText mValue;

	public HealthDiaryTWDialogView(Activity context, int requestCode,
			OnCompleteListener listener) {
		super(context, requestCode, listener);
	}

	@Override
	public View createView() {
		view = mContext.getLayoutInflater().inflate(R.layout.health_add_tw,
				null);
		dialog = new CustomViewDialog(mContext, view);
		// initData reads the view field set just above, so it must run after the inflation.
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

		mValue = (EditText) view.findViewById(R.id.tw_value);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String value = mValue.getText().toString();
				if (StringUtils.isFloat(value)) {
					listener.onComplete(REQUEST_CODE, "NTW",
							String.valueOf(value));
					dialog.close();
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.e_input),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

}
