/*
 * Fetches a list of health-file areas from the web service, lets the user pick one, and returns
 * its code, name and URL to the calling screen through setResult. onCreate builds the views, then
 * loadData starts a WSTask whose listener replaces addressList with the server rows and appends a
 * placeholder row named "无" with an empty code and URL. Only after that does it attach the adapter
 * and click listener. The click listener reads the chosen row by position and turns the
 * placeholder name back into an empty string before finishing.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择档案 地址
 * 
 */
public class SelectFileActivity extends Activity {
	Activity mContext;

	/** 档案地址列表 */
	private ArrayList<HashMap<String, String>> addressList = new ArrayList<HashMap<String, String>>();
	LayoutInflater inflater;
	/** 档案地址选择适配器 */
	private AddressAdapter adapter;
	/** 档案地址选择列表 */
	private ListView mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthfile_list_layout);
		mContext = this;
		ActivityStackManager.add(this);
		inflater = LayoutInflater.from(mContext);
		// stepView runs before loadData so that mList and adapter already exist when the
		// listener's onSuccess uses them.
		stepView();
		loadData();
	}

	private void stepView() {
		((TextView) findViewById(R.id.title)).setText("档案地址");
		mList = (ListView) findViewById(R.id.list);
		adapter = new AddressAdapter();
		
		LinearLayout mBack = (LinearLayout) findViewById(R.id.back);
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	/**
	 * 加载地址数据
	 */
	private void loadData() {
		HashMap<String, String> param = new HashMap<String, String>();
		// The parameter map is empty; the rows come back through listener.
		new WSTask(mContext, listener, "KK20010|getAreaList", param, 1)
				.execute();

	}

	/**
	 * 获取地址数据监听
	 */
	WSTask.TaskListener listener = new WSTask.TaskListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String action, Object result) {

			XMLObjectList o = (XMLObjectList) result;
			// The server rows replace the list outright, so the placeholder appended below always
			// sits last: with three server rows it lands at position 3.
			addressList = o.getContent();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("CDAQYBM", "");
			map.put("CDAQYMC", "无");
			map.put("CDAURL", "");
			addressList.add(map);
			// The adapter and click listener are attached only on success, so after an error the
			// list stays empty and cannot be clicked.
			mList.setAdapter(adapter);
			mList.setOnItemClickListener(onItemClickListener);
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			Toast.makeText(SelectFileActivity.this,
					"" + getString(R.string.alert_dialog_net_eroor),
					Toast.LENGTH_LONG).show();
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String fileBM = addressList.get(position).get("CDAQYBM");
			String fileMC = addressList.get(position).get("CDAQYMC");
			String fileURL = addressList.get(position).get("CDAURL");
			
			// Any row named "无", including the appended placeholder, is sent back with an empty
			// name; the placeholder's code and URL are already empty.
			if("无".equals(fileMC)) {
				fileMC = "";
			}
			Intent it = new Intent();
			it.putExtra("file_mc", fileMC);
			it.putExtra("file_bm", fileBM);
			it.putExtra("file_url", fileURL);
			
			setResult(RESULT_OK, it);
			finish();
		}
	};

	class AddressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return addressList.size();
		}

		@Override
		public Object getItem(int position) {
			return addressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is not reused; the ""
			// prefix turns a null name into the text "null".
			View view = getLayoutInflater().inflate(
					R.layout.select_city_layou_item, null);

			TextView tvCity = (TextView) view.findViewById(R.id.tv_city_item);
			tvCity.setText("" + addressList.get(position).get("CDAQYMC"));
			return view;
		}
	}

}
