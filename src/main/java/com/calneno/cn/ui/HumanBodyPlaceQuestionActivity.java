/*
 * Lets the user pick symptoms in two rounds and then passes the chosen codes to the sickness
 * screen. The starting code from the "CBM" extra seeds cbms and the first query. Tapping a row
 * flips its isClick flag, adds or removes its CBM in cbms, and adds or removes its CMC in the
 * comma-separated title. The first Next press clears the list and queries again with every code
 * chosen so far; the second press joins cbms with "|" and opens HumanBodyPlaceSicknessActivity.
 * Both queries report to the same loadListener, which fills datas, shared by reference with the
 * adapter.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.webservice.WSTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class HumanBodyPlaceQuestionActivity extends Activity{


	/**
	 * Holds the selected CBM codes in selection order, without duplicates. It is kept across the
	 * second query, so first-round picks stay selected even though their rows are gone.
	 */
	private List<String> cbms = new ArrayList<String>();//chosed items
	private String cbm = "";
	private ListView mLvQuestion;

	private CategoryAdapter adapter;
	private ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();	
	private TextView mTvTitle ;
	private String mNameFromIntent;
	private LinearLayout mIvBack;
	private Activity mContext;
	private Button mBtnNext = null;
	/**
	 * Stays false until the first Next press with a selection; after that, Next navigates instead
	 * of reloading.
	 */
	private boolean isSecondQuery = false;	//if query for second time

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.add(this);
		setContentView(R.layout.human_body_place_question_layout);
		setUpView();
		mContext = this;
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
			



		}

	};
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
			HashMap<String , String> item = datas.get(position);
			
			// Every row has an isClick value because loadListener sets it to "false" before rows
			// are added. checked is the state before this tap.
			boolean checked = item.get("isClick").equals("true");
		
			
			if(checked) {  //cancel the selection
				item.put("isClick", "false");
			} else {
				item.put("isClick", "true");
			}	
			
			String cbm = item.get("CBM") ;
			if (checked) {
				cbms.remove(cbms.indexOf(cbm));	
			} else {
				// The code may already be present, for example the starting CBM seeded in
				// setUpView, so it is added only once.
				if(cbms.indexOf(cbm) == -1) {
					cbms.add(cbm);
				}
			}
			

			String cmc = item.get("CMC");
			String title = mTvTitle.getText().toString();
			if (checked) {
				// Only whole names equal to cmc are removed, keeping separators tidy. For example,
				// "Head,Fever,Cough" loses Fever and becomes "Head,Cough".
				title = removeName(title, cmc);
				
			} else {
				// Adds the name only when no whole comma-separated part already equals it, so a
				// name that is merely a substring of another part still gets added.
				if (!Arrays.asList(title.split(",")).contains(cmc)) {
					title = title + "," + cmc; 
				}
			}
			
			
			mTvTitle.setText(title);
			// Redraws the rows so each CheckBox reflects the flipped isClick value.
			adapter.notifyDataSetChanged();

		}
	};

	private void setUpController() {
		mLvQuestion.setOnItemClickListener(itemListener);
		mBtnNext.setOnClickListener(nextListener);
		mIvBack.setOnClickListener(onclick);
	}

	private void loadData() {

		adapter = new CategoryAdapter(datas);	
		mLvQuestion.setAdapter(adapter);	
		// Replaces the listener set in setUpController, so the toggling handler is the one in
		// effect as long as loadData runs after setUpController.
		this.mLvQuestion.setOnItemClickListener(listener);
		HashMap<String, String> params = new HashMap<String, String>();
		// The first query uses only the starting code, which is null when that extra was absent.
		params.put("PAR.3", this.cbm);		
		new WSTask(this, loadListener, "KK20068|loadBasicSymptom", params, 1).execute();
	}

	@SuppressWarnings("unchecked")
	WSTask.TaskListener loadListener = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String actionCode, Object actionResult) {
			XMLObjectList recorList;
			if(actionResult != null) {
				recorList = (XMLObjectList)actionResult;
				ArrayList<HashMap<String, String>> listNew = recorList.getContent();
				
				for(int i=0; i<listNew.size() ; i++) {
					// Every new row starts unchecked, because the adapter and the click handler
					// both read isClick and expect it to be present.
					listNew.get(i).put("isClick", "false");
				}
				if(listNew.size() > 0 ) {
					datas.addAll(listNew);
					adapter.notifyDataSetChanged();
				} else {
					// An empty result is handled like a failure: the toast is shown and Next is
					// hidden, so no further round or navigation can start from this screen.
					onError(null, null, null);
				}
				
			} 

		}

		@Override
		public void onError(String actionCode, String errorCode, Exception exception) {
			Toast.makeText(mContext, getString(R.string.no_data_found), Toast.LENGTH_LONG).show();
			mBtnNext.setVisibility(View.GONE);
		}
	};
	
	private void setUpView() {

		mLvQuestion = (ListView) findViewById(R.id.lv_question);
		mIvBack = (LinearLayout)findViewById(R.id.back);
		mTvTitle = (TextView)findViewById(R.id.title);
		
		Intent intent = this.getIntent();
		this.mNameFromIntent = intent.getStringExtra("CMC");
		
		this.cbm  = intent.getStringExtra("CBM");
		
		// The literal text "null" is handled like a missing extra, and in both cases nothing seeds
		// cbms.
		if (this.cbm != null && !"null".equals(this.cbm)) {
			this.cbms.add(cbm);
		}
		
		if (this.mNameFromIntent == null) {
			this.mNameFromIntent = "";
		} else {
			this.mNameFromIntent = this.mNameFromIntent.trim();
		}
		
		mTvTitle.setText(this.mNameFromIntent);
		
		this.mBtnNext = (Button)findViewById(R.id.btn_next);

		ImageView iv = (ImageView) this.findViewById(R.id.house);
		iv.setVisibility(View.INVISIBLE);
	}
	
	View.OnClickListener nextListener = new View.OnClickListener(){

		@Override
		public void onClick(View arg0) {
			
			if (cbms.size() < 1) {
				Toast.makeText(mContext,getString(R.string.select_zz),Toast.LENGTH_LONG).show();
			} else {
				if (isSecondQuery) {			//already click the next button
					Intent it = new Intent();
					it.setClass(HumanBodyPlaceQuestionActivity.this, HumanBodyPlaceSicknessActivity.class);
					String s= "" ;
					for(String cbm: cbms) {
						if(!StringUtils.isNull(cbm) && !"null".equals(cbm)) {
							s = s + "|" + cbm;
						}
					}
					// Joining puts a "|" before each code, and substring(1) drops the first one;
					// for example, codes A and B give "|A|B" and then "A|B".
					it.putExtra("CBMS", s.substring(1));
					startActivity(it);
					// This screen finishes after launching, so going back from the sickness screen
					// skips it.
					finish();
				} else {
					loadSecondQueryData(); //load next question only once
				}
				
			}
			
		}
		
	};
	
	private void loadSecondQueryData() {
		
		// datas is cleared in place and the adapter notified before the request, so the old rows
		// vanish at once and loadListener appends the new ones.
		this.datas.clear();
		this.adapter.notifyDataSetChanged();
		this.isSecondQuery = true;
		String s= "";		
		
		for(String cbm: cbms) {
			s = s + "|" + cbm;
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		// cbms has at least one code here because nextListener checks its size first, so the
		// joined string is non-empty.
		params.put("PAR.3", s.substring(1));	
		new WSTask(this, loadListener, "KK20068|loadSecondSymptom", params, 1).execute();
	}
	


	private String removeName(String title, String cmc) {
		// Limit -1 keeps empty parts, including trailing ones, and every part equal to cmc is
		// dropped, not just the first.
		String[] parts = title.split(",", -1);
		String result = "";
		for (int i = 0; i < parts.length; i++) {
			if (!parts[i].equals(cmc)) {
				result = i > 0 ? result + "," + parts[i] : parts[i];
			}
		}
		return result;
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
			ViewHolder holder  = null;
			
			if(convertView == null)  {
				convertView = getLayoutInflater().inflate(R.layout.human_body_question_item, null);
				holder = new ViewHolder();
				holder.mName = (TextView) convertView.findViewById(R.id.tv_category_name);
				holder.mBox = (CheckBox) convertView.findViewById(R.id.cb_question);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (holder != null) {
				HashMap<String, String> hashMap = data.get(position);
				holder.mName.setText(hashMap.get("CMC"));
				
				
				// Both the checked and unchecked states are set because a recycled row keeps the
				// CheckBox state of the row it showed before.
				if(hashMap.get("isClick").equals("true")) {
					holder.mBox.setChecked(true);
				}else {
					holder.mBox.setChecked(false);
				}
				
			}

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

	
	class ViewHolder {
		TextView mName;
		CheckBox mBox;
		
	}


}
