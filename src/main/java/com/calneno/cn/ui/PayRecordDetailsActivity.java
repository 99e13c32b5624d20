/*
 * Shows one payment record passed by PayRecordActivity under the data extra, filling the header
 * fields and one line per sub item in setUpView. loadListener can overwrite those fields from a
 * details reply of the web service, formatting the amount and shortening the time text. loadDatas
 * builds that request from a year, an order ID and the date field. The back button closes the
 * screen.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.model.PayRecordItem;
import com.calneno.cn.model.PayRecordSubItem;
import com.calneno.cn.model.XMLObject;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.webservice.WSTask;

import java.text.DecimalFormat;
import java.util.HashMap;

public class PayRecordDetailsActivity extends Activity {
	private Activity context;
	private TextView mHospital,mMoney,mDate,mName,mDescription,mBank,mNumber,mOrder;
	private LinearLayout mBack;
	private PayRecordItem item;
	private String year,date,order,hospital;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_record_details_layout);
		context=this;
		//接收传递过来的数据
		item = (PayRecordItem) getIntent().getSerializableExtra("data");
		setUpView();
		setUpController();
	}
	/*
	 *加载缴费详细数据 
	 */
	private void loadDatas(String year,String orderID){
		HashMap<String, String> loadParams = new HashMap<String, String>();
		loadParams.put("YEAR", year);
		loadParams.put("DDH", orderID);
		loadParams.put("DATE", date);
		// The request carries year, order ID and date, and its reply goes to loadListener.
		new WSTask(context, loadListener, "KK20106|QueryDetails", loadParams, 0,true).execute();
	}
	private void setUpView() {
		TextView title=(TextView) findViewById(R.id.title);
		title.setText(getString(R.string.my_pay_list_details));
		mBack=(LinearLayout) findViewById(R.id.back);
		mHospital=(TextView) findViewById(R.id.hospital);
		mMoney=(TextView) findViewById(R.id.money);
		mName=(TextView) findViewById(R.id.name);
		mDescription=(TextView) findViewById(R.id.description);
		mDate=(TextView) findViewById(R.id.date);
		mBank=(TextView) findViewById(R.id.bank);
		mNumber=(TextView) findViewById(R.id.number);
		mOrder=(TextView) findViewById(R.id.order);
		hospital= getIntent().getStringExtra("HOSPITAL");
		order = getIntent().getStringExtra("DDH");
		year = getIntent().getStringExtra("year");
		date = getIntent().getStringExtra("DZFSJ");
		
		mHospital.setText(item.hospital);
		mOrder.setText(item.order);
		// Hides the number row when the order is null or empty.
		if(StringUtils.isNull(item.order)){
			((LinearLayout)findViewById(R.id.number_ll)).setVisibility(View.GONE);
		}
		mMoney.setText(PayRecordActivity.parse(item.money));
		LinearLayout subLL=(LinearLayout) findViewById(R.id.sub);
		
		for (PayRecordSubItem sub : item.items) {
			View view = getLayoutInflater().inflate(R.layout.pay_record_sub_item, null);
			TextView name=(TextView) view.findViewById(R.id.item_name);
			TextView value=(TextView) view.findViewById(R.id.item_value);
			String nameString = sub.name;
			// When a sub item's description differs from its name, the description is shown with
			// each | turned into a line break; the list screen sets both to the same text, so its
			// sub items keep the name.
			if(!sub.name.equals(sub.descripton)){
				nameString = sub.descripton.replace("|", "\n");
			}
			name.setText(nameString);
			value.setText(PayRecordActivity.parse(sub.value)+"(元)");
			subLL.addView(view);
		}
		mDate.setText(item.datetime);
		mBank.setText(item.agency);
		mNumber.setText(item.LSH);
		mOrder.setText(item.order);
		if(item.description!=null){
			// In the overall description every | becomes a space.
			String temp = item.description.replace("|", " ");
			mDescription.setText(temp);
		}
	}

	private void setUpController() {
		mBack.setOnClickListener(click);
	}
	/*
	 *点击事件监听 
	 */
	View.OnClickListener click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;

			default:
				break;
			}
		}
	};
	/*
	 *网络访问监听 
	 */
	WSTask.TaskListener loadListener=new WSTask.TaskListener() {
		
		@Override
		public void onSuccess(String action, Object result) {
			if(result!=null){
				XMLObject o = (XMLObject) result;
				 HashMap<String, String> con = o.getContent();
				 String money = con.get("MJE");
				 try{
				 if(!StringUtils.isNull(money)){
					// 0.00 keeps a leading zero, so 0.5 shows as 0.50; if parsing fails, the raw
					// string is shown unchanged.
					money = new DecimalFormat("0.00").format(Double.valueOf(money));
				 }else{
					money = "未知";
				 }
				 }catch(NumberFormatException e){
					 e.printStackTrace();
				 }
				mMoney.setText(money);
				mName.setText(con.get("CXMMC"));
				mDescription.setText(con.get("CJYSM"));
				String DZFSJ = con.get("DDDSJ");
				// Keeps only the first 19 characters; null or shorter values pass through
				// unchanged.
				if(DZFSJ!=null&&DZFSJ.length()>19){
					DZFSJ = DZFSJ.substring(0, 19);
				}
				mDate.setText(DZFSJ);
				mNumber.setText(con.get("CJYLSH"));
				mBank.setText(con.get("CFZJG"));
				mOrder.setText(con.get("CDDH"));
			}
		}

		@Override
		public void onError(String action, String errmsg, Exception e) {
			
		}
	};
}
