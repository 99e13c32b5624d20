/*
 * Builds a multi-select dialog whose checkboxes come from a web service. createView inflates the
 * layout, wires both buttons and starts loadData, whose WSTask result arrives in loadListener.
 * Each returned row becomes a CheckBox in a two-column grid inside zz_wraper, labelled with its
 * CMC value and tagged with the row map. checkBoxListener keeps checkedValues as a comma-joined
 * label list, and okListener sends it under CZZ once it is non-empty.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.PhoneUtil;
import com.calneno.cn.webservice.WSTask;

import java.util.ArrayList;
import java.util.HashMap;

public class HealthDiaryZZDialogView extends AbsView {
	private RelativeLayout layout;
	private CustomViewDialog dialog;
	/**
	 * Holds the selected labels as ",a,b" with a leading comma while editing; okListener strips
	 * that comma before sending.
	 */
	private String checkedValues = "";
	/**
	 * Read in createView before loading starts, used to offset the second column.
	 */
	private int width;

	public HealthDiaryZZDialogView(Activity context, int requestCode,
			OnCompleteListener listener) {
		super(context, requestCode, listener);
	}

	@Override
	public View createView() {
		View view = mContext.getLayoutInflater().inflate(R.layout.health_add_zz,
				null);
		dialog = new CustomViewDialog(mContext, view);
		
		width = PhoneUtil.getWindowsWidth(mContext);
		
		layout = (RelativeLayout) view.findViewById(R.id.zz_wraper);
		
		Button btnOk = (Button)view.findViewById(R.id.save);
		btnOk.setOnClickListener(okListener);
		
		Button btnCancle = (Button)view.findViewById(R.id.cancle);
		btnCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.close();
			}
		});

		loadData();
		return null;
	}

	private void loadData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PAR.3", "TBZDBZZZ");
		new WSTask(mContext, loadListener, "KK20058|loadHealthSelection", params,
				1, true).execute();
	}

	View.OnClickListener okListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (checkedValues.length() == 0) {
				Toast.makeText(mContext, mContext.getString(R.string.input_zz),
						Toast.LENGTH_LONG).show();
			} else {
				// Turns ",a,b" into "a,b" before it is sent.
				if (checkedValues.startsWith(",")) {
					checkedValues = checkedValues.substring(1);
				}

				listener.onComplete(REQUEST_CODE, "CZZ",
						checkedValues);

				dialog.close();
			}
		}
	};

	WSTask.TaskListener loadListener = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			if (result != null) {
				XMLObjectList list = (XMLObjectList) result;
				ArrayList<HashMap<String, String>> content = list.getContent();
				// Starts at -40 so the first row, after adding dist, sits at dist - 40, e.g. 25
				// with dist 65.
				int marginTop = -40;

				int dist = 65;
				// Row spacing grows with screen height: 65, 100 above 1280, 150 above 1920; the
				// second check overrides the first.
				if (PhoneUtil.getWindowsHeight(mContext) > 1280) {
					dist = 100;
				}
				if (PhoneUtil.getWindowsHeight(mContext) > 1920) {
					dist = 150;
				}
				// Offset of the right column, e.g. 530 for a width of 1080.
				int marginLeft = width / 2 - 10;
				for (int i = 0; i < content.size(); i++) {
					HashMap<String, String> map = content.get(i);
					// Rows whose CBM is "99" get no checkbox and change no margin.
					if ("99".equals(map.get("CBM"))) {
						continue;
					}

					int tempMarginLeft = 0;
					// An even index opens a new row and goes in the right column; the following
					// odd index reuses that row's top at left 0.
					if (i % 2 == 0) {
						marginTop += dist;
						tempMarginLeft = marginLeft;
					}

					CheckBox checkBox = new CheckBox(mContext);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(tempMarginLeft, marginTop, 0, 0);
					checkBox.setLayoutParams(params);

					String value = map.get("CMC");
					checkBox.setText(value);
					checkBox.setTag(map);
					checkBox.setOnClickListener(checkBoxListener);

					layout.addView(checkBox);
				}
			} else {
				Toast.makeText(mContext, mContext.getString(R.string.e_load),
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			Toast.makeText(mContext, mContext.getString(R.string.e_load),
					Toast.LENGTH_LONG).show();
		}
	};
	View.OnClickListener checkBoxListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CheckBox box = (CheckBox) v;
			boolean isChecked = box.isChecked();
			String value = box.getText().toString();
			// A label is appended only when it isn't already one of the labels in checkedValues.
			// Unchecking removes ",label".
			if (isChecked && (checkedValues + ",").indexOf("," + value + ",") == -1) {
				checkedValues += "," + value;
			} else if (!isChecked) {
				// Trace for unchecking a in ",a,b": ",a,b," becomes ",b," and dropping the
				// trailing comma gives ",b".
				checkedValues = (checkedValues + ",").replace("," + value + ",",
						",");
				checkedValues = checkedValues.substring(0, checkedValues.length() - 1);
			}
		}
	};

	/**
	 * Left empty because all setup happens in createView.
	 */
	@Override
	public void initData() {
	}
}
