/*
 * Lists the entries for one body part and hands the tapped entry on to the question screen.
 * onCreate reads the title from the "name" extra and the part code from "bwbm", wires the list and
 * back listeners, then starts a web-service query with that code. loadListener appends the
 * returned rows to datas, which the adapter shares by reference, so notifyDataSetChanged is enough
 * to show them. A tap passes that row's CMC and CBM values to HumanBodyPlaceQuestionActivity.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class HumanBodyPlaceActivity extends Activity {
	private ListView mLvCategory;
	
	private CategoryAdapter adapter;
	/**
	 * Each row is a map from result field name to value, and only CMC and CBM are read here. The
	 * adapter holds this same list, so it must be changed in place rather than replaced.
	 */
	private ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();	
	private TextView mTvTitle ;
	private String mNameFromIntent;
	private LinearLayout mBack;
	private String bwbm;



	private Activity mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 		
		setContentView(R.layout.common_sick_ness_layout);
		ActivityStackManager.add(this);
		setUpView();
		// loadListener uses mContext for its toasts, so it is set before loadData starts the
		// query.
		mContext = this;
		setUpController();
		loadData();
		
	}
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent it = new Intent();
			it.setClass(HumanBodyPlaceActivity.this, HumanBodyPlaceQuestionActivity.class);
			// position indexes datas directly because the adapter's row ids equal positions; a key
			// missing from the row yields a null extra.
			it.putExtra("CMC", datas.get(position).get("CMC"));
			it.putExtra("CBM", datas.get(position).get("CBM"));
			startActivity(it);
		}
		
	};
	
	View.OnClickListener onBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
			
		}
	};
	private void setUpController() {
		mLvCategory.setOnItemClickListener(itemListener);
		mBack.setOnClickListener(onBack);
	}
	
	private void loadData() {
		
	// The adapter is attached empty before the request, and rows appear once loadListener appends
	// them.
	adapter = new CategoryAdapter(datas);	
	mLvCategory.setAdapter(adapter);	
	HashMap<String, String> params = new HashMap<String, String>();
	// bwbm comes from the launching intent and is passed as it is, so it is null when that extra
	// was absent.
	params.put("PAR.3",bwbm);		
	new WSTask(this, loadListener, "KK20068|Query", params, 1).execute();
	}

	@SuppressWarnings("unchecked")
	WSTask.TaskListener loadListener = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String actionCode, Object actionResult) {
			XMLObjectList recorList;
				if(actionResult != null) {
					recorList = (XMLObjectList)actionResult;
					ArrayList<HashMap<String, String>> listNew = recorList.getContent();
					// A non-null result with zero rows gets the same no-data toast as a null
					// result or an error.
					if(listNew.size() > 0 ) {
						datas.addAll(listNew);
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(mContext, getString(R.string.no_data_found), Toast.LENGTH_LONG).show();;
					}
				}else {
					Toast.makeText(mContext, getString(R.string.no_data_found), Toast.LENGTH_LONG).show();;
				}
			
		}

		@Override
		public void onError(String actionCode, String errorCode, Exception exception) {
			Toast.makeText(mContext, getString(R.string.no_data_found), Toast.LENGTH_LONG).show();;
			
		}
	};

	private void setUpView() {
		mBack = (LinearLayout)findViewById(R.id.back);
		mLvCategory = (ListView) findViewById(R.id.lv_category);
		mTvTitle = (TextView)findViewById(R.id.title);
		Intent intent = this.getIntent();
		this.mNameFromIntent = intent.getStringExtra("name");
		this.bwbm = intent.getStringExtra("bwbm");
		mTvTitle.setText(this.mNameFromIntent);
		ImageView iv = (ImageView) this.findViewById(R.id.house);
		iv.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	public void goBack(View view) {
		finish();
	}


	@Override
	protected void onDestroy() {		
		super.onDestroy();
	}
	
	class CategoryAdapter extends BaseAdapter{
		private ArrayList<HashMap<String, String>> data = null;
		public CategoryAdapter(ArrayList<HashMap<String, String>> inCategoryList) {
			this.data = inCategoryList;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// A fresh row view is inflated on every call, and only its label is filled, with the
			// row's CMC value.
			View view = getLayoutInflater().inflate(R.layout.check_result_category_item, null);
			TextView cateName = (TextView) view.findViewById(R.id.tv_category_name);
			cateName.setText(data.get(position).get("CMC"));
			return view;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		@Override
		public int getCount() {
			return data.size();
		}
	}
	
}
