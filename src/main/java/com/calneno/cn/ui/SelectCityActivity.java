/*
 * Lets the user pick a city, or an area when the province name ends with "市", for the province
 * passed in the launching intent, and returns the choice to the caller. onCreate reads the extras
 * in setUpView, then loadCityData starts an asynchronous web-service task. cityListener stores the
 * returned rows in cityDatas and only then attaches the adapter and click listener. The adapter
 * and the click listener both read cityDatas at the same positions, so a tap returns exactly the
 * row it shows.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.webservice.WSTask;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectCityActivity extends Activity{
	private ListView mLvCity; 						//城市ListView
	/**
	 * Null until the first successful load; shared by the adapter and the click listener, which
	 * index it identically.
	 */
	private ArrayList<HashMap<String, String>> cityDatas; //城市数据列表
	private SharedPreferences settings;
	private String provinceCBMFromIntent;
	private String provinceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city_layout);
		setUpView();
		ActivityStackManager.add(this);
		loadCityData();
	}

	/***
	 * 加载城市数据
	 */
	private void loadCityData() {
		HashMap<String, String> params = new HashMap<String, String>(); 
		String method = "KK20024|loadCities";
		if(!StringUtils.isNull(provinceName)) {
			// For a province name ending in "市" with a code present, areas are requested instead
			// of cities and the code is cut to its first two characters, e.g. "ABCDEF" becomes
			// "AB"; substring needs at least two characters.
			if(provinceName.endsWith("市") && provinceCBMFromIntent != null) {
				method = "KK20024|loadAreas";
				provinceCBMFromIntent = provinceCBMFromIntent.substring(0,2);
			}
		}
		// When the "provinceCBM" extra is absent the parameter is sent as null.
		params.put("PAR.3", provinceCBMFromIntent);
		WSTask task = new WSTask(this, cityListener,
				method, params, 1);
		task.execute();	
	}

	WSTask.TaskListener cityListener = new WSTask.TaskListener() {
		@Override
		public void onSuccess(String action, Object result) {
			XMLObjectList o = (XMLObjectList) result;
            cityDatas  = o.getContent();
			if(cityDatas != null && cityDatas.size() > 0) {
				// The first returned row is dropped before display, so list position 0 shows the
				// service's second row.
				cityDatas.remove(0);
			}
			// Before a successful load the list has no adapter and stays empty.
			mLvCity.setAdapter(adapter);
			mLvCity.setOnItemClickListener(listener);
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			// A failed load only shows a toast; the list stays empty and nothing retries.
			Toast.makeText(SelectCityActivity.this, getString(R.string.alert_dialog_net_eroor)+ "", Toast.LENGTH_LONG).show();
		}
	};
	
	private void setUpView() {
		mLvCity = (ListView) findViewById(R.id.lv_city);
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		provinceCBMFromIntent = getIntent().getStringExtra("provinceCBM");
		provinceName = getIntent().getStringExtra("provinceName");
	}

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String cityCMC = cityDatas.get(position).get("CMC");
			String cityCBM = cityDatas.get(position).get("CBM");

			//返回所选城市
			Intent it = new Intent();
			it.putExtra("city_cmc", cityCMC);
			it.putExtra("city_cbm", cityCBM);
			// The caller receives RESULT_OK with "city_cmc" and "city_cbm" extras, and this screen
			// closes.
			setResult(RESULT_OK,it);
			finish();
		}
		
	};
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return cityDatas == null ? 0 : cityDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return cityDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.select_city_layou_item, null);
			TextView tvCity = (TextView) view.findViewById(R.id.tv_city_item);
			tvCity.setText("" + cityDatas.get(position).get("CMC"));
			return view;
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void back(View view) {
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


}
