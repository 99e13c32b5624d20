/*
 * Shows a list of treatment records, one row per TreatmentObject, with hospital, doctor and time,
 * and a state text that is the same string on every row. The constructor keeps the given list, and
 * the adapter reads it on every call. listView stays null until createView runs.
 */
package com.calneno.cn.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.model.TreatmentObject;

import java.util.ArrayList;

public class TreatmentRecodeListView {
	private Context mContext;
	private LayoutInflater mInflater;
	public ListView listView;
	private ArrayList<TreatmentObject> mDataList;

	/**
	 * Keeps the caller's list itself, so getCount and getView see later changes to it; a null list
	 * fails on the first getCount.
	 */
	public TreatmentRecodeListView(Context context, ArrayList<TreatmentObject> tempList) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mDataList = tempList;
	}

	public View createView() {
		LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.treatment_list_view, null);
		listView = (ListView) view.findViewById(R.id.list);
		RecordAdapter adapter = new RecordAdapter();
		listView.setAdapter(adapter);
		return view;
	}

	class RecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the holder stored in the view tag when a row is recycled, otherwise inflates the
		 * row and caches its four text views.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DataHolder holder;
			if (convertView == null) {
				holder = new DataHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.treatment_record_list_row, null);
				holder.hospital = (TextView) convertView.findViewById(R.id.hospital);
				holder.doctor = (TextView) convertView.findViewById(R.id.doctor);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.state = (TextView) convertView.findViewById(R.id.state);
				convertView.setTag(holder);
			} else {
				holder = (DataHolder) convertView.getTag();
			}
			if (holder != null) {
				TreatmentObject obj = mDataList.get(position);
				holder.hospital.setText(obj.getTreatmentHospital());
				holder.doctor.setText(obj.getTreatmentDoctor());
				holder.date.setText(obj.getTreatmentTime());
				// The state text does not depend on the TreatmentObject.
				holder.state.setText(mContext.getString(R.string.treament_state_no));
			}
			return convertView;

		}

	}

	class DataHolder {
		public TextView hospital;
		public TextView doctor;
		public TextView date;
		public TextView state;
	}
}
