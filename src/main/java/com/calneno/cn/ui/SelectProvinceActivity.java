/*
 * Loads provinces from the web service and caches each province's code under its name in the
 * "settings" preferences, then opens SelectCityActivity for the province the user picks. onSuccess
 * joins the CMC names into a '|'-separated string, and saveProvince stores that string together
 * with the name-to-CBM pairs. setProvinceAdapter then splits the string back into provinceList for
 * display. A click looks up the code by name in preferences and starts the city screen for a
 * result. A RESULT_OK from that screen is passed on, with the city name and code, to this
 * activity's caller, and this activity then finishes.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.calneno.cn.webservice.WSTask;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 选择现居地的省
 */
public class SelectProvinceActivity extends Activity {

	private ListView mLvProvince;
	private SharedPreferences settings;
	private List<String> provinceList;
	private TextView mTitle;
	private LinearLayout mBack;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_province_layout);
		// setUpView must run first because the load callback uses settings and mLvProvince.
		setUpView();
		ActivityStackManager.add(this);
		loadProvinceData();
	}

	/**
	 * 加载省数据
	 */
	private void loadProvinceData() {
		HashMap<String, String> map = new HashMap<String, String>();
		new WSTask(this, provinceTask, "KK20024|loadProvinces", map,
				1).execute();
	}

	/**
	 * 加载省数据的回调接口
	 */
	WSTask.TaskListener provinceTask = new WSTask.TaskListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String action, Object result) {
			XMLObjectList o = (XMLObjectList) result;
			String s = "";
			// 将得到的的省全部拼接成字符串
			for (HashMap<String, String> map : o.getContent()) {
				// Each name is prefixed with a bar, so the names A and B build "|A|B", and
				// divFirstChar then turns that into "A|B".
				s = s + "|" + map.get("CMC");
			}
			// 去掉第一个字符的|
			String str = divFirstChar(s, "|");
			// The codes are saved before the list is shown, so a click can always find them in
			// preferences.
			saveProvince(str, o);
			setProvinceAdapter(str);
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			Toast.makeText(SelectProvinceActivity.this,
					getString(R.string.e_operation), Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * 保存得到的省
	 */
	private void saveProvince(String str, XMLObjectList o) {
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("provinces", str);
		for (HashMap<String, String> map : o.getContent()) {
			String str1 = map.get("CBM");
			String str2 = map.get("CMC");
			// Each province name is a preference key holding its code, in the same file as the
			// "provinces" key; when two rows share a name, the later code wins.
			edit.putString(str2, str1);
		}
		edit.commit();
	}

	/**
	 * 去掉以sign分开的第一个charSequence, return handled String
	 */
	public String divFirstChar(String str, String sign) {
		String handledStr = "";
		// Exactly one character is removed, which strips the whole sign only when it is one
		// character long, as '|' is here; an empty string has no match and is returned unchanged.
		if (str.indexOf(sign) == 0) {
			handledStr = str.substring(1);
		} else {
			handledStr = str;
		}
		return handledStr;
	}

	private void setProvinceAdapter(String str) {
		// The bar is escaped because split takes a regex; an empty input still yields one empty
		// entry, which shows as one blank row.
		String[] provinces = str.split("\\|");
		// Arrays.asList gives a fixed-size list backed by the split array.
		provinceList = Arrays.asList(provinces);
		mLvProvince.setAdapter(adapter);
		mLvProvince.setOnItemClickListener(provinceClick);
	}

	AdapterView.OnItemClickListener provinceClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String provinceName = provinceList.get(position);
			// The displayed name is the key into preferences; if the name is not stored, an empty
			// code is sent.
			String provinceCBM = settings.getString(provinceName, "");
			Intent it = new Intent();
			it.setClass(SelectProvinceActivity.this, SelectCityActivity.class);
			it.putExtra("provinceCBM", provinceCBM);
			it.putExtra("provinceName", provinceName);
			// The request code is not checked in onActivityResult, so any OK result from the city
			// screen is forwarded.
			startActivityForResult(it, 0);
		}
	};

	private void setUpView() {
		mBack = (LinearLayout) findViewById(R.id.back);
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitle = ((TextView) findViewById(R.id.title));
		mTitle.setText(getString(R.string.select_province));
		((LinearLayout) findViewById(R.id.details)).setVisibility(View.INVISIBLE);
		mLvProvince = (ListView) findViewById(R.id.lv_province);
		// settings is set here, before any load callback can call saveProvince or a click can read
		// from it.
		settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row view is inflated on every call, without reusing convertView.
			View view = getLayoutInflater().inflate(
					R.layout.select_province_layou_item, null);
			TextView tvProvince = (TextView) view
					.findViewById(R.id.tv_province_item);
			tvProvince.setText(provinceList.get(position));
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return provinceList.get(position);
		}

		@Override
		public int getCount() {
			return provinceList.size();
		}
	};

	public void back(View view) {
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// On a cancelled result, this activity stays open so the user can choose another province.
		if(resultCode == RESULT_OK) {
			String cityCMCResult = data.getStringExtra("city_cmc");
			String cityCBMResult = data.getStringExtra("city_cbm");
			Intent it = new Intent();
			it.putExtra("city_cmc", cityCMCResult);
			it.putExtra("city_cbm", cityCBMResult);
			setResult(RESULT_OK, it);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
