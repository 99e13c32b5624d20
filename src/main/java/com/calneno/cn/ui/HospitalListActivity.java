/*
 * Shows the hospitals of the city passed in the "city" intent extra and lets the user pick one.
 * onCreate builds the screen, and setupView starts a WSTask query. The query's success callback
 * hands the result to initData, which turns each row into a HospitalInfo in mHospitalInfo and then
 * attaches the adapter. Tapping a row stores that hospital's fields through Settings and
 * HospitalInfoS and opens MainActivity.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.busy.HospitalInfoS;
import com.calneno.cn.model.HospitalInfo;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.Settings;
import com.calneno.cn.view.RemoteImageView;
import com.calneno.cn.webservice.WSTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HospitalListActivity extends Activity {

	private Activity mContext;
	private hospitalAdapter adapter;
	private LayoutInflater inflater;
	private ListView hpListView;
	/**
	 * Only initData fills this list, by appending, and nothing clears it; the adapter reads it by
	 * position.
	 */
	private List<HospitalInfo> mHospitalInfo = new ArrayList<HospitalInfo>();;

	/*
	 * 我的医院
	 */
	WSTask.TaskListener hospitalTask = new WSTask.TaskListener() {
		@Override
		public void onSuccess(String action, Object result) {
			// A null result is ignored and onError does nothing, so a failed query leaves the list
			// empty with no adapter.
			if (result != null) {
				initData(result);
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_of_hospital);

		mContext = this;
		inflater = LayoutInflater.from(mContext);

		// setupView assigns hpListView before it calls loadHospital, so the list view exists by
		// the time initData uses it.
		setupView();
	}

	private void initData(Object result) {
		// The cast assumes the task returns an XMLObjectList for this query; any other type throws
		// ClassCastException here.
		XMLObjectList objectList = (XMLObjectList) result;
		ArrayList<HashMap<String, String>> dataList = objectList.getContent();
		for (HashMap<String, String> data : dataList) {
			HospitalInfo hosInfo = new HospitalInfo();
			// The same "CBM" value is used as both the hospital ID and its code.
			hosInfo.setmHospitalID(data.get("CBM"));
			hosInfo.setHospitalBM(data.get("CBM"));
			hosInfo.setHospitalName(data.get("CMC"));
			hosInfo.setHospitalLevel(data.get("CYYDJ"));
			hosInfo.setHospitalAddress(data.get("CLCDZ"));
			hosInfo.setCLXDH(data.get("CLXDH"));
			hosInfo.setmLogo(data.get("CYYTPLJ"));

			// Each flag is true only when the field is exactly "1"; a missing value or any other
			// value gives false. The raw BYLK value is also kept as the treatment card.
			hosInfo.setNeedTreatment("1".equals(data.get("BYLK")) ? true : false);
			hosInfo.setBKSZY("1".equals(data.get("BKSZY")) ? true : false);
			hosInfo.setIGHLX(data.get("IGHLX"));
			hosInfo.setRegisterType(data.get("IGHMS"));
			hosInfo.setIPBXS(data.get("IPBXS"));

			// The service URL is the base from CKKHISURL plus a fixed path, while the pay URL
			// keeps the bare base. If the field is missing, concatenation produces
			// "null/YxESB/http/noCheck".
			hosInfo.setURL(data.get("CKKHISURL") + "/YxESB/http/noCheck");
			hosInfo.setState(data.get("CKTFWBM"));
			hosInfo.setPayURL(data.get("CKKHISURL"));
			hosInfo.setIntroduce(data.get("CYYJS"));
			hosInfo.setTreatmentCard(data.get("BYLK"));
			hosInfo.setRegHour(data.get("CRegHours"));

			mHospitalInfo.add(hosInfo);
		}

		// With zero rows no adapter is set, so the list stays blank.
		if (mHospitalInfo.size() > 0) {
			adapter = new hospitalAdapter();
			hpListView.setAdapter(adapter);
		}
	}

	private void setupView() {
		// title
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("选择医院");

		// back
		LinearLayout back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mContext.finish();
			}
		});

		LinearLayout details = (LinearLayout) findViewById(R.id.details);
		// INVISIBLE hides the details control but still reserves its space in the title bar.
		details.setVisibility(View.INVISIBLE);

		hpListView = (ListView) findViewById(R.id.listview);

		// If the extra is absent, city is null and is still sent as the CSMC parameter.
		String mCity = getIntent().getStringExtra("city");
		loadHospital(mCity);
	}

	/**
	 * 加载hospital
	 */
	private void loadHospital(String city) {
		HashMap<String, String> param_hospital = new HashMap<String, String>();
		param_hospital.put("CSMC", city);
		new WSTask(mContext, hospitalTask, "KK20004|Query", param_hospital, 1).execute();
	}

	class hospitalAdapter extends BaseAdapter {
		public int getCount() {
			return mHospitalInfo.size();
		}

		public Object getItem(int position) {
			return mHospitalInfo.get(position);
		}

		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			HospitalInfoViewHolder holder = null;
			// A new row is inflated and its views are looked up once, then kept in the tag.
			// Recycled rows reuse the holder instead of calling findViewById again.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.hospitallist_row, null);
				holder = new HospitalInfoViewHolder();
				holder.hospitalIcon = (RemoteImageView) convertView.findViewById(R.id.hospital_icon);
				holder.name = (TextView) convertView.findViewById(R.id.hospital_name);
				holder.level = (TextView) convertView.findViewById(R.id.hospital_departments);
				holder.address = (TextView) convertView.findViewById(R.id.hospital_address);
				holder.lxdh = (TextView) convertView.findViewById(R.id.hospital_phone);

				convertView.setTag(holder);
			} else {
				holder = (HospitalInfoViewHolder) convertView.getTag();
			}

			// The value is final so the click listener below can capture the hospital bound to
			// this row.
			final HospitalInfo info = mHospitalInfo.get(position);
			if (holder != null) {
				holder.hospitalIcon.setDefaultImage(R.drawable.news_default);
				// The logo path from the data is appended to a fixed image host base.
				holder.hospitalIcon.setImageUrl("http://203.0.113.10:8820//HOSPITAL/" + info.getmLogo());
				holder.name.setText(info.getHospitalName());
				holder.level.setText(info.getHospitalLevel());
				// The address and phone are inserted into formatted string resources rather than
				// shown bare.
				holder.address.setText(mContext.getString(R.string.address, info.getHospitalAddress()));
				holder.lxdh.setText(mContext.getString(R.string.phone, info.getCLXDH()));
			}

			// A new listener is set on every bind, so a recycled row opens the hospital it
			// currently shows, not the one it was first built for.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The log shows the previously stored hospital URL, before it is overwritten
					// below.
					Log.d("bbb", "yiyuanurl" + Settings.getHospitalURL(mContext));
					Settings.setHospitalBM(mContext, info.getHospitalBM());
					Settings.setHospitalName(mContext, info.getHospitalName());
					Settings.setHospitalURL(mContext, info.getURL());
					Settings.setPayURL(mContext, info.getPayURL());
					Settings.setState(mContext, info.getState());

					// The chosen hospital is also written to HospitalInfoS, which repeats the name
					// and state already saved in Settings.
					HospitalInfoS.setmHospitalID(mContext, info.getmHospitalID());
					HospitalInfoS.setmHospitalName(mContext, info.getHospitalName());
					HospitalInfoS.setmIGHLX(mContext, info.getIGHLX());
					HospitalInfoS.setIPBXS(mContext, info.getIPBXS());
					HospitalInfoS.setisZB(mContext, info.getIsZB());
					HospitalInfoS.setmState(mContext, info.getState());
					HospitalInfoS.setBKSZY(mContext, info.isBKSZY());
					HospitalInfoS.setNeedTreatment(mContext, info.isNeedTreatment());
					HospitalInfoS.setGHMS(mContext, info.getRegisterType());
					HospitalInfoS.setIntroduce(mContext, info.getIntroduce());
					HospitalInfoS.setTTCard(mContext, info.getTreatmentCard());
					HospitalInfoS.setRegHour(mContext, info.getRegHour());

					// This activity stays on the back stack after MainActivity starts, because it
					// is not finished here.
					Intent intent = new Intent(mContext, MainActivity.class);
					intent.putExtra("to", "TAG_TREATMENT");
					intent.putExtra("paySucess", true);
					intent.putExtra("refresh", true);
					intent.putExtra("changeMenu", true);
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	private static final class HospitalInfoViewHolder {
		public RemoteImageView hospitalIcon;
		public TextView name;
		public TextView level;
		public TextView address;
		public TextView lxdh;
	}

}
