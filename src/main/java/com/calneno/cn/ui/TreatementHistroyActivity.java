/*
 * Shows the summary, prescription and report of one past treatment as three pages in a swipeable
 * Workspace. Each page has a tab. A tab tap or a swipe leads to initTab, which restyles the tabs
 * and starts a web-service query for that page. Each query's listener caches a non-empty result in
 * a field and hands it to the matching AbsTreatment view with the tag "histroy". A cached field
 * stops later queries. The Intent extras hospitalID, TreamentID, showTime and TreamentType are
 * read in onCreate before setupView, which uses them.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.model.XMLSummaryObject;
import com.calneno.cn.view.AbsTreatment;
import com.calneno.cn.view.TreatementSummaryView;
import com.calneno.cn.view.TreatmentPrescripionView;
import com.calneno.cn.view.TreatmentReportView;
import com.calneno.cn.view.Workspace;
import com.calneno.cn.webservice.WSTask;

import java.util.HashMap;

public class TreatementHistroyActivity extends Activity {
	Activity mContext;
	/**
	 * Passed as the mode to setCurrentScreenNow after a tab tap. The scroll listener skips scroll
	 * callbacks that carry this mode, because the tap handler has already run initTab.
	 */
	private static final int SCROLL_MODE_SELECTED = 1;
	private LinearLayout back;
	private TextView titleHead;

	/**
	 * These ids are also Workspace screen indexes, so they must match the order in which setupView
	 * adds the pages: summary 0, prescription 1, report 2.
	 */
	private static final int mSummaryTabId = 0;
	private static final int mPrescriptionTabId = 1;
	private static final int mReportTabId = 2;

	private TextView mPrescriptionText;
	private TextView mReportText;
	private RelativeLayout mSummaryLayout;
	private RelativeLayout mPrescriptionLayout;
	private RelativeLayout mReportLayout;

	private Workspace mWorkspace;

	private ImageView mSummaryFocus;
	private ImageView mPrescriptionFocus;
	private ImageView mReportFocus;
	private TextView mHSummaryText;
	private String hospitalID;
	private String TreamentID;

	private String showTime;
	private String TreamentType;
	/**
	 * Cached query results. A field stays null until its listener receives a non-empty result, so
	 * a load method only queries while its field is null.
	 */
	private XMLSummaryObject summaryContent;
	private XMLObjectList chuFangContent;
	private XMLObjectList reportRecordContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.treatment_view);

		mContext = this;

		// The extras must be read before setupView, because it passes them to the summary view and
		// the load methods later send them as query parameters.
		Intent intent = getIntent();
		hospitalID = intent.getStringExtra("hospitalID");
		TreamentID = intent.getStringExtra("TreamentID");
		showTime = intent.getStringExtra("showTime");
		TreamentType = intent.getStringExtra("TreamentType");
		setupView();
	}

	private void setupView() {
		titleHead = (TextView) findViewById(R.id.title);
		titleHead.setText("历史记录");
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});

		mSummaryFocus = (ImageView) findViewById(R.id.summary_focus);
		mPrescriptionFocus = (ImageView) findViewById(R.id.prescription_focus);
		mReportFocus = (ImageView) findViewById(R.id.report_focus);
		mHSummaryText = (TextView) findViewById(R.id.summary_tv);
		mPrescriptionText = (TextView) findViewById(R.id.prescription_tv);
		mReportText = (TextView) findViewById(R.id.report_tv);

		mSummaryLayout = (RelativeLayout) findViewById(R.id.summary_layout);
		mPrescriptionLayout = (RelativeLayout) findViewById(R.id.prescription_layout);
		mReportLayout = (RelativeLayout) findViewById(R.id.report_layout);

		mSummaryLayout.setOnClickListener(mTabClickListener);
		mPrescriptionLayout.setOnClickListener(mTabClickListener);
		mReportLayout.setOnClickListener(mTabClickListener);

		mWorkspace = (Workspace) findViewById(R.id.detail_workspace);
		// The summary view gets a fixed hospital name string and the treatment keys from the
		// Intent; the other two views get only the context and a flag.
		content1 = new TreatementSummaryView(mContext, true, "示范诊所", hospitalID, TreamentID, showTime);
		content2 = new TreatmentPrescripionView(mContext, true);
		content3 = new TreatmentReportView(mContext, true);

		// The order of the addView calls decides each page's screen index, which the tab ids and
		// the setCurrentScreenNow calls depend on.
		mWorkspace.addView(content1.createView());
		mWorkspace.addView(content2.createView());
		mWorkspace.addView(content3.createView());

		mWorkspace.setOnScrollListener(new Workspace.OnScrollListener() {

			@Override
			public void onScroll(float screenFraction, int mode) {

				// The fraction is rounded to the nearest page, so 1.4 selects the prescription
				// page (1) and 1.5 selects the report page (2).
				int index = Math.round(screenFraction);// 实现四舍五入的算法

				if (mode != SCROLL_MODE_SELECTED) {
					initTab(index);
					Log.d("bbb", "index:" + index);
				}
			}
		}, true);

		// performClick goes through mTabClickListener, which highlights the tab, starts its load
		// and moves the workspace. The type values are offset by one from the tab ids: "1" opens
		// tab 0, "2" tab 1, "3" tab 2.
		if (TreamentType.equals("1")){
			mSummaryLayout.performClick();
		}else if (TreamentType.equals("2")){
			mPrescriptionLayout.performClick();
		}else if (TreamentType.equals("3")){
			mReportLayout.performClick();
		}
	}

	/**
	 * Clears every tab first and then highlights only the chosen one. An index outside 0 to 2
	 * leaves every tab grey and loads nothing.
	 */
	private void initTab(int index) {
		Resources rs = getResources();
		initWiget(rs);
		switch (index) {
		case mSummaryTabId:
			mSummaryFocus.setVisibility(View.VISIBLE);
			mHSummaryText.setTextColor(rs.getColor(R.color.black));
			loadSummaryRecord();
			break;
		case mPrescriptionTabId:
			mPrescriptionFocus.setVisibility(View.VISIBLE);
			mPrescriptionText.setTextColor(rs.getColor(R.color.black));
			loadPrescriptionRecords();
			break;
		case mReportTabId:
			mReportFocus.setVisibility(View.VISIBLE);
			mReportText.setTextColor(rs.getColor(R.color.black));
			loadReportRecords();
			break;
		default:
			break;
		}

	}

	/**
	 * Returns all three tabs to the unselected look by hiding each focus marker and greying each
	 * label.
	 */
	private void initWiget(Resources rs) {
		mSummaryFocus.setVisibility(View.INVISIBLE);
		mPrescriptionFocus.setVisibility(View.INVISIBLE);
		mReportFocus.setVisibility(View.INVISIBLE);

		mHSummaryText.setTextColor(rs.getColor(R.color.text_common_grey));
		mPrescriptionText.setTextColor(rs.getColor(R.color.text_common_grey));
		mReportText.setTextColor(rs.getColor(R.color.text_common_grey));
	}

	/**
	 * Runs initTab before moving the workspace. The move passes SCROLL_MODE_SELECTED so the scroll
	 * listener does not handle the same selection again.
	 */
	View.OnClickListener mTabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.summary_layout:
				initTab(mSummaryTabId);
				mWorkspace.setCurrentScreenNow(0, SCROLL_MODE_SELECTED);
				break;
			case R.id.prescription_layout:
				initTab(mPrescriptionTabId);
				mWorkspace.setCurrentScreenNow(1, SCROLL_MODE_SELECTED);
				break;
			case R.id.report_layout:
				initTab(mReportTabId);
				mWorkspace.setCurrentScreenNow(2, SCROLL_MODE_SELECTED);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Assigned in setupView before any tab is selected. The task listeners call show on them, so
	 * they must already be set when a query returns.
	 */
	AbsTreatment content1;
	AbsTreatment content2;
	AbsTreatment content3;
	View contentView;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	};

	/**
	 * The result is cast to XMLSummaryObject. Only a non-empty summary is kept. An empty or null result
	 * shows a toast and leaves summaryContent null, so the next selection queries again.
	 */
	WSTask.TaskListener summaryRecordTask = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {

			XMLSummaryObject temp = (XMLSummaryObject) result;

			if (temp != null && temp.getSummary().size() > 0) {
				summaryContent = temp;
				content1.show(summaryContent, "histroy");
			} else {
				Toast.makeText(mContext, "无历史病例数据", Toast.LENGTH_LONG).show();
			}

		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			Log.d("bbb", action + "-error:");
		}
	};

	/**
	 * Keeps the result only when its content list is present and non-empty. Otherwise it shows a
	 * toast and leaves chuFangContent null, so the next visit to the tab queries again.
	 */
	WSTask.TaskListener chuFangRecordTask = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {

			XMLObjectList temp = (XMLObjectList) result;

			if (temp != null && temp.getContent() != null
					&& temp.getContent().size() > 0) {
				chuFangContent = temp;
				content2.show(chuFangContent, "histroy");
			} else {
				Toast.makeText(mContext, "无历史处方数据", Toast.LENGTH_LONG).show();
			}

		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			Log.d("bbb", action + "-error:");
		}
	};

	/**
	 * Follows the same rule as the prescription listener but caches into reportRecordContent and
	 * shows the result on the report page.
	 */
	WSTask.TaskListener reportRecordTask = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {

			XMLObjectList temp = (XMLObjectList) result;

			if (temp != null && temp.getContent() != null
					&& temp.getContent().size() > 0) {
				reportRecordContent = temp;
				content3.show(reportRecordContent, "histroy");
			} else {
				Toast.makeText(mContext, "无历史报告单数据", Toast.LENGTH_LONG).show();
			}

		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			Log.d("bbb", action + "-error:");
		}
	};

	/**
	 * Skips the request once a summary is cached. All three queries send the same hospital,
	 * treatment and time values; the summary asks for the summary record that
	 * TreatementSummaryView reads, the other two set PAR.10 to "2".
	 */
	private void loadSummaryRecord() {

		if (summaryContent == null) {
			HashMap<String, String> param_department = new HashMap<String, String>();
			param_department.put("CJGBM", hospitalID);
			param_department.put("CSJID", TreamentID);
			param_department.put("DJZ", showTime);

			// 查询摘要
			new WSTask(mContext, summaryRecordTask, "KK10006|QueryOneCaseDetails",
					param_department, 5).execute();
		}

	}

	private void loadPrescriptionRecords() {

		// The prescription and report queries send the same PAR.2 to PAR.4 values. They differ
		// only in the action string and the listener that receives the result.
		if (chuFangContent == null) {
			HashMap<String, String> param_department = new HashMap<String, String>();
			param_department.put("PAR.2", hospitalID);
			param_department.put("PAR.3", TreamentID);
			param_department.put("PAR.4", showTime);
			param_department.put("PAR.10", "2");

			// 查询处方记录
			new WSTask(mContext, chuFangRecordTask, "KK10009|Query",
					param_department, 1).execute();
		}

	}

	private void loadReportRecords() {

		if (reportRecordContent == null) {
			HashMap<String, String> param_department = new HashMap<String, String>();
			param_department.put("PAR.2", hospitalID);
			param_department.put("PAR.3", TreamentID);
			param_department.put("PAR.4", showTime);
			param_department.put("PAR.10", "2");
			// 查询报告单记录
			new WSTask(mContext, reportRecordTask, "KK10010|Query",
					param_department, 1).execute();
		}

	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d("ddd", "TreatementHistroyActivity is destroy");
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

}
