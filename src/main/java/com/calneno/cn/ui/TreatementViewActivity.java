/*
 * Shows one treatment record through a single AbsTreatment view chosen from Intent extras. A
 * non-empty "Type" picks the view by record kind ("0" summary, "1" prescription, "2" report) and
 * builds it from record keys such as CSJID, DJZ, CCFH and CSQDH. Otherwise "activity_type" picks
 * among other constructor forms that take hospital and treatment values. The chosen view builds
 * the content view, then either displays a serialized "record" extra directly or loads its own
 * data.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.view.AbsTreatment;
import com.calneno.cn.view.TreatementSummaryView;
import com.calneno.cn.view.TreatmentPrescripionView;
import com.calneno.cn.view.TreatmentReportView;

import java.io.Serializable;

public class TreatementViewActivity extends Activity {
	Activity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		Intent intent = getIntent();

		String activityType = intent.getStringExtra("activity_type");

		String hospitalName = intent.getStringExtra("hospitalName");
		String hospitalID = intent.getStringExtra("hospitalID");
		String treatmentID = intent.getStringExtra("treatmentID");
		String treatmentTime = intent.getStringExtra("treatmentTime");

		//显示那个tab页
		String Type = intent.getStringExtra("Type");

		// 病历摘要ID
		String CSJID = intent.getStringExtra("CSJID");
		// 接诊时间
		String DJZ = intent.getStringExtra("DJZ");

		//处方唯一编码
		String CCFH = intent.getStringExtra("CCFH");
		//报告单唯一编码
		String CSQDH = intent.getStringExtra("CSQDH");
		//报告单业务类别
		String BGTYPE = intent.getStringExtra("BGTYPE");

		String CYSMC = intent.getStringExtra("CYSMC");
		String ZYH = intent.getStringExtra("ZYH");
		String GDZT = intent.getStringExtra("GDZT");
		String GDSJ = intent.getStringExtra("GDSJ");
		intent.getSerializableExtra("records");
		String PART = intent.getStringExtra("PART");

		// The "Type" branch takes priority, and activity_type is read only when Type is null or
		// empty.
		if (!StringUtils.isNull(Type) && !"".equals(Type)) {
			if ("0".equals(Type)) {
				content = new TreatementSummaryView(mContext, Type, CSJID, DJZ);
			} else if ("1".equals(Type)) {
				content = new TreatmentPrescripionView(mContext, Type, CSJID, DJZ, CCFH);
			} else if ("2".equals(Type)) {
				// A report without ZYH uses the shorter constructor. When ZYH is present, GDZT and
				// GDSJ are passed along with it.
				if (StringUtils.isNull(ZYH)) {
					content = new TreatmentReportView(mContext, Type, DJZ,
							BGTYPE, CSJID, CSQDH, CYSMC, PART);
				} else {
					content = new TreatmentReportView(mContext, Type, DJZ,
							BGTYPE, CSJID, CSQDH, CYSMC, ZYH, GDZT, GDSJ, PART);
				}
			} else {
				finish();
			}

		} else {
			// For "0", no view is assigned, so content stays null and the check below finishes the
			// activity.
			if (activityType.equals("0")) {

			} else if (activityType.equals("1")) {
				content = new TreatementSummaryView(mContext, false,
						hospitalName, hospitalID, treatmentID, treatmentTime);
			} else if (activityType.equals("2")) {
				// When Settings holds a hospital URL, the summary is built from the treatment id
				// and time with type "0". Otherwise it uses the hospital name and id form.
				if (!StringUtils.isNull(Settings.getHospitalURL(mContext))) {
					content = new TreatementSummaryView(mContext, "0",
							treatmentID, treatmentTime);
				} else {
					content = new TreatementSummaryView(mContext, false,
							hospitalName, hospitalID, treatmentID,
							treatmentTime);
				}

			} else if (activityType.equals("3")) {
				content = new TreatmentPrescripionView(mContext, hospitalID,
						treatmentID, treatmentTime, CCFH, false);
			} else if (activityType.equals("4")) {
				content = new TreatmentReportView(mContext, false);
			} else {
				finish();
			}

		}

		// finish() does not end onCreate, so return here when no view was chosen.
		if (content == null) {
			finish();
			return;
		}
		contentView = content.createView();
		setContentView(contentView);
		// A "record" extra is shown as-is with the tag "2" and no query. Without one, the view
		// fetches its own data.
		Serializable record = intent.getSerializableExtra("record");
		if (record == null) {
			content.loadData();
		} else {
			content.show(record, "2");
		}
	}

	AbsTreatment content;
	View contentView;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d("ddd", "TreatementViewActivity is destroy");
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

}
