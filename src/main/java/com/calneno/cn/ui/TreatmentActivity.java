/*
 * Lists outpatient visit records on three timeline pages (summary, prescription and report) held
 * in a swipeable Workspace. A tab tap or a swipe calls initTab, which restyles all three tabs and
 * calls loadData on the chosen page's TimeLineTreamentView. The add icon and the right-hand text
 * both open UploadMedicalActivity for a result. A result code of 2 reloads the summary page. The
 * activity is added to ActivityStackManager in onCreate and removed in onDestroy.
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

import com.calneno.cn.R;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.view.TimeLineTreamentView;
import com.calneno.cn.view.Workspace;

public class TreatmentActivity extends Activity {

	Activity mContext;
	private static final int SCROLL_MODE_SELECTED = 1;
	private LinearLayout back;
	private TextView titleHead;

	private TextView mHSummaryText;
	private TextView mPrescriptionText;
	private TextView mReportText;
	private RelativeLayout mSummaryLayout;
	private RelativeLayout mPrescriptionLayout;
	private RelativeLayout mReportLayout;

	private Workspace mWorkspace;
	private TimeLineTreamentView summaryView;
	private TimeLineTreamentView treatmentPrescripionView;
	private TimeLineTreamentView reportListView;
	private LinearLayout mRigthLayout;
	private TextView mAdd;
	private ImageView add;

	// 相关的tab页
	private static final int mSummaryTabId = 0;
	private static final int mPrescriptionTabId = 1;
	private static final int mReportTabId = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit_treatment);
		// Registered here and removed in onDestroy, so the stack holds this activity only between
		// those two calls.
		ActivityStackManager.add(this);
		mContext = this;

		// A failure in setupView is printed and swallowed, so the activity stays open with
		// whatever views were built before the exception.
		try {
			setupView();
		} catch (Exception e) {
			e.printStackTrace();
		}

		initData();

	}

	private void setupView() throws Exception {
		titleHead = (TextView) findViewById(R.id.title);
		titleHead.setText("门诊就诊记录");
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});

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
		// Each page view gets its tab id. Because the pages are added in id order, the id also
		// equals the page's Workspace screen index.
		summaryView = new TimeLineTreamentView(mContext, mSummaryTabId);
		mWorkspace.addView(summaryView.createView());
		treatmentPrescripionView = new TimeLineTreamentView(mContext,
				mPrescriptionTabId);
		mWorkspace.addView(treatmentPrescripionView.createView());
		reportListView = new TimeLineTreamentView(mContext, mReportTabId);
		mWorkspace.addView(reportListView.createView());

		mWorkspace.setOnScrollListener(new Workspace.OnScrollListener() {

			@Override
			public void onScroll(float screenFraction, int mode) {

				// Rounds to the nearest page: 0.6 gives 1 (prescription), 0.4 gives 0 (summary).
				int index = Math.round(screenFraction);// 实现四舍五入的算法

				if (mode != SCROLL_MODE_SELECTED) {
					initTab(index);
					Log.d("bbb", "index:" + index);
				}
			}
		}, true);

		// add for rigth second function
		mRigthLayout = (LinearLayout) findViewById(R.id.details);
		// The title bar's detail area is hidden. The house image is reused as the add icon.
		mRigthLayout.setVisibility(View.GONE);

		add = (ImageView) findViewById(R.id.house);
		add.setVisibility(View.VISIBLE);
		add.setBackgroundResource(R.drawable.add_treatment);
		// The icon and the text both share mTabClickListener, whose right_function and house case
		// starts the upload screen.
		add.setOnClickListener(mTabClickListener);

		mAdd = (TextView) findViewById(R.id.right_function);
		mAdd.setText(getString(R.string.add));
		mAdd.setOnClickListener(mTabClickListener);

	}

	/**
	 * Sets the selected tab to its _12 background with white text and the others to _11
	 * backgrounds with topic_color text. Every valid case overwrites all three colours, so the
	 * grey from initWiget remains only for an index outside 0 to 2.
	 */
	private void initTab(int index) {
		Resources rs = getResources();
		initWiget(rs);
		switch (index) {
		case mSummaryTabId:
			mSummaryLayout.setBackgroundResource(R.drawable.bingli_12);
			mHSummaryText.setTextColor(rs.getColor(R.color.white));
			mPrescriptionLayout.setBackgroundResource(R.drawable.chufang_11);
			mPrescriptionText.setTextColor(rs.getColor(R.color.topic_color));
			mReportLayout.setBackgroundResource(R.drawable.baogaodan_11);
			mReportText.setTextColor(rs.getColor(R.color.topic_color));
			summaryView.loadData();
			break;
		case mPrescriptionTabId:
			mSummaryLayout.setBackgroundResource(R.drawable.bingli_11);
			mHSummaryText.setTextColor(rs.getColor(R.color.topic_color));
			mPrescriptionLayout.setBackgroundResource(R.drawable.chufang_12);
			mPrescriptionText.setTextColor(rs.getColor(R.color.white));
			mReportLayout.setBackgroundResource(R.drawable.baogaodan_11);
			mReportText.setTextColor(rs.getColor(R.color.topic_color));
			treatmentPrescripionView.loadData();
			break;
		case mReportTabId:
			mSummaryLayout.setBackgroundResource(R.drawable.bingli_11);
			mHSummaryText.setTextColor(rs.getColor(R.color.topic_color));
			mPrescriptionLayout.setBackgroundResource(R.drawable.chufang_11);
			mPrescriptionText.setTextColor(rs.getColor(R.color.topic_color));
			mReportLayout.setBackgroundResource(R.drawable.baogaodan_12);
			mReportText.setTextColor(rs.getColor(R.color.white));
			reportListView.loadData();
			break;
		default:
			break;
		}

	}

	private void initWiget(Resources rs) {
		mHSummaryText.setTextColor(rs.getColor(R.color.text_common_grey));
		mPrescriptionText.setTextColor(rs.getColor(R.color.text_common_grey));
		mReportText.setTextColor(rs.getColor(R.color.text_common_grey));
	}

	View.OnClickListener mTabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.summary_layout:
				initTab(mSummaryTabId);
				mWorkspace.setCurrentScreenNow(mSummaryTabId,
						SCROLL_MODE_SELECTED);
				break;
			case R.id.prescription_layout:
				initTab(mPrescriptionTabId);
				mWorkspace.setCurrentScreenNow(mPrescriptionTabId,
						SCROLL_MODE_SELECTED);
				break;
			case R.id.report_layout:
				initTab(mReportTabId);
				mWorkspace.setCurrentScreenNow(mReportTabId, SCROLL_MODE_SELECTED);
				break;
			// The two ids fall through to the same case, so both start UploadMedicalActivity with
			// request code 0.
			case R.id.right_function:
			case R.id.house:
				Intent it = new Intent(mContext,UploadMedicalActivity.class);
				startActivityForResult(it, 0);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Returns to MainActivity with the extra "to" set to "TAG_FIRST_PAGE" and closes this screen.
	 */
	public void goBack(View view) {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		intent.putExtra("to", "TAG_FIRST_PAGE");
		startActivity(intent);
		finish();
	}

	private void initData() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 2 triggers a reload, whatever the request code. Only the summary page
		// reloads, while the other two keep their data.
		if (resultCode == 2) {
			summaryView.reLoadData();
		}
	}

	@Override
	protected void onDestroy() {
		ActivityStackManager.remove(this);
		super.onDestroy();
	};

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d("ddd", "TreatmentActivity is destroy");
	}
}
