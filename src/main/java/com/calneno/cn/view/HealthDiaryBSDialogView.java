/*
 * Shows a dialog for entering one numeric value and passes it to the listener under the key NXT.
 * createView inflates the layout, gives it to a CustomViewDialog and calls initData to wire the
 * buttons, then returns null.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.util.StringUtils;

public class HealthDiaryBSDialogView extends AbsView{

	private CustomViewDialog dialog;
	private EditText mValue;
	
	private View view;
	
	public HealthDiaryBSDialogView(Activity context, int requestCode, OnCompleteListener moodListener) {
		super(context, requestCode, moodListener);
	}

	@Override
	public View createView() {
		view = mContext.getLayoutInflater().inflate(R.layout.health_add_bs, null);
		dialog = new CustomViewDialog(mContext, view);
		initData();
		return null;
	}

	@Override
	public void initData() {
		
		Button btnSave = (Button)view.findViewById(R.id.save);
		Button btnCacle = (Button)view.findViewById(R.id.cancle);
		
		btnCacle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel closes the dialog without calling the listener.
				dialog.close();
			}
		});
		
		mValue = (EditText) view.findViewById(R.id.bs_value);
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String value = mValue.getText().toString();
				// Only input that StringUtils.isFloat accepts is sent, as typed, and then the
				// dialog closes. Anything else shows a toast and leaves the dialog open.
				if(StringUtils.isFloat(value)){
					listener.onComplete(REQUEST_CODE, "NXT", String.valueOf(value));
					dialog.close();
				}else{
					Toast.makeText(mContext, mContext.getString(R.string.e_input), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
