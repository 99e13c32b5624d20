/*
 * Shows a list of floor entries handed over in the launching intent and opens a map screen for the
 * one the user taps. The "tag" extra supplies the rows, each a map with string keys, and "par" and
 * "CID" are kept for building the next request. FoorAdapter draws the rows in reverse order and
 * highlights any entry whose isSign value is "true". GetDestination scans the same list on a
 * background thread and puts the first such entry's name in the header.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.util.ActivityStackManager;

import java.util.ArrayList;
import java.util.HashMap;

public class FoorActivity extends Activity {
	public ListView listView;
	Activity mContext;
	/**
	 * Rows from the "tag" extra. The adapter, the click handler and GetDestination all read this
	 * one list, and none of them changes it.
	 */
	ArrayList<HashMap<String, String>> list;
	private String par;
	/**
	 * CID taken from the intent, separate from each row's own "CID" key; both go into PAR.3.
	 */
	private String CID;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foor_list_view);
		ActivityStackManager.add(this);
		mContext = this;
		Intent intent = getIntent();
		list = (ArrayList<HashMap<String, String>>) intent
				.getSerializableExtra("tag");
		par = intent.getStringExtra("par");
		CID = intent.getStringExtra("CID");
		listView = (ListView) findViewById(R.id.listview);

		TextView titleHead = (TextView) findViewById(R.id.title);
		titleHead.setText(mContext.getString(R.string.foor_map));

		LinearLayout back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});

		FoorAdapter adapter = new FoorAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// With 5 rows, tapping position 0 opens index 4 and position 4 opens index 0, the
				// same row getView drew there.
				try {
					// rows are displayed in reverse list order
					loadData(list.size() - 1 - arg2);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		new GetDestination().execute();
	}


	/**
	 * Builds the extras that FoorMapActivity copies into its request. PAR.3 joins the row's ITYPE,
	 * the row's CID, the intent CID and a fixed 1 with "|". For example, ITYPE "3", row CID "12"
	 * and CID "7" give "3|12|7|1", and a missing key appears as the text "null".
	 */
	private void loadData(int index) {
		try {
			Intent intent = new Intent(this, FoorMapActivity.class);
			intent.putExtra("PAR.1", par);
			intent.putExtra("PAR.2", "2");
			intent.putExtra("PAR.3", "" + list.get(index).get("ITYPE") + "|"
					+ list.get(index).get("CID") + "|" + CID + "|" + 1);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class FoorAdapter extends BaseAdapter {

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
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.foor_list_row, null);
				holder = new ViewHolder();
				holder.foorName = (TextView) convertView
						.findViewById(R.id.foor_name);
				holder.foorDes = (TextView) convertView
						.findViewById(R.id.foor_des);
				holder.itemBG = (LinearLayout) convertView
						.findViewById(R.id.list_item_bg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (holder != null) {
				// The position is mirrored so the last list entry is drawn first. Each 楼 in CMC is
				// replaced by F before display.
				HashMap<String, String> item = list.get(list.size() - 1
						- position);
				holder.foorName.setText(item.get("CMC").replace("楼", "F"));
				holder.foorDes.setText(item.get("CNR"));
				if ("true".equals(item.get("isSign"))) {
					holder.foorDes.setTextColor(getResources().getColor(
							R.color.red));
					holder.itemBG.setBackgroundResource(R.drawable.hotkey_5);
				} else {
					// Row views are recycled and may still carry the red highlight, so rows that
					// don't match reset the text colour and background explicitly.
					holder.foorDes.setTextColor(getResources().getColor(
							R.color.black));
					holder.itemBG.setBackgroundResource(R.color.white);
				}
			}
			return convertView;
		}
	}

	class GetDestination extends AsyncTask<Void, Void, Integer> {

		/**
		 * Returns the index of the first entry whose isSign equals "true", or -1 when none does or
		 * the list is empty.
		 */
		@Override
		protected Integer doInBackground(Void... params) {

			for (int i = 0; i < list.size(); i++) {
				if ("true".equals(list.get(i).get("isSign"))) {
					return i;
				}
			}
			return -1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only a found entry updates the right_function label. With -1 the label keeps
			// whatever the layout gives it.
			if (result >= 0) {
				String str = list.get(result).get("CMC").replace("楼", "F");
				TextView foorShow = (TextView) findViewById(R.id.right_function);
				if (!TextUtils.isEmpty(str)) {
					foorShow.setText(str);
				} else {
					foorShow.setText("");
				}

			}
		}
	}

	public class ViewHolder {
		public TextView foorName;
		public TextView foorDes;
		public LinearLayout itemBG;

	}

}
