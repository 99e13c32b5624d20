/*
 * Shows a hospital stay's prepaid deposit summary and its payment records, and lets the user start
 * a recharge. onCreate reads the totals and stay identifiers from the launching intent and shows
 * them. loadRecord then asks the hospital web service for the record list. recordListener replaces
 * the shown totals with the server's values and refills recordInfos, which RecordAdapter reads.
 * The recharge button builds params from the stay number and Settings values, then opens
 * SelectPayActivity. When the activity receives a new intent whose payed flag is true, onNewIntent
 * reloads the records.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.busy.HospitalInfoS;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.webservice.WSTask;

import java.util.ArrayList;
import java.util.HashMap;

public class PrepaidPaymentActivity extends Activity{
	private Activity mContext;
	private LayoutInflater inflater;
	/**
	 * Shared list behind RecordAdapter; only recordListener fills it, and it clears the list first
	 * so a reload replaces the rows rather than appending to them.
	 */
	private ArrayList<RecordInfo> recordInfos = new ArrayList<RecordInfo>();
	private ListView recordListView;
	private RecordAdapter adapter;
	private LinearLayout recordLayout,successLayout;
	private TextView totalMoney,prepaidMoney,freeMoney;
	private String number;
	private TextView noData;
	private Button rechargeBtn;
	/**
	 * Raw intent values: the three money strings are shown as passed until the server replies, and
	 * outHosType decides whether loadRecord also sends payedDate.
	 */
	private String mTotalMoney,mPrepaidMoney,mFreeMoney,outHosType;
	private String payedDate; // 交费日期
	private String zyState;
	private String ztjzcs;
	
	/**
	 * Built fresh by payParams on each recharge click, just before it goes into the
	 * SelectPayActivity intent; null until the first click.
	 */
	HashMap<String, String> params;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prepaid_payment_layout);
		mContext = this;
		inflater = LayoutInflater.from(mContext);
		ActivityStackManager.add(this);
		// stepView must run before loadRecord, because it reads number, outHosType and ztjzcs from
		// the intent and creates the views and adapter that recordListener writes to.
		stepView();
		loadRecord();
	}
	
	private void stepView(){
		/*获取住院预交金信息*/
		Intent intent = getIntent();
		mTotalMoney = intent.getStringExtra("ZJE"); // 总费用
		mPrepaidMoney = intent.getStringExtra("ZYJJE"); // 住院预交金额
		mFreeMoney = intent.getStringExtra("YE"); // 余额
		payedDate = intent.getStringExtra("JZRQ");
		outHosType= intent.getStringExtra("ICYZL");
		number = intent.getStringExtra("ZYH"); // 住院号
		zyState = intent.getStringExtra("ZYZT"); // 住院状态
		ztjzcs = intent.getStringExtra("IZTJZCS"); // 中途结算次数
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("预交金");
		LinearLayout mBack = (LinearLayout) findViewById(R.id.back);
		rechargeBtn = (Button) findViewById(R.id.recharge);
		String hospitalState = HospitalInfoS.getmState(mContext);
		// The button stays visible only when the hospital state string contains "16" and ZYZT is
		// not "1". For example, a state containing 16 with ZYZT "2" keeps it, and any state
		// without 16 hides it whatever the status.
		if(hospitalState.contains("16")){ //判断是否开通 金额充值
			if("1".equals(zyState)){ // 预登记不支持充值
				rechargeBtn.setVisibility(View.GONE);
			}
		}else{
			rechargeBtn.setVisibility(View.GONE);
		}
		
		rechargeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// payParams must run first so params holds the current stay's data; the HashMap
				// goes into the intent as a Serializable extra, together with pay_type "4".
				payParams();
				Intent intent = new Intent(mContext,SelectPayActivity.class);
				intent.putExtra("pay_type", "4");
				intent.putExtra("payParams", params);
				mContext.startActivity(intent);
			}
		});
		
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		recordListView = (ListView)findViewById(R.id.record_list);
		noData = (TextView)findViewById(R.id.no_data);
		recordLayout = (LinearLayout)findViewById(R.id.recharge_layout);
		successLayout = (LinearLayout)findViewById(R.id.success_layout);
		
		totalMoney = (TextView)findViewById(R.id.total_money);
		prepaidMoney = (TextView)findViewById(R.id.prepaid_money);
		freeMoney = (TextView)findViewById(R.id.card_money);
		
		// These first totals are the intent strings as given, so a missing extra shows as "null";
		// recordListener later overwrites the same three labels with server values.
		totalMoney.setText("总费用: "+mTotalMoney+"元");
		prepaidMoney.setText("预交金总额: "+mPrepaidMoney+"元");
		freeMoney.setText("余额: "+mFreeMoney+"元");
		
		adapter = new RecordAdapter();
		recordListView.setAdapter(adapter);
	}
	
	/**
	 * Sends CZYH, ICYZL and IZTJZCS to the getYJJJL action at the hospital URL; DJZRQ is added
	 * only when ICYZL is "1". The reply goes to recordListener. Runs on create and again after a
	 * successful payment.
	 */
	private void loadRecord(){
		HashMap<String, String> param_department = new HashMap<String, String>();
		param_department.put("CZYH", number);
		param_department.put("ICYZL", outHosType);
		param_department.put("IZTJZCS", ztjzcs);
		if("1".equals(outHosType)){
			param_department.put("DJZRQ", payedDate);
		}
		WSTask task = new WSTask(mContext, recordListener, "KK10037|getYJJJL", param_department,
				1, Settings.getHospitalURL(mContext));
		task.execute();
	}

	/**
	 * Reads recordInfos directly, so it shows new rows only after notifyDataSetChanged; item ids
	 * are simply list positions.
	 */
	class RecordAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return recordInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return recordInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecordInfo info = recordInfos.get(position);
			
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is offered; its child views are cached
			// in a ViewHolder tag so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.prepaidpay_record_view, null);
				
				holder.type = (TextView)convertView.findViewById(R.id.type);
				holder.way = (TextView)convertView.findViewById(R.id.way);
				holder.money = (TextView)convertView.findViewById(R.id.money);
				holder.time = (TextView)convertView.findViewById(R.id.time);
				holder.ztLayout = (RelativeLayout)convertView.findViewById(R.id.ztjz_layout);
				holder.ztText = (TextView)convertView.findViewById(R.id.text_ztjz_je);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (holder != null) {
				// Visibility is set in both branches because a recycled row may come from a 中途结算
				// record; without the else branch, that extra line would show on other rows too.
				if("中途结算".equals(info.type)){
					holder.ztLayout.setVisibility(View.VISIBLE);
					holder.ztText.setText(info.ztMoney);
				}else{
					holder.ztLayout.setVisibility(View.GONE);
				}
				holder.type.setText(info.type);
				holder.way.setText(info.way);
				holder.money.setText(info.money);
				holder.time.setText(info.time.substring(0, 16));
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * CJZRYLKH is the stay number with every space removed, while CZYH keeps it unchanged; the
	 * remaining fields come from values stored in Settings.
	 */
	private void payParams() {
		params = new HashMap<String, String>();
		params.put("CJZRYLKH", number.replaceAll(" ", ""));
		params.put("CJGBM", Settings.getHospitalBM(mContext));
		params.put("CJGMC", Settings.getHospitalName(mContext));
		params.put("CBRXM", Settings.getName(mContext));
		params.put("CCZYXM", Settings.getMyName(mContext));
		params.put("CCZYID", Settings.getCID(mContext));
		params.put("CXB", Settings.getSex(mContext));
		params.put("CZYH", number);
		
	}
	
	class RecordInfo{
		public String type;
		public String way;
		public String money;
		public String time;
		public String ztMoney; // 中途结算费用
	}
	
	class ViewHolder{
		  TextView type;
		  TextView way;
		  TextView money;
		  TextView time;
		  RelativeLayout ztLayout;
		  TextView ztText;
	}
	
	WSTask.TaskListener recordListener = new WSTask.TaskListener() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String action, Object result) {
			// Any reply shows the summary area, even one with no records; the empty-content branch
			// below then hides the list and shows noData.
			successLayout.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
			XMLObjectList objectList = (XMLObjectList)result;
			recordInfos.clear();
			
			totalMoney.setText("总费用: "+objectList.getTotalMoney()+"元");
			prepaidMoney.setText("预交金总额: "+objectList.getPrepaidMoney()+"元");
			freeMoney.setText("余额: "+objectList.getFreeMoney()+"元");
			
			ArrayList<HashMap<String, String>> content = objectList.getContent();
			if(content != null && content.size() > 0){
				int size = content.size();
				for(int i=0; i<size; i++){
					HashMap<String, String> map = content.get(i);
					RecordInfo info = new RecordInfo();
					info.type = map.get("CBZ");
					info.way = map.get("CZFFS");
					info.money = map.get("MJE");
					info.time = map.get("DSJ");
					// ztMoney is built for every record: IZTJZCS 2 with MSJFY 150.00 gives
					// 第2次中途结算费用：150.00元. Only 中途结算 rows display it.
					info.ztMoney = "第"+map.get("IZTJZCS")+"次中途结算费用："+map.get("MSJFY")+"元";
					recordInfos.add(info);
				}
			}else{
				recordLayout.setVisibility(View.GONE);
				noData.setVisibility(View.VISIBLE);
			}
			
			// Runs after the loop: when at least one record was added, the list is shown and the
			// adapter is told to redraw.
			if(recordInfos != null && recordInfos.size() > 0){
				recordLayout.setVisibility(View.VISIBLE);
				noData.setVisibility(View.GONE);
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
		}
		
		@Override
		public void onError(String action, String errcode, Exception ex) {
			// On failure the summary is hidden and noData shown; errcode is toasted unless
			// StringUtils.isNull is true for it.
			successLayout.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
			
			if(!StringUtils.isNull(errcode))
				ToastShowUtil.showToast(mContext, errcode);
		}
	};
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Only a new intent with payed true triggers a reload; the stay fields read in stepView
		// are reused as they are.
		if(intent !=  null){
			boolean payed = intent.getBooleanExtra("payed", false); // 是否缴费成功
			if(payed){
				loadRecord();
			}
		}
		super.onNewIntent(intent);
	}
}
