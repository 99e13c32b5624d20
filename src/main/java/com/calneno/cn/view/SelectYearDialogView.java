/*
 * Shows a dialog listing years from the current calendar year down to 1950 and reports the tapped
 * year through the listener. createView inflates the layout, wires the close icon and calls
 * loadData. loadData fills the shared list and binds the SelectYear adapter. The adapter and the
 * item click handler both read that one list by position, so the list order is both the order
 * shown and the value returned.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calneno.cn.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 选择年份的Dialog
 */
public class SelectYearDialogView extends AbsView {

	private ListView listview;

	private SelectYear adapter;

	private CustomViewDialog dialog;

	/**
	 * Backing store shared by the adapter and the click handler; it holds year strings, newest
	 * first.
	 */
	private ArrayList<String> list = new ArrayList<String>();

	public SelectYearDialogView(Activity context, int requestCode, OnCompleteListener listener) {
		super(context, requestCode, listener);
	}

	@Override
	public View createView() {
		View view = mContext.getLayoutInflater().inflate(R.layout.select_year, null);
		dialog = new CustomViewDialog(mContext, view);
		listview = (ListView) view.findViewById(R.id.mylistview);
		ImageView mclose = (ImageView) view.findViewById(R.id.close);
		
		mclose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.close();
			}
		});
		
	    loadData();
		
		return null;
	}

	private void loadData() {
		adapter = new SelectYear();
		// Clearing first means a repeated loadData call rebuilds the list instead of appending a
		// second run of years.
		list.clear();
		int thisyear = 0;
		Calendar cal = Calendar.getInstance();
		thisyear =  cal.get(Calendar.YEAR);
		// The bound stops before 1949, so if the current year is 2024 the list holds 2024 down to
		// 1950, which is 75 entries.
		for (int i = thisyear; i > 1949; i--) {
			list.add(i+"");
		}

		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// position indexes the same list the adapter renders, so the reported value is
				// exactly the year text on the tapped row.
				listener.onComplete(REQUEST_CODE, "CZZ", list.get(position));
				
				dialog.close();
			}
		});
	}

	class SelectYear extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// When a row view is reused, the holder stored in its tag replaces this new one; only
			// newly inflated rows keep it.
			HolderView holder = new HolderView();
			if (convertView == null) {

				convertView = LayoutInflater.from(mContext).inflate(R.layout.select_year_item, null);

				holder.year = (TextView) convertView.findViewById(R.id.item_year);

				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}

			if (holder != null) {
				holder.year.setText(list.get(position) + "");
			}

			return convertView;
		}
	}

	class HolderView {
		TextView year;
	}

	@Override
	public void initData() {
	}
}
