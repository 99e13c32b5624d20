/*
 * Shows a dialog for entering two numeric readings and reports them to the inherited listener.
 * createView inflates the layout, hands it to a CustomViewDialog and wires the buttons through
 * initData. It returns null, so callers work through the dialog rather than the return value.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.util.StringUtils;

public class HealthDiaryBPDialogView extends AbsView{

	private CustomViewDialog dialog;
	private EditText mSSY;
	private EditText mSZY;
	
	private View view;
	
	public HealthDiaryBPDialogView(Activity context, int requestCode, OnCompleteListener moodListener) {
		super(context, requestCode, moodListener);
	}

	@Override
	public View createView() {
		view = mContext.getLayoutInflater().inflate(R.layout.health_add_bp, null);
		mSSY = (EditText) view.findViewById(R.id.ssy);
		mSZY = (EditText) view.findViewById(R.id.bs_down_value);
		dialog = new CustomViewDialog(mContext, view);
		// initData reads the view field, so it must follow the inflation above.
		initData();
		return null;
	}

	@Override
	public void initData() {
		Button btnSave = (Button)view.findViewById(R.id.save);
		Button btnCacle = (Button)view.findViewById(R.id.cancle);
		btnCacle.setTextColor(Color.WHITE);
		btnCacle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel closes the dialog without calling the listener.
				dialog.close();
			}
		});
		
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String ssy = mSSY.getText().toString();
				String szy = mSZY.getText().toString();
				
				// Both fields must pass StringUtils.isFloat. Inputs "120" and "80" are sent as
				// "120/80" under the key NXY with the inherited request code, and the dialog
				// closes. Otherwise a toast shows and the dialog stays open.
				if(StringUtils.isFloat(ssy) && StringUtils.isFloat(szy)){
					String value = ssy+"/"+szy;
					listener.onComplete(REQUEST_CODE, "NXY", String.valueOf(value));
					dialog.close();
				}else{
					Toast.makeText(mContext, mContext.getString(R.string.e_input), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
