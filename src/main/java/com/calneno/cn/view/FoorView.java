/*
 * Shows a list of string maps as rows, with the CMC value as the name and the CNR value as the
 * description. The constructor keeps the caller's list reference, so the adapter reads whatever
 * that list holds when it binds.
 */
package com.calneno.cn.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calneno.cn.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FoorView {

	Context mContext;
	ArrayList<HashMap<String, String>> list;
	public ListView listView;

	public FoorView(Context cxt, ArrayList<HashMap<String, String>> l) {

		mContext = cxt;
		list = l;
	}

	/**
	 * Each call builds a new ListView with a new adapter; only the latest one is kept in listView.
	 */
	public View createView() {
		listView = new ListView(mContext);
		FoorAdapter adapter = new FoorAdapter();
		listView.setAdapter(adapter);
		return listView;
	}

	class FoorAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows the caller's list exactly; a null list passed to the
			// constructor makes this throw.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are recycled through the ViewHolder stored as the view tag, so the layout is
			// inflated and searched only once per row view.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.foor_list_row, null);

				holder = new ViewHolder();
				holder.foorName = (TextView) convertView
						.findViewById(R.id.foor_name);
				holder.foorDes = (TextView) convertView
						.findViewById(R.id.foor_des);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (holder != null) {
				HashMap<String, String> item = list.get(position);
				holder.foorName.setText(item.get("CMC"));
				holder.foorDes.setText(item.get("CNR"));
			}

			return convertView;

		}

	}

	public class ViewHolder {
		public TextView foorName;
		public TextView foorDes;

	}
}
