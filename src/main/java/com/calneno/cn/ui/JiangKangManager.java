package com.calneno.cn.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.webservice.NetAPI;
import com.calneno.cn.webservice.WSTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 健康管理：列出健康管理主页的类别（NetAPI.LOAD_HEALTH_AREAS，行字段 CBM、CMC）。
 */
public class JiangKangManager extends Activity {

	private Activity mContext;
	private ListView mListView;
	private ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiangkang_manager);
		mContext = this;
		ActivityStackManager.add(this);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("健康管理");
		LinearLayout back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mListView = (ListView) findViewById(R.id.lv_health_area);
		mListView.setEmptyView(findViewById(R.id.no_data));
		mListView.setAdapter(adapter);

		new WSTask(this, loadListener, NetAPI.LOAD_HEALTH_AREAS, new HashMap<String, String>(), 1).execute();
	}

	WSTask.TaskListener loadListener = new WSTask.TaskListener() {
		@Override
		public void onSuccess(String action, Object result) {
			XMLObjectList o = (XMLObjectList) result;
			datas.clear();
			if (o != null && o.getContent() != null) {
				datas.addAll(o.getContent());
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			Toast.makeText(mContext, getString(R.string.e_load), Toast.LENGTH_LONG).show();
		}
	};

	BaseAdapter adapter = new BaseAdapter() {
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
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.jiangkang_item, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.area_name);
			name.setText("" + datas.get(position).get("CMC"));
			return convertView;
		}
	};

	@Override
	protected void onDestroy() {
		ActivityStackManager.remove(this);
		super.onDestroy();
	}
}
