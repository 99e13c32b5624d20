/*
 * Shows the sicknesses the web service matches to a set of chosen symptom codes and opens a search
 * page for the one tapped. The "|"-joined codes arrive in the "CBMS" extra, and loadData records
 * an access event and sends them to the analysis query. loadListener appends the returned rows to
 * datas, shared by reference with the adapter, and each row shows its CMC, CGS and RATE values. A
 * tap opens AppSearch with the row's CMC as title and a page URL carrying its CBM and CMC.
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
import com.calneno.cn.log.Record;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.Settings;
import com.calneno.cn.webservice.WSTask;

import java.util.ArrayList;
import java.util.HashMap;

public class HumanBodyPlaceSicknessActivity extends Activity {
	private ListView mLvQuestion;

	private CategoryAdapter adapter;
	private ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();	
	private TextView mTvTitle ;
	private LinearLayout mBack;
	private Activity context;

	/**
	 * Holds the codes as received, joined with "|" (for example "A|B"), and passes them unchanged
	 * as the query parameter.
	 */
	private String cbms;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 		
		setContentView(R.layout.human_body_sickness_layout);
		setUpView();
		// The access-event call in loadData and the error toast both need context, so it is set
		// before loadData runs.
		context = this;
		ActivityStackManager.add(this);
		setUpController();
		loadData();
		
	}

	
	View.OnClickListener onclick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			finish();
		};
	};
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			

			
			Intent it = new Intent();
			it.setClass(HumanBodyPlaceSicknessActivity.this, AppSearch.class);
			
			HashMap<String, String> hashMap = datas.get(position);
			String cmc = hashMap.get("CMC") ;
			it.putExtra("TITLE", cmc);
			it.putExtra("from", "humanbody");
			// The CMC value is used twice, as the search key and as the page title, alongside the
			// row's CBM.
			it.putExtra("URL", "http://203.0.113.42:8820//KKCLOUD/appsearch/sickness.jsp?cbm=" + hashMap.get("CBM")
					+"&key="+cmc+"&finalPageTitle="+cmc);
			startActivity(it);
		}
		
	};
	private void setUpController() {
		mLvQuestion.setOnItemClickListener(itemListener);
		mBack.setOnClickListener(onclick);
	}
	
	private void loadData() {
		
	adapter = new CategoryAdapter(datas);	
	mLvQuestion.setAdapter(adapter);	
	HashMap<String, String> params = new HashMap<String, String>();
	params.put("PAR.3",cbms);
	// The event is recorded before the request is sent, so it is logged whether or not the query
	// succeeds.
	Record.trackAccessEvent(context, "3002", "03", Settings.getGrid(this), "可能的疾病", "1");	
	new WSTask(this, loadListener, "KK20068|analyzeSymptom", params, 1).execute();
	}

	@SuppressWarnings("unchecked")
	WSTask.TaskListener loadListener = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String actionCode, Object actionResult) {
			XMLObjectList recorList;
			if(actionResult != null) {
				recorList = (XMLObjectList)actionResult;
				ArrayList<HashMap<String, String>> listNew = recorList.getContent();
				// An empty result adds nothing and shows no toast, and a null result is ignored,
				// so in both cases the list stays empty.
				datas.addAll(listNew);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onError(String actionCode, String errorCode, Exception exception) {
			// Only a failed request reaches this toast.
			Toast.makeText(context, getString(R.string.e_load), Toast.LENGTH_LONG).show();
		}
	};

	private void setUpView() {
		mBack = (LinearLayout)findViewById(R.id.back);
		mLvQuestion = (ListView) findViewById(R.id.lv_question);
		mTvTitle = (TextView)findViewById(R.id.title);
		
		Intent intent = this.getIntent();
		this.cbms = intent.getStringExtra("CBMS");
		
		mTvTitle.setText(getString(R.string.some_sickness));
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
			// Rows are reused when possible, and every field is set on each call, so a recycled
			// row never shows stale text.
			if( convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.human_body_sickness_item, null);
			}
			HashMap<String, String> hashMap = data.get(position);
			
			TextView sickNessName = (TextView) convertView.findViewById(R.id.tv_category_name);
			sickNessName.setText(hashMap.get("CMC"));
			TextView sickNessInfo = (TextView) convertView.findViewById(R.id.tv_category_info);
			sickNessInfo.setText(hashMap.get("CGS"));
			TextView rate = (TextView) convertView.findViewById(R.id.rate);
			rate.setText(hashMap.get("RATE"));
			
			return convertView;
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
