/*
 * Shows a list of past outpatient cases. setupView hides the set button, sets the title and finds
 * the list view. initData then builds three OutpatientCaseInfo entries in code and binds them
 * through HistoricalCasesAdapter. The adapter extends BaseLazyLoadAdapter, reuses row views
 * through CaseViewHolder, and reports that there is no more data and no load failure.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.model.OutpatientCaseInfo;
import com.calneno.cn.widget.BaseLazyLoadAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoricalCasesActivity extends Activity {

	private ListView mHCasesActivity;
	private HistoricalCasesAdapter mHCasesAdapter;
	/**
	 * The adapter keeps this same list instance, not a copy.
	 */
	private List<OutpatientCaseInfo> mHCasesList = new ArrayList<OutpatientCaseInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.treatment_historicalcases);
		setupView();
		initData();

	}

	private void setupView() {
		findViewById(R.id.btn_set).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.title_head)).setText("历史病例");
		mHCasesActivity = (ListView) findViewById(R.id.case_list);
	}

	private void initData() {
		OutpatientCaseInfo caseInfo1 = new OutpatientCaseInfo();
		// The visit date is today, formatted as four-digit year, two-digit month and two-digit day
		// joined by hyphens. All three entries get the same diagnosis and hospital.
		caseInfo1
				.setDJZSJ(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		caseInfo1.setCZDNR("高血压性心脏病");
		caseInfo1.setCJZYY("成都军区医院");
		mHCasesList.add(caseInfo1);

		OutpatientCaseInfo caseInfo2 = new OutpatientCaseInfo();
		caseInfo2
				.setDJZSJ(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		caseInfo2.setCZDNR("高血压性心脏病");
		caseInfo2.setCJZYY("成都军区医院");
		mHCasesList.add(caseInfo2);

		OutpatientCaseInfo caseInfo3 = new OutpatientCaseInfo();
		caseInfo3
				.setDJZSJ(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		caseInfo3.setCZDNR("高血压性心脏病");
		caseInfo3.setCJZYY("成都军区医院");
		mHCasesList.add(caseInfo3);

		mHCasesAdapter = new HistoricalCasesAdapter(this, mHCasesList);
		mHCasesActivity.setAdapter(mHCasesAdapter);
	}

	public void goBack(View view) {
		finish();
	}

	class HistoricalCasesAdapter extends BaseLazyLoadAdapter {

		List<OutpatientCaseInfo> dataList;

		public HistoricalCasesAdapter(Activity context,
				List<OutpatientCaseInfo> list) {
			super(context);
			this.dataList = list;
		}

		@Override
		public Object getItem(int arg0) {
			return this.dataList.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		protected int getDataCount() {

			// Yields the list size, which is 0 for an empty list.
			return this.dataList.size() > 0 ? this.dataList.size() : 0;
		}

		@Override
		protected View getDataView(int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated only when no recycled view is passed in. Its three text views
			// are cached in a CaseViewHolder set as the tag, so reused rows skip findViewById.
			CaseViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.historicalcase_row, null);
				holder = new CaseViewHolder();
				holder.case_date = (TextView) convertView
						.findViewById(R.id.case_diagnose_date);
				holder.case_diagnose = (TextView) convertView
						.findViewById(R.id.case_diagnose);
				holder.case_hospital = (TextView) convertView
						.findViewById(R.id.case_hospital);
				convertView.setTag(holder);
			} else {
				holder = (CaseViewHolder) convertView.getTag();
			}

			if (holder != null) {
				// Position indexes straight into dataList, so it must stay below getDataCount.
				OutpatientCaseInfo dateinfo = dataList.get(position);
				holder.case_date.setText(dateinfo.getDJZSJ());
				holder.case_diagnose.setText(dateinfo.getCZDNR());
				holder.case_hospital.setText(dateinfo.getCJZYY());
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

				}
			});
			return convertView;
		}

		/**
		 * Returning false here and from isLoadFailed marks the list as complete and without error,
		 * so loadMoreData is left empty.
		 */
		@Override
		protected boolean hasMoreData() {

			return false;
		}

		@Override
		protected boolean isLoadFailed() {

			return false;
		}

		@Override
		protected void loadMoreData() {

		}

	}

	/**
	 * Holds one row's three text views, filled once when the row is inflated.
	 */
	private final static class CaseViewHolder {
		public TextView case_date;
		public TextView case_diagnose;
		public TextView case_hospital;

	}

}
