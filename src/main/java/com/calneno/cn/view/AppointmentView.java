/*
 * Builds the registration form with area, hospital and department rows, all handled by one click
 * listener. The area row opens SelectProvinceActivity for a result, and setAreaCaption writes an
 * area name into the area row. The hospital and department rows pick from fixed lists in dialogs
 * and write the choice into their TextViews.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.ui.SelectProvinceActivity;

public class AppointmentView extends AbsTreatment {

	private Context mContext;
	private LayoutInflater mInflater;
	private LinearLayout areaView, hospitalView, hos_departmentView;
	private TextView mTvHospital, mTvdepart, textArea;

	/**
	 * Context must be an Activity, since the area row casts it to start an activity for a result.
	 */
	public AppointmentView(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public View createView() {

		LinearLayout view = (LinearLayout) mInflater.inflate(
				R.layout.patient_registration, null);

		areaView = (LinearLayout) view.findViewById(R.id.itemArea);
		hospitalView = (LinearLayout) view.findViewById(R.id.itemHospital);
		mTvHospital = (TextView) hospitalView.findViewById(R.id.textHospital);
		hos_departmentView = (LinearLayout) view.findViewById(R.id.itemDept);
		mTvdepart = (TextView) hos_departmentView.findViewById(R.id.textDept);

		textArea = (TextView) view.findViewById(R.id.textArea);
		areaView.setOnClickListener(registerClickListener);
		hospitalView.setOnClickListener(registerClickListener);
		hos_departmentView.setOnClickListener(registerClickListener);
		initData();
		return view;
	}

	private void initData() {

	}

	View.OnClickListener registerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.itemArea:
				// Request code 0 identifies this request when the result returns to the activity.
				Intent intent = new Intent();
				intent.setClass(mContext, SelectProvinceActivity.class);
				((Activity) mContext).startActivityForResult(intent, 0);
				break;
			case R.id.itemHospital:
				final String[] items = { "华西医院", "都江堰市人民医院", "双流医院",
						"武侯人民医院" };
				new AlertDialog.Builder(mContext).setTitle("选择医院")
						.setSingleChoiceItems(items, 1, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int item) {

								String hospital = items[item];
								mTvHospital.setText(hospital);
								dialog.cancel();
							}
						}).show();

				break;
			case R.id.itemDept:
				final String[] DeptItems = { "急诊科", "口腔科", "骨科",
						"妇科", "儿科", "内分泌科", "外科" };
				new AlertDialog.Builder(mContext).setTitle("选择医院")

				.setSingleChoiceItems(DeptItems, 1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// The chosen index maps straight into DeptItems; for example, item 2 puts
						// the third entry into mTvdepart.
						String dept = DeptItems[item];
						mTvdepart.setText(dept);
						dialog.cancel();
					}
				}).show();
				break;

			default:
				break;
			}

		}

	};

	/**
	 * Only CMC is shown, and CBM is not stored. Call this after createView, which assigns
	 * textArea.
	 */
	public void setAreaCaption(String CBM, String CMC) {
		textArea.setText(CMC);
	}

	@Override
	public void show(Object xmlObject, String from) {

	}

	@Override
	public void loadData() {

	}



}
