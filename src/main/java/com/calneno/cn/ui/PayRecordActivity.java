/*
 * Shows one year's payment records in a list fetched from a web service, and lets the user step
 * between years. loadDatas sends the selected year through WSTask. loadListener.onSuccess then
 * rebuilds the shared datas list, merging reply rows that share an order key into one
 * PayRecordItem with several sub items, and PayAdapter draws datas. The reply's StartYear and
 * NowYear attributes set the bounds that the previous and next buttons check before changing
 * useYear. Tapping a row hands that record to PayRecordDetailsActivity, and a failed or empty load
 * swaps the list for the error view, which reloads nowYear when tapped.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.model.PayRecordItem;
import com.calneno.cn.model.PayRecordSubItem;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.webservice.WSTask;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PayRecordActivity extends Activity {
	private Activity context;
	private ListView mListView;
	private LinearLayout mBack,mError;
	private Button mPre,mNext;
	private TextView mYear;
	private PayAdapter mAdapter;
	/**
	 * Shared by the adapter, the load listener and the item click handler; it is cleared and
	 * refilled on each successful load, ordered by each order key's first row.
	 */
	private List<PayRecordItem> datas=new ArrayList<PayRecordItem>();
	/**
	 * These start at 2015 until a reply overwrites startYear and nowYear; the previous and next
	 * buttons keep useYear within startYear to nowYear.
	 */
	private int startYear = 2015;
	private int nowYear = 2015;
	private int useYear = 2015;
	
	private String year = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.pay_record_layout);
		context=this;
		super.onCreate(savedInstanceState);
		context=this;
		setUpView();
		setUpController();
		// The first query is for 2015, the same as the initial useYear.
		loadDatas("2015");
		
	}
	/*
	 *载入数据
	 */
	private void loadDatas(String year) {
		// Each request first shows the list again and hides the error view, undoing any earlier
		// onError.
		mListView.setVisibility(View.VISIBLE);
		mError.setVisibility(View.GONE);
		HashMap<String, String> loadParams = new HashMap<String, String>();
		loadParams.put("YEAR", year);
		// A null or empty year still labels the header 2015年, while the request carries the value
		// as given.
		if(StringUtils.isNull(year)){
			mYear.setText("2015年");
		}else{
			mYear.setText(year+"年");
		}
		// The reply arrives asynchronously in loadListener, through onSuccess or onError.
		new WSTask(context, loadListener, "KK20106|Query", loadParams, 1,true).execute();
		
	}
	private void setUpController() {
		mBack.setOnClickListener(click);
		mPre.setOnClickListener(click);
		mNext.setOnClickListener(click);
		mError.setOnClickListener(click);
		mListView.setOnItemClickListener(itemClick);
	}
	
	/**
	 * Linear search of datas for the record whose order equals id; it returns null for a null id
	 * or no match.
	 */
	protected PayRecordItem hasThisRecord(String id) {
		for (PayRecordItem p:datas) {
			if(p.order!=null&&p.order.equals(id)){
				return p;
			}
		}
		return null;
	}
	/**
	 * 获得View控件ID
	 */
	private void setUpView() {
		mError=(LinearLayout) findViewById(R.id.error_tip);
		TextView title=(TextView) findViewById(R.id.title);
		title.setText(getString(R.string.my_pay_list));
		mYear=(TextView) findViewById(R.id.year);
		mPre=(Button) findViewById(R.id.pre);
		mNext=(Button) findViewById(R.id.next);
		mListView=(ListView) findViewById(R.id.lv_pay_list);
		mAdapter=new PayAdapter();
		mListView.setAdapter(mAdapter);
		mBack=(LinearLayout) findViewById(R.id.back);
	}
	class Holder{
		TextView title;
		TextView money;
		TextView hospital;
		TextView date;
		TextView state;
		LinearLayout sub;
	}
	class PayAdapter extends BaseAdapter{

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
			Holder holder;
			// Only a new row is inflated and has its views cached in a Holder tag; a recycled row
			// reuses that holder.
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.pay_record_item, null);
				holder=new Holder();
				holder.title=(TextView) convertView.findViewById(R.id.title);
				holder.money=(TextView) convertView.findViewById(R.id.money);
				holder.hospital=(TextView) convertView.findViewById(R.id.hospital);
				holder.date=(TextView) convertView.findViewById(R.id.datetime);
				holder.state=(TextView) convertView.findViewById(R.id.state);
				holder.sub=(LinearLayout) convertView.findViewById(R.id.sub);
				convertView.setTag(holder);
			}else{
				holder=(Holder) convertView.getTag();
			}
			if(holder!=null){
				PayRecordItem data=datas.get(position);
				holder.title.setText(data.hospital);
				String money=parse(data.money);
				holder.money.setText("总金额(元)："+money);
				holder.hospital.setText(data.hospital);
				holder.date.setText(data.datetime);
				// State 30 uses the topic colour, 0 red, and anything else gray, while the shown
				// text comes from stateValue.
				if("30".equals(data.state)){
					holder.state.setTextColor(getResources().getColor(R.color.topic_color));
				}else if("0".equals(data.state)){
					holder.state.setTextColor(Color.RED);
				}else{
					holder.state.setTextColor(Color.GRAY);
				}
				holder.state.setText(data.stateValue);
				int index=0;
				// Clears the sub lines a recycled row kept from the record it showed last.
				holder.sub.removeAllViews();
				if(data.items!=null&&data.items.size()>0){
					for (PayRecordSubItem sub : data.items) {
						View view=getLayoutInflater().inflate(R.layout.pay_record_sub_item, null);
						TextView name=(TextView) view.findViewById(R.id.item_name);
						TextView value=(TextView) view.findViewById(R.id.item_value);
						name.setText(sub.name);
						value.setText(parse(sub.value)+"(元)");
						holder.sub.addView(view);
						// The fourth sub item becomes a prompt line with the dianji text and no
						// value, and the loop stops; five items give three priced lines plus the
						// prompt, and exactly four items do the same.
						if(index>=3){
							name.setText(getString(R.string.dianji));
							name.setTextColor(getResources().getColor(R.color.topic_color));
							value.setVisibility(View.GONE);
							break;
						}
						index++;
					}
					
				}
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Gives two decimals, or 未知 for a null or empty string; #.00 drops a zero integer part, so 0.5
	 * formats to .50 and gets its 0 back as 0.50. Non-numeric input makes Double.valueOf throw
	 * NumberFormatException to the caller.
	 */
	public static String parse(String money){
		String temp = null;
		if(!StringUtils.isNull(money)){
			 temp = new DecimalFormat("#.00").format(Double.valueOf(money));
		 }else{
			 temp = "未知";
		 }
		//保证小数点前面有数字
		 if(temp.startsWith("."))
			 temp = "0"+temp;
		return temp;
	}
	/**
	 * 按钮监听
	 */
	View.OnClickListener click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.pre:
				// The year is decremented before it is sent, so from 2016 with startYear 2015 the
				// query is for 2015.
				if(useYear>startYear){
					loadDatas(--useYear+"");
				}else{
					Toast.makeText(context, getString(R.string.no_result_year), Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if(useYear<nowYear){
					loadDatas(++useYear+"");
				}else{
					Toast.makeText(context, getString(R.string.no_result_year), Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.error_tip:
				// Retry reloads nowYear whichever year was on screen.
				loadDatas(nowYear+"");
				break;
			default:
				break;
			}
		}
	};
	WSTask.TaskListener loadListener=new WSTask.TaskListener() {
		
		@Override
		public void onSuccess(String action, Object result) {
			if(result !=null){
				try{
				   // Old records go first, so merging by order key only sees rows of this reply.
				   datas.clear();
				   XMLObjectList list = (XMLObjectList) result;
				   ArrayList<HashMap<String, String>> con = list.getContent();
						    
				   if(con!=null){
					   // An empty reply refreshes the list to empty, then shows the error view
					   // through onError.
					   if(con.size()==0){
						   mAdapter.notifyDataSetChanged();
						   onError(null, null, null);
						   return;
					   }
					   for(HashMap<String, String> map : con){
						   // The first row of an order sets all fields; later rows only append
						   // their description on a new line. Every row adds one sub item.
						   PayRecordItem pay = hasThisRecord(map.get("CDDH"));
						   String description =null;
				            // The description falls back to the CXMMC value when CJYSM is null or
				            // empty.
				            if(StringUtils.isNull(map.get("CJYSM"))){
				            	description = map.get("CXMMC");
				            }else{
				            	description = map.get("CJYSM");
				            }
				           if(pay==null){
				            	pay = new PayRecordItem();
				            	
				            	pay.hospital = map.get("CMC");
				            	pay.money = map.get("MJE");//总额
				            	pay.datetime = map.get("DZFSJ");//时间
				            	pay.state = map.get("IZT");
				            	pay.stateValue = map.get("IZT1");
				            	pay.order = map.get("CDDH");
				            	pay.LSH = map.get("CJYLSH");
				            	pay.description = description;
				            	pay.agency = map.get("CFZJG");
				            	datas.add(pay);
				            }else{
				            	pay.description = pay.description + "\n" + description;
				            }
				                         
				            PayRecordSubItem items = new PayRecordSubItem();
				            items.name = description;
				            items.value = map.get("MSSJE");
				            items.descripton = description;
				            pay.items.add(items);
					   }
				   }
				    mAdapter.notifyDataSetChanged(); 
				    // A missing or unparsable attribute throws NumberFormatException into the
				    // catch, which shows the error view after the list was already refreshed.
				    startYear=Integer.valueOf(list.getAttr().get("StartYear"));
				    nowYear = Integer.valueOf(list.getAttr().get("NowYear"));
				    // When useYear is 0 it takes nowYear; otherwise the header shows the selected
				    // year.
				    if(useYear==0){
				    	mYear.setText(nowYear+"年");
				    	useYear = nowYear;
				    }else{
				    	mYear.setText(useYear+"年");
				    }
				}catch(NumberFormatException e){
					onError(null, null, null);
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void onError(String action, String errmsg, Exception e) {
			mListView.setVisibility(View.GONE);
			mError.setVisibility(View.VISIBLE);
		}
	};
	/*
	 *条目监听
	 */
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Sends the record's order, hospital, date and the selected year as strings, plus the
			// whole record under data, which the details screen reads back.
			Intent it = new Intent(context, PayRecordDetailsActivity.class);
			it.putExtra("DDH",datas.get(position).order);
			it.putExtra("HOSPITAL",datas.get(position).hospital);
			it.putExtra("YEAR", useYear+"");
			it.putExtra("DATE", datas.get(position).datetime+"");
			it.putExtra("data", (Serializable) datas.get(position));
			startActivity(it);
		}
	};
}
