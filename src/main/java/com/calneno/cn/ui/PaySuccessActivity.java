/*
 * Shows the result of a registration, fee payment or card recharge once the user has paid.
 * onCreate reads the order ID and pay type from the intent and binds the views. Ten seconds later
 * it dismisses the loading dialog and asks the hospital web service for the pay status through
 * loadData. listener reads the returned order number, re-queries while it is empty, and on success
 * loads the registration details or the paid-item list. loadPayedList prepares that list off the
 * UI thread for PayedListAdapter, and the OK, cancel and back actions all end in onBack.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.YiXinApp;
import com.calneno.cn.busy.HospitalInfoS;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.DateUtils;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.view.CustomViewDialog;
import com.calneno.cn.webservice.Tools;
import com.calneno.cn.webservice.WSTask;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 支付完成
 *
 */
public class PaySuccessActivity extends Activity {
	private LinearLayout mPD;
	
	private Button buttonCancel,buttonOk;
	
	/**
	 * Pay type codes, judging by the texts the listener shows: 100 is registration, 200 is fee
	 * payment, and 300 and 400 are recharges. It stays 0 when the intent has no payType extra.
	 */
	private int payType = 0;
	private TextView name,number,depart,date;
	private LinearLayout detailLayout;
	private TextView queueNumber;
	private String result = "";
	private String orderID = "";
	private String orderNumber = "";
	private ListView payList;
	private Activity mContext;
	private TextView payInfo;
	private PayedListAdapter mPayedListAdapter;
	private ArrayList<HashMap<String, String>> mDataPayedList = new ArrayList<HashMap<String,String>>();
	/**
	 * Formats amounts with two decimals; onCreate sets half-up rounding, so 7.126 shows as 7.13
	 * and 3.5 as 3.50.
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	private TextView returnMoney;
	/**
	 * Becomes true only when a status reply carries a non-empty order number, and any later
	 * onError resets it; the OK button uses it to pick where to go.
	 */
	private boolean success = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_of_pay_success);
		
		mContext = this;
		df.setRoundingMode(RoundingMode.HALF_UP);
		initData();
		stepView();
	}
	/**
	 * Counts status replies that came back without an order number; the Retry button sets it back
	 * to 0.
	 */
	int index = 0;
	WSTask.TaskListener  listener = new WSTask.TaskListener() {
		
		@Override
		public void onSuccess(String action, Object result) {
			XMLObjectList o = (XMLObjectList) result;
			// Only the first row of the status reply is read; payType 400 takes the order number
			// from CSJH, every other type from CSFD.
			if(payType == 400){
				orderNumber = o.getContent().get(0).get("CSJH");
			}else{
				orderNumber = o.getContent().get(0).get("CSFD");
			}
			if(!StringUtils.isNull(orderNumber)){
				returnMoney.setVisibility(View.GONE);
				success = true;
				if(payType == 100){
					payInfo.setText("挂号成功");
					loadRegisterInfo();
					buttonCancel.setVisibility(View.GONE);
					buttonOk.setText("确定");
				}else if(payType == 200 ){
					payInfo.setText("缴费成功");
					loadPayData();
					buttonCancel.setVisibility(View.GONE);
					buttonOk.setText("确定");
				}else if(payType == 300 || payType == 400){
					payInfo.setText("充值成功");
				}
			}else{
				// An empty order number is routed into onError with action "2000.01", the one
				// action that leads to a re-query rather than a failure message.
				onError("2000.01", "", null);
			}
		}
		
		@Override
		public void onError(String action, String errcode, Exception ex) {
			success = false;
			if("2000.01".equals(action)){
				// Trace: the first empty reply makes index 1 and queries again, the second makes
				// it 2 and queries again, and the third makes it 3, so the failure text and Retry
				// button appear after three queries in all.
				index ++;
				if(index < 3){
					loadData();
				}else{
					payInfo.setText("查询失败");
					returnMoney.setVisibility(View.VISIBLE);
					returnMoney.setText("您已经付款成功，请稍后自行查询，如果十分钟后还未查询到数据，费用将随后退换给您！");
					buttonCancel.setVisibility(View.VISIBLE);
					buttonOk.setText("重试");
				}
			}else{
				// Any other action shows a per-type failure line and a refund notice, and leaves
				// the buttons unchanged.
				if(payType == 100){
					payInfo.setText("挂号失败");
				}else if(payType == 200){
					payInfo.setText("缴费失败");
				}else if(payType == 300){
					payInfo.setText("充值失败");
				}else if(payType == 400){
					payInfo.setText("充值失败");
				}
				returnMoney.setVisibility(View.VISIBLE);
				returnMoney.setText("我们将尽快将费用退还给您!");
			}
		}
	};
	/**
	 * payType 300 queries the URL passed in the intent's "URL" extra, and the other types query
	 * the stored hospital URL. payType 400 uses the KK20135 action and the rest use KK10031. The
	 * reply arrives in listener.
	 */
	private void loadData() {
		String URL = "";
		if(payType ==  300){
			URL = getIntent().getStringExtra("URL");
		}else{
			URL = Settings.getHospitalURL(mContext);
		}
		String action = "";
		if(payType == 400){
			action =  "KK20135|getPayStatus";
		}else{
			action = "KK10031|getPayStatus";
		}
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("CDDH",orderID);
		new WSTask(mContext, listener, action, param, 1, URL).execute();
	}
	private void initData() {
		Intent intent = getIntent();
		result = intent.getStringExtra("result");
		// When the intent has no CDDH extra, orderID becomes null and that value is what loadData
		// sends.
		orderID = intent.getStringExtra("CDDH");
		payType = intent.getIntExtra("payType",0);
	}
	private void stepView() {
		returnMoney = (TextView) findViewById(R.id.return_money);
		
		name = (TextView) findViewById(R.id.name);
		depart = (TextView) findViewById(R.id.depart);
		date = (TextView) findViewById(R.id.date);
		number = (TextView) findViewById(R.id.number);
		payList = (ListView) findViewById(R.id.pay_list);
		// The adapter holds mDataPayedList itself, so rows change only by refilling that list and
		// calling notifyDataSetChanged.
		mPayedListAdapter = new PayedListAdapter(mContext, mDataPayedList);
		payList.setAdapter(mPayedListAdapter);
		detailLayout = (LinearLayout) findViewById(R.id.details_info);
		queueNumber = (TextView) findViewById(R.id.queueNumber);
		mPD = (LinearLayout) findViewById(R.id.PD);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("支付完成");
		LinearLayout back = (LinearLayout) findViewById(R.id.back);
		back.setVisibility(View.GONE);
		
		buttonOk = (Button) findViewById(R.id.button_ok);
		buttonCancel = (Button) findViewById(R.id.button_cancel);
		
		payInfo = (TextView) findViewById(R.id.pay_info);
		payInfo.setText("");
		// OK stays hidden until the first status query starts, so the user cannot leave or retry
		// while waiting.
		buttonOk.setVisibility(View.GONE);
		
		View view =LayoutInflater.from(mContext).inflate(R.layout.wait_loading_view, null);
		final CustomViewDialog dialog = new CustomViewDialog(mContext, view);
		// The Handler is created on the main thread, so the runnable runs there and may touch
		// views directly; the delay is 10*1000 ms, ten seconds.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				dialog.getDialog().dismiss();
				
				buttonOk.setVisibility(View.VISIBLE);
				//10秒后查询支付状态
				loadData();
			}
		}, 10*1000);
		
		buttonOk.setOnClickListener(onclick);
		buttonCancel.setOnClickListener(onclick);
		
	}
	View.OnClickListener onclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.button_ok:
				// The button's label carries the state: the listener sets "重试" (Retry) after the
				// third empty reply, and Retry runs three more queries from a zeroed counter.
				String bText = buttonOk.getText().toString();
				if("重试".equals(bText)){
					//重新查询支付状态
					index = 0;
					loadData();
				}else{
					// Without a confirmed order number, OK goes to the main treatment tab instead
					// of the screen that matches the pay type.
					if(success){
						onBack(null);
					}else{
						onBack("1");
					}
				}
				break;
			case R.id.button_cancel:
				onBack("1");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 离开支付结果页面。
	 * type 为空时按支付类型回到对应页面，否则回到首页的就诊界面。
	 */
	private void onBack(String type) {
		// Only the routes to MainActivity also call clearSubActivityToMain. The 200, 300 and 400
		// routes just start their screen, and an unknown payType starts nothing before finish.
		if(StringUtils.isNull(type)){
			if(payType == 100){
				Intent intent = new Intent(mContext, MainActivity.class);
				intent.putExtra("to", "TAG_TREATMENT");
				intent.putExtra("paySucess", true);
				mContext.startActivity(intent);
				ActivityStackManager.clearSubActivityToMain();
			}else if(payType == 200){
				//返回到缴费列表,并且需要刷新
				Intent intent = new Intent(mContext,TreatmentPayActivity.class);
				intent.putExtra("refresh", true);
				intent.putExtra("url", "http://203.0.113.10:8820//KKCLOUD/resource/calneno_file.apk");
				intent.putExtra("reload_pay", "1");
				mContext.startActivity(intent);
			}else if(payType == 300){
				//跳转到就诊卡充值页面
				Intent intent = new Intent(mContext,TreatmentCardRecharge.class);
				intent.putExtra("payed", true);
				mContext.startActivity(intent);
			}else if(payType == 400){
				Intent intent = new Intent(mContext,PrepaidPaymentActivity.class);
				intent.putExtra("payed", true);
				mContext.startActivity(intent);
			}
		}else{
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.putExtra("to", "TAG_TREATMENT");
			intent.putExtra("paySucess", true);
			mContext.startActivity(intent);
			ActivityStackManager.clearSubActivityToMain();
		}
		finish();
	}
	
	/**
	 * super is not called, so the back key always leaves through onBack("1").
	 */
	@Override
	public void onBackPressed() {
		//监听回退, 加载首页
		onBack("1");
	}
	/**
	 * Called only for payType 100 after an order number is found. It looks up the registration by
	 * ID card, with IZJLX "1" and the stored card number, together with the order number; the
	 * reply goes to registerListener.
	 */
	private void loadRegisterInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("IZJLX", "1");
		params.put("CZJBH", Settings.getIDCard(mContext));
		params.put("CSFD", orderNumber);
		new WSTask(mContext, registerListener, "KK10026|GetRegInfo", params, 1,
				Settings.getHospitalURL(mContext)).execute();
	}

	WSTask.TaskListener registerListener = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			XMLObjectList o = null;
			// A null reply returns early and leaves the detail layout as the layout file has it.
			if (result != null) {
				o = (XMLObjectList) result;
			} else {
				return;
			}
			
			ArrayList<HashMap<String, String>> content = o.getContent();
			if (null != content && content.size() > 0 ) {
				if(payType == 100){
					detailLayout.setVisibility(View.VISIBLE);
					HashMap<String, String> info = content.get(0);
					// When CYSMC is empty the whole doctor row is hidden, though the empty value
					// is still written to name.
					if(Tools.isEmpty(info.get("CYSMC"))){
						findViewById(R.id.doctor_name_layout).setVisibility(View.GONE);
					}
					name.setText(info.get("CYSMC"));
					depart.setText(info.get("CKSMC"));
					date.setText(DateUtils.ConfimMorningNoon(info.get("DJZ")));
					number.setText(info.get("CMZH"));
					// Under GHMS mode "3", the queue row appears only when IDLXH is non-empty;
					// otherwise mPD keeps its layout visibility.
					if("3".equals(HospitalInfoS.getGHMS(mContext))){
						// 是否启用排队叫号功能
						if (!StringUtils.isNull(info.get("IDLXH"))) {
							mPD.setVisibility(View.VISIBLE);
							queueNumber.setText(info.get("IDLXH"));
						}
					}else{
						// 是否启用排队叫号功能
						mPD.setVisibility(View.GONE);
						queueNumber.setVisibility(View.GONE);
					}
				}
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			// The error code itself is shown as the toast text.
			if (!StringUtils.isNull(errcode)) {
				ToastShowUtil.showToast(mContext, errcode);
			}
		}
	};

	/**
	 * Sends the order number along with the treatment ID and time taken from
	 * YiXinApp.treatmentObject. The list is cleared here, but the adapter is not told until
	 * loadPayedList finishes.
	 */
	public void loadPayData() {
		//先清空所有数据
		mDataPayedList.clear();
		//缴费查询
		HashMap<String, String> param2 = new HashMap<String, String>();
			param2.put("CSFD", orderNumber);
			param2.put("CMZH", YiXinApp.treatmentObject.getTreatmentID());
			param2.put("DSJ", YiXinApp.treatmentObject.getTreatmentTime());
		new WSTask(mContext, payListTask, "KK10022|getPaid", param2, 1,
				Settings.getHospitalURL(mContext)).execute();
	}

	WSTask.TaskListener payListTask = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			XMLObjectList o = null;
			// A reply that is not an XMLObjectList lands in the catch and hides the list; a null
			// reply changes nothing.
			try {
				o = (XMLObjectList) result;
				if(o != null){
					ArrayList<HashMap<String, String>> YSFXM = o.getContent();
					new loadPayedList(YSFXM).execute(); 
				}
			} catch (Exception e) {
				payList.setVisibility(View.GONE);
				e.printStackTrace();
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			payList.setVisibility(View.GONE);
		}
	};
	/**
	 * doInBackground builds loadedList on a worker thread, and onPostExecute moves it into
	 * mDataPayedList on the UI thread. Because rows are rewritten in place, the maps in the reply
	 * change too.
	 */
	class loadPayedList extends AsyncTask<Void, Void, String> {
		ArrayList<HashMap<String, String>> payedList;
		ArrayList<HashMap<String, String>> loadedList = new ArrayList<HashMap<String,String>>();
		public loadPayedList(ArrayList<HashMap<String, String>> payed) {
			payedList = payed;
		}
		@Override
		protected String doInBackground(Void... params) {
			try {
				loadedList.clear();
				for (int i = 0; i< payedList.size();i++) {
					HashMap<String, String> map = payedList.get(i);
					// Non-cash rows show MJZJE, written over MSSJE in the same map, while cash
					// rows keep MSSJE. A row without CSFFS also keeps MSSJE.
					String payWay = map.get("CSFFS");
					if(payWay != null && !payWay.equals("现金")){
						map.put("MSSJE", map.get("MJZJE"));
					}
					loadedList.add(map);
					
				}
				// The returned string is not read by onPostExecute. A null payedList throws inside
				// the try, which leaves loadedList empty, so the list gets hidden.
				return "0";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "0";
		}

		@Override
		protected void onPostExecute(String result) {
			mDataPayedList.clear();
			mDataPayedList.addAll(loadedList);
			if(mPayedListAdapter != null){
				mPayedListAdapter.notifyDataSetChanged();
			}
			// An empty result hides the ListView instead of showing a blank list.
			if (mDataPayedList != null && mDataPayedList.size() > 0) {
				payList.setVisibility(View.VISIBLE);
				if(mPayedListAdapter != null){
					mPayedListAdapter.notifyDataSetChanged();
				}
			}else{
				payList.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The context argument is not kept; rows are inflated with the activity's mContext.
	 */
	public class PayedListAdapter extends BaseAdapter {

		ArrayList<HashMap<String, String>> DataPayList;

		public PayedListAdapter(Activity context,ArrayList<HashMap<String, String>> mDataPayList) {
			DataPayList = mDataPayList;
		}

		@Override
		public int getCount() {
			return DataPayList.size();
		}

		@Override
		public Object getItem(int position) {
			return DataPayList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PayedViewHolder holder;
			// A new row view gets its child views looked up once and stored as a tag, and recycled
			// rows reuse that holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.payed_list_item, null);
				holder = new PayedViewHolder();
				
				holder.upDown = (ImageView) convertView.findViewById(R.id.up_down);
				holder.projectName = (TextView) convertView.findViewById(R.id.project_name);
				holder.money = (TextView) convertView.findViewById(R.id.money);
				holder.subProjectDes = (TextView) convertView.findViewById(R.id.sub_project_des);
				holder.isPrint = (TextView) convertView.findViewById(R.id.is_print);
				convertView.setTag(holder);
			} else {
				holder = (PayedViewHolder) convertView.getTag();
			}
			if (holder != null) {
				// Reads mDataPayedList directly, the same list object that DataPayList holds.
				HashMap<String, String> item = mDataPayedList.get(position);
					// IFYLX codes "0" to "8" map to fee names, and any other or missing code shows
					// "其他" (other).
					if("0".equals(item.get("IFYLX"))){
						holder.projectName.setText("挂号费");
					}else if("1".equals(item.get("IFYLX"))){
						holder.projectName.setText("处方费");
					}else if("2".equals(item.get("IFYLX"))){
						holder.projectName.setText("检验费");
					}else if("3".equals(item.get("IFYLX"))){
						holder.projectName.setText("检查费");
					}else if("4".equals(item.get("IFYLX"))){
						holder.projectName.setText("医疗医嘱费");
					}else if("5".equals(item.get("IFYLX"))){
						holder.projectName.setText("医疗划价费用");
					}else if("6".equals(item.get("IFYLX"))){
						holder.projectName.setText("急诊医疗医嘱");
					}else if("7".equals(item.get("IFYLX"))){
						holder.projectName.setText("急诊关联医嘱");
					}else if("8".equals(item.get("IFYLX"))){
						holder.projectName.setText("急诊护士医嘱");
					}else{
						holder.projectName.setText("其他");
					}
					
					try {
						// For example, "12.5" shows as 12.50 followed by the unit string; a value
						// that fails to parse lands in the catch and is shown as-is with the unit.
						String tempMoneyStr = item.get("MSSJE");
						double tempMoney = Double.parseDouble(tempMoneyStr);
						holder.money.setText(df.format(tempMoney) + mContext.getString(R.string.treament_pay_unit));
					} catch (Exception e) {
						holder.money
								.setText(item.get("MSSJE") + mContext.getString(R.string.treament_pay_unit));
					}
					
					String subName = item.get("CXMMC");
					// Visibility is set in both branches because a recycled row may have been
					// hidden for an earlier item.
					if(TextUtils.isEmpty(subName)){
						holder.subProjectDes.setVisibility(View.GONE);
					}else{
						holder.subProjectDes.setVisibility(View.VISIBLE);
						holder.subProjectDes.setText(subName);
					}
			}
			return convertView;
		}
	}
	/**
	 * Holds one row's child views so that getView can skip repeated findViewById calls on recycled
	 * rows.
	 */
	public static final class PayedViewHolder {
		public TextView projectName;
		public TextView money;
		public TextView subProjectDes;
		public TextView isPrint;
		public ImageView upDown;
	}
}
