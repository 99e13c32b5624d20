/*
 * Shows a treatment card's hospital, card number, balance and recharge history, and opens a
 * payment screen to recharge the card. onCreate reads the card details from the launching intent
 * in stepView, creates the adapter, then loadRecord sends a card-detail request whose listener
 * sets the balance and fills the shared recordInfos list that RechargeAdapter draws. The recharge
 * button builds the payment params and starts SelectPayActivity. A later intent carrying
 * payed=true reloads the record. The call order in onCreate matters, because loadRecord needs
 * number and requestURL from stepView and calls notifyDataSetChanged on the adapter.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.model.RechargeRecordInfo;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.webservice.WSTask;
import com.calneno.cn.webservice.WSTask.TaskListener;

import java.util.ArrayList;
import java.util.HashMap;

public class TreatmentCardRecharge extends Activity{
	private Activity mContext;
	private LayoutInflater inflater;
	private TextView hospitalName,cardNumber,money,noData;
	private Button recharge;
	private ListView recordListView;
	private LinearLayout recordLayout;
	/**
	 * The listener appends to this list and the adapter reads from it. loadRecord clears it before
	 * each request, so reloading after a payment does not repeat rows.
	 */
	private ArrayList<RechargeRecordInfo> recordInfos = new ArrayList<RechargeRecordInfo>();
	private RechargeAdapter rechargeAdapter;
	/**
	 * Rebuilt by payParams on every recharge click, so it always holds the values from the latest
	 * click.
	 */
	HashMap<String, String> params;
	private String name,number,requestURL,type,hospitalBM;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_of_treatment_coast);
		mContext = TreatmentCardRecharge.this;
		inflater = LayoutInflater.from(mContext);
		ActivityStackManager.add(this);
		stepView();
		// Must exist before loadRecord runs, since loadRecord calls notifyDataSetChanged on it.
		rechargeAdapter = new RechargeAdapter();
		loadRecord();
	}

	private void stepView(){
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText("就诊卡详情");
		LinearLayout mBack = (LinearLayout)findViewById(R.id.back);
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		requestURL = intent.getStringExtra("URL");
		name = intent.getStringExtra("hospitalName");
		number = intent.getStringExtra("cardNumber");
		// put a space after every character except the last, for display
		number = number.replaceAll(".{1}(?!$)", "$0 ");
		hospitalBM = intent.getStringExtra("hospitalBM");
		hospitalName = (TextView) findViewById(R.id.hospital);
		cardNumber= (TextView) findViewById(R.id.card_number);
		money = (TextView) findViewById(R.id.card_money);
		recordListView = (ListView) findViewById(R.id.record_list);
		noData = (TextView) findViewById(R.id.no_data);
		recordLayout = (LinearLayout)findViewById(R.id.recharge_layout);
		recharge = (Button) findViewById(R.id.recharge);
		hospitalName.setText(name);
		// The spaced number is shown underlined by passing a small HTML fragment through
		// Html.fromHtml.
		cardNumber.setText(Html.fromHtml("卡号: <u>"+number+"</u>"));
		recharge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The params are built at click time, so the Settings values read in payParams are
				// current when SelectPayActivity starts.
				payParams();
				Intent intent =  new Intent(mContext, SelectPayActivity.class);
				intent.putExtra("pay_type", "3");
				intent.putExtra("URL", requestURL);
				intent.putExtra("payParams", params);
				intent.putExtra("JGBM", hospitalBM);
				mContext.startActivity(intent);
			}
		});
	}

	private void payParams(){
		params = new HashMap<String, String>();
		// Strips the display spaces that stepView added, for example "1 2 3" becomes "123", so the
		// raw card number is sent.
		params.put("CJZRYLKH", number.replaceAll(" ", ""));
		params.put("CJZRXM", Settings.getName(mContext));
		params.put("CJGMC", name);
		params.put("CJGBM", hospitalBM);
		// The noCheck endpoint passed here differs from the "/YxESB/http/do" endpoint that
		// loadRecord queries.
		params.put("CKKHISURL", requestURL+"/YxESB/http/noCheck");
		params.put("CCZYXM", Settings.getMyName(mContext));
		params.put("CCZYID", Settings.getCID(mContext));
	}

	@Override  
	protected  void  onNewIntent(Intent intent) {  
		// Only an intent whose payed extra is true triggers a reload. A null intent or any other
		// intent leaves the screen unchanged.
		if(intent!=null){
			boolean payed = intent.getBooleanExtra("payed", false);
			if(payed){
				loadRecord();
			}
		}
		super.onNewIntent(intent);  
	}
	TaskListener recordListener =new TaskListener() {
		@Override
		public void onSuccess(String action, Object result) {
			// The recharge button is shown only after a successful query. onError hides it again.
			recharge.setVisibility(View.VISIBLE);
			XMLObjectList objectList = (XMLObjectList) result;
			String balance = objectList.getMoney();
			if(StringUtils.isNull(balance)){
				money.setText("余额:查询失败");
			}else{
				money.setText("余额:"+balance+"元");
			}
			ArrayList<HashMap<String, String>> content = objectList.getContent();
			// A null or empty content list hides the record area and shows the no-data text. The
			// check below then decides visibility again from recordInfos.
			if(content!=null&&content.size()>0){
			for(int i=0;i<content.size();i++){
				RechargeRecordInfo info = new RechargeRecordInfo();
				HashMap<String, String> hashMap = content.get(i);
				info.setMoney(hashMap.get("MJE"));
				info.setWay(hashMap.get("CZFFS"));
				info.setTime(hashMap.get("DCZSJ"));
				recordInfos.add(info);
			}
			}else{
				recordLayout.setVisibility(View.GONE);
				noData.setVisibility(View.VISIBLE);
			}

			if(recordInfos != null && recordInfos.size() > 0){
				recordLayout.setVisibility(View.VISIBLE);
				noData.setVisibility(View.GONE);
				// The adapter is attached again on every success, so the list shows the rows just
				// added.
				recordListView.setAdapter(rechargeAdapter);
				try {
					rechargeAdapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
			}
		}
		@Override
		public void onError(String action, String errcode, Exception ex) {
			// Any failure hides both the recharge button and the history. A toast appears only
			// when errcode is non-empty.
			recharge.setVisibility(View.GONE);
			recordLayout.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
			if(!StringUtils.isNull(errcode)){
				ToastShowUtil.showToast(mContext, errcode);
			}
		}
	};

	private void loadRecord(){
		recordInfos.clear();
		// Notifying right after clearing empties the visible list while the new request is
		// pending, so old rows never stay next to a new balance.
		rechargeAdapter.notifyDataSetChanged();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("CYLKH", number.replaceAll(" ", ""));
		String url = requestURL + "/YxESB/http/do";
		// The request runs asynchronously through execute. Its result arrives in recordListener's
		// onSuccess or onError.
		new WSTask(mContext, recordListener, "KK10027|getCardDetail", params, 1,url).execute();
	}

	class RechargeAdapter extends BaseAdapter{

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
			// Rows are recycled: a new view is inflated only when convertView is null, and
			// otherwise its tagged ViewHolder is reused to avoid repeated findViewById calls.
			RechargeRecordInfo rechargeInfo = recordInfos.get(position);
			ViewHolder holder = null;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.view_of_recharge_record, null);
				holder = new ViewHolder();
				holder.rechargeMoney = (TextView) convertView.findViewById(R.id.money);
				holder.rechargeWay = (TextView) convertView.findViewById(R.id.way);
				holder.rechargeTime = (TextView) convertView.findViewById(R.id.time);
				holder.line =convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder )convertView.getTag();
			}
			if(holder != null){
				holder.rechargeMoney.setText(rechargeInfo.getMoney());
				holder.rechargeWay.setText(rechargeInfo.getWay());
				holder.rechargeTime.setText(rechargeInfo.getTime());
			}

			return convertView;
		}

	}

	class ViewHolder{
		public TextView rechargeMoney;
		public TextView rechargeWay;
		public TextView rechargeTime;
		public View line;
	}
}
