/*
 * Lists health archive entries and opens the detail screen for a tapped row; each row shows a
 * date, a hospital-and-condition line and a free-text block. onCreate calls setUpview to bind
 * views and attach the adapter and listeners, then setupControl to hook the back button, then
 * loadData, which fills the shared datas list with two fixed rows. loadListener, when used as a
 * WSTask listener, replaces datas with the server content instead. The adapter reads datas
 * directly, so every change to it must be followed by notifyDataSetChanged on the UI thread.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.webservice.WSTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 健康档案
 */
public class HealthArchiveActivity extends Activity {
	/**
	 * Backing list for ListAdapter. Each map holds DSJ, CJGMC and INFO for display, and the item
	 * click also reads CSJID from it.
	 */
	private List<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
	private Activity context;
	private LinearLayout mBack;
	private LinearLayout mFun;
	private BaseAdapter adapter;
	private TextView mTitle;
	private ListView mList;
	private LinearLayout error_tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_examination_layout);
		this.context = this;

		setUpview();
		setupControl();
		loadData();
	}

	/**
	 * Hides the error tip before adding rows so the list is not covered, then refreshes the
	 * adapter once after both rows are in.
	 */
	private void loadData() {
		
		error_tip.setVisibility(View.GONE);
		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("DSJ", "2015-07-12 00:00:00");
		map1.put("CJGMC", "双流县人民医院\n  高血压");
		map1.put("INFO", "收缩压：140 mmHg\n舒张压：90mmHg");
		datas.add(map1);
		
		HashMap<String, String> map2 = new HashMap<String, String>();
		map2.put("DSJ", "2015-07-14 000000000");
		map2.put("CJGMC", "双流县人民医院\n  糖尿病");
		map2.put("INFO", "空腹血糖：6.31mmoL/L");
		datas.add(map2);
		adapter.notifyDataSetChanged();
	}

	private void setupControl() {
		mBack.setOnClickListener(click);
	}

	private void setUpview() {
		mBack = (LinearLayout) this.findViewById(R.id.back);
		mList = (ListView) this.findViewById(R.id.list);
		adapter = new ListAdapter();
		mList.setAdapter(adapter);
		error_tip = (LinearLayout) this.findViewById(R.id.error_tip);
		error_tip.setOnClickListener(click);
		mList.setOnItemClickListener(itemClick);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getString(R.string.health_archive));
		mFun = (LinearLayout) findViewById(R.id.details);
		// The title-bar action area is hidden with INVISIBLE, so it still keeps its space in the
		// layout.
		mFun.setVisibility(View.INVISIBLE);
	}

	WSTask.TaskListener loadListener = new WSTask.TaskListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String action, Object result) {

			// A null result, or a list with no rows, goes to onError through this, which is the
			// listener itself, so both cases show the error tip. datas is cleared before copying,
			// so server rows replace the current ones rather than being appended.
			if (result != null) {
				XMLObjectList r = (XMLObjectList) result;
				datas.clear();
				datas.addAll(r.getContent());
				if (datas.size() > 0) {
					error_tip.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				} else {
					this.onError(null, null, null);
				}
			} else {
				this.onError(null, null, null);
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			// The tip also works as the retry control, because tapping it calls loadData through
			// the click listener.
			error_tip.setVisibility(View.VISIBLE);
		}
	};

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so a row view is inflated and its child views are cached in a
			// Holder tag only when convertView is null.
			Holder vh = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.health_examination_list_item, null);
				vh = new Holder();
				vh.time = (TextView) convertView.findViewById(R.id.show_time);
				vh.hospital = (TextView) convertView
						.findViewById(R.id.hospital_name);
				vh.info = (LinearLayout) convertView.findViewById(R.id.content);
				convertView.setTag(vh);
			} else {
				vh = (Holder) convertView.getTag();
			}
			HashMap<String, String> hashMap = datas.get(position);
			String time = hashMap.get("DSJ");
			// Only a value longer than ten characters is shown, cut to its first ten: "2015-07-12
			// 00:00:00" becomes "2015-07-12". A null value, or one of ten characters or fewer,
			// shows as empty.
			if (time != null && time.length() > 10) {
				time = time.substring(0, 10);
			} else {
				time = "";
			}

			vh.time.setText(time);
			vh.hospital.setText(hashMap.get("CJGMC"));
			try {
				// A recycled row still holds the previous row's TextView, so the container is
				// emptied before the new INFO text is added.
				vh.info.removeAllViews();
				TextView tv = new TextView(context);
				tv.setText(hashMap.get("INFO"));
				vh.info.addView(tv);
			} catch (Exception e) {

				e.printStackTrace();
			}
			return convertView;
		}
	}

	class Holder {
		TextView time;
		TextView hospital;
		LinearLayout info;
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves two views, told apart by id. Back finishes the screen, and the
			// error tip retries loading.
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.error_tip:
				loadData();
				break;
			}
		}
	};
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// The extras are read from the CSJID, DSJ and CJGMC keys. A row without these keys
			// passes null extras.
			Intent details = new Intent(context,
					HealthArchiveDetailsActivity.class);
			HashMap<String, String> data = datas.get(position);
			details.putExtra("CSJID", data.get("CSJID"));
			details.putExtra("dateTime", data.get("DSJ"));
			details.putExtra("hospitalName", data.get("CJGMC"));
			startActivity(details);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
