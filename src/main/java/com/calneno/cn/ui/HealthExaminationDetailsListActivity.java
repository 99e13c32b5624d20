/*
 * Shows one department's test items from an XML string passed in the "itemString" extra. onCreate
 * first builds the views and the adapter, then wires the back button, then parses the XML into the
 * datas list and notifies the adapter. The title is the root's LocalDeptName, or ZHMC when that is
 * empty. Each row shows name, result, reference value and unit, and abnormal rows are drawn in
 * red.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.model.HEDetailsList;
import com.calneno.cn.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class HealthExaminationDetailsListActivity extends Activity {
	private String itemString;
	private Activity context;
	private LinearLayout mBack;//返回
	private ListView mList;
	private ListAdapter adapter;
	private TextView mTitle;
	/**
	 * The single list behind ListAdapter; only loadData adds rows to it.
	 */
	private List<HEDetailsList> datas=new ArrayList<HEDetailsList>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.he_details_list);
		context = this;
		itemString=getIntent().getStringExtra("itemString");
		
		setUpvew();
		setupControl();
		loadData();
	}


	private void loadData() {
		String itemString = this.itemString;
		try {
			
		// With no extra the screen stays empty and no toast is shown.
		if (itemString != null) {
			Document dom;

			dom = DocumentHelper.parseText(this.itemString);

			Element root = dom.getRootElement();
			String departName = root.attributeValue("LocalDeptName");
			if (StringUtils.isNull(departName)) {
				departName = root.attributeValue("ZHMC");
			}

			mTitle.setText(departName);

			// Each direct child of the root becomes one row; an attribute that is missing gives
			// null for that field.
			List<Element> eles = root.elements();
			for (Element ele : eles) {
				HEDetailsList item=new HEDetailsList();
				item.setNeedRefrences(true);
				item.setNeedUnit(true);
				item.setName(ele.attributeValue("Name"));
				item.setResult(ele.attributeValue("Value"));
				item.setRefrences(ele.attributeValue("Value2"));// 参考值
				ele.attributeValue("BYC");
				item.setUnit(ele.attributeValue("Unit"));
				// Only a BYC value of exactly "1" marks the row abnormal.
				item.setException("1".equals(ele.attributeValue("BYC")));
				// A BJC value of "0" overrides both BYC and Value.
				boolean BJC= "0".equals(ele.attributeValue("BJC"));
				if(BJC){//辅诊拒检，所有内容都标红
					item.setException(true);
					item.setResult("拒检");
				}
				datas.add(item);
			}
			
			adapter.notifyDataSetChanged();

			Log.e("datas.size()", datas.size() + "");
			// A root with no children parses without error but yields no rows, so the same "no
			// data" toast is shown as on failure.
			if(datas.size()==0){
				Toast.makeText(context, getString(R.string.no_data_found), Toast.LENGTH_LONG).show();
			}
		}

		} catch (Exception e) {
			// Any parse or attribute error ends up here and shows the same toast as an empty
			// result.
			e.printStackTrace();
			Toast.makeText(context, getString(R.string.no_data_found), Toast.LENGTH_LONG).show();
		}

	}
	
	private void setUpvew(){
		mBack = (LinearLayout) findViewById(R.id.back);
		mList=(ListView) findViewById(R.id.list);
		adapter=new ListAdapter();
		mList.setAdapter(adapter);
		mTitle=(TextView) findViewById(R.id.title);
		mTitle.setText("");
		ImageView home = (ImageView) findViewById(R.id.house);
		home.setVisibility(View.INVISIBLE);
		
	}
	
	private void setupControl(){
		mBack.setOnClickListener(click);
	}
	
	View.OnClickListener click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.back:
				finish();
				break;
			}
			
		}
	};
	
	class ListAdapter extends BaseAdapter{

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

		/**
		 * Recycles rows through the Holder stored in the view tag. Both colour branches are needed
		 * because a recycled view keeps the colours of the row it last showed.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder h;
			if(convertView==null){
				h=new Holder();
				convertView=getLayoutInflater().inflate(R.layout.he_details_list_item, null);
				h.name=(TextView) convertView.findViewById(R.id.name);
				h.result=(TextView) convertView.findViewById(R.id.result);
				h.ref=(TextView) convertView.findViewById(R.id.ref);
				h.unit=(TextView) convertView.findViewById(R.id.unit);
				convertView.setTag(h);
			} else {
				h=(Holder) convertView.getTag();
			}
			
			HEDetailsList data=datas.get(position);
			h.name.setText(data.getName());
			h.result.setText(data.getResult());
			h.ref.setText(data.getRefrences());
			h.unit.setText(data.getUnit());
			boolean BYC=data.isException();
			if(BYC){
				h.name.setTextColor(Color.RED);
				h.result.setTextColor(Color.RED);
				h.ref.setTextColor(Color.RED);
				h.unit.setTextColor(Color.RED);
			} else {
				h.name.setTextColor(Color.BLACK);
				h.result.setTextColor(Color.BLACK);
				h.ref.setTextColor(Color.BLACK);
				h.unit.setTextColor(Color.BLACK);
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Caches the four text views of one row, so findViewById runs only when a row is first
	 * inflated.
	 */
	class Holder {
		TextView name;
		TextView result;
		TextView ref;
		TextView unit;
	}
	
}
