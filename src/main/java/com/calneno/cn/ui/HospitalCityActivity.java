/*
 * Lists provinces, then a province's cities, in one ListView whose adapter reads the datas field.
 * Loading provinces fills provinceDatas and points datas at it. Choosing a province loads its
 * cities into a new list and sets isCity. Choosing a city, or a province whose name ends in "市",
 * stores it through Settings.setCity and opens HospitalListActivity. Going back from the city list
 * returns to the cached provinces without a new request.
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
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.webservice.WSTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择医院所在城市：先列省份（KK20024|loadProvinces），再列该省的城市（KK20024|loadCities）。
 * 选中城市后记住它，并打开该城市的医院列表 HospitalListActivity（extra "city"）。
 */
public class HospitalCityActivity extends Activity {

	private Activity mContext;
	private TextView mTitle;
	private TextView mCurrentCity;
	private ListView mLvCity;
	/** 省份列表，回到省份时不再重新加载 */
	private ArrayList<HashMap<String, String>> provinceDatas = new ArrayList<HashMap<String, String>>();
	/** 当前显示的列表（省份或城市） */
	private ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
	/** true 表示当前显示的是城市 */
	private boolean isCity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_of_city);
		mContext = this;
		ActivityStackManager.add(this);
		setUpView();
		loadProvince();
	}

	private void setUpView() {
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("选择城市");

		LinearLayout back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBack();
			}
		});

		// 上次选过的城市，点击直接进入医院列表
		mCurrentCity = (TextView) findViewById(R.id.current_city);
		// Declared final so the click listener below can capture it; it is the value read at
		// creation and is not updated after a new choice on this screen.
		final String city = Settings.getCity(mContext);
		if (StringUtils.isNull(city)) {
			mCurrentCity.setVisibility(View.GONE);
		} else {
			mCurrentCity.setVisibility(View.VISIBLE);
			mCurrentCity.setText("当前城市：" + city);
			mCurrentCity.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openHospitalList(city);
				}
			});
		}

		mLvCity = (ListView) findViewById(R.id.lv_city);
		// The adapter and listeners are field initializers, so they already exist when onCreate
		// runs setUpView.
		mLvCity.setAdapter(adapter);
		mLvCity.setOnItemClickListener(itemListener);
	}

	/**
	 * 加载省份
	 */
	private void loadProvince() {
		new WSTask(this, provinceListener, "KK20024|loadProvinces",
				new HashMap<String, String>(), 1).execute();
	}

	/**
	 * 加载某省的城市
	 */
	private void loadCity(String provinceCBM) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The province code is sent as PAR.3.
		params.put("PAR.3", provinceCBM);
		new WSTask(this, cityListener, "KK20024|loadCities", params, 1).execute();
	}

	WSTask.TaskListener provinceListener = new WSTask.TaskListener() {
		@Override
		public void onSuccess(String action, Object result) {
			XMLObjectList o = (XMLObjectList) result;
			// Cleared and refilled in place, so datas, which aliases this list while provinces are
			// shown, sees the new rows.
			provinceDatas.clear();
			if (o != null && o.getContent() != null) {
				provinceDatas.addAll(o.getContent());
			}
			showProvince();
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			// On failure only a toast appears; the current list stays as it was.
			Toast.makeText(mContext, getString(R.string.alert_dialog_net_eroor) + "", Toast.LENGTH_LONG).show();
		}
	};

	WSTask.TaskListener cityListener = new WSTask.TaskListener() {
		@Override
		public void onSuccess(String action, Object result) {
			XMLObjectList o = (XMLObjectList) result;
			ArrayList<HashMap<String, String>> content = o == null ? null : o.getContent();
			// 与 SelectCityActivity 相同，结果的第一行不显示
			if (content != null && content.size() > 0) {
				// Removes the first row from the returned list itself.
				content.remove(0);
			}
			// A null result shows an empty city list rather than keeping the provinces.
			datas = content == null ? new ArrayList<HashMap<String, String>>() : content;
			isCity = true;
			adapter.notifyDataSetChanged();
			// Scrolls back to the top for the new list.
			mLvCity.setSelection(0);
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			Toast.makeText(mContext, getString(R.string.alert_dialog_net_eroor) + "", Toast.LENGTH_LONG).show();
		}
	};

	private void showProvince() {
		isCity = false;
		// Reuses the loaded provinces; no request is sent.
		datas = provinceDatas;
		mTitle.setText("选择城市");
		adapter.notifyDataSetChanged();
	}

	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			HashMap<String, String> item = datas.get(position);
			String name = item.get("CMC");
			// In city mode any row is a city. In province mode, a name ending in "市" is taken as
			// the city itself, and any other name loads that province's cities.
			if (isCity) {
				selectCity(name);
			} else if (name != null && name.endsWith("市")) {
				// 直辖市本身就是城市
				selectCity(name);
			} else {
				// The title shows the province while its cities load. isCity stays false until
				// they arrive, so a second province click starts another load.
				mTitle.setText(name);
				loadCity(item.get("CBM"));
			}
		}
	};

	private void selectCity(String city) {
		// Saved before opening, so the current-city entry offers it the next time this screen is
		// created.
		Settings.setCity(mContext, city);
		openHospitalList(city);
	}

	private void openHospitalList(String city) {
		Intent intent = new Intent(mContext, HospitalListActivity.class);
		intent.putExtra("city", city);
		startActivity(intent);
	}

	/**
	 * 城市列表返回省份列表，省份列表返回上一页
	 */
	private void onBack() {
		if (isCity) {
			showProvince();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		onBack();
	}

	@Override
	protected void onDestroy() {
		ActivityStackManager.remove(this);
		super.onDestroy();
	}

	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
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
			if (convertView == null) {
				// Rows are reused when convertView is given, so only the text is reset.
				convertView = getLayoutInflater().inflate(R.layout.city_list_item, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.city_name);
			// Concatenating with "" shows "null" for a row without CMC instead of throwing.
			name.setText("" + datas.get(position).get("CMC"));
			return convertView;
		}
	};
}
