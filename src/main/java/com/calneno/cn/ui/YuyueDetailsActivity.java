/*
 * Lists the user's completed appointment records from a hospital web service and lets the user
 * cancel a pending one that is not yet confirmed. loadData sends the query, and loadListener
 * replaces the shared datas list and switches between the list and the empty view. AppointAdaper
 * builds each row from one record map. A row's cancel strip opens a confirmation dialog whose
 * request result reaches listener. Pull-to-refresh, tapping the empty view and both cancel
 * callbacks all end in loadData, so every path re-queries the server instead of editing datas
 * locally.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.YiXinApp;
import com.calneno.cn.busy.HospitalInfoS;
import com.calneno.cn.model.TreatmentObject;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.view.CustomAlertDialog;
import com.calneno.cn.view.HelpDialog;
import com.calneno.cn.webservice.WSTask;
import com.calneno.cn.widget.RTPullListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class YuyueDetailsActivity extends Activity {
	private YuyueDetailsActivity mContext;
	private TextView mTitle;
	private LinearLayout mBack;
	private RTPullListView mmYYList;
	/**
	 * Filled only by loadListener (cleared, then refilled on each non-null result) and read by
	 * AppointAdaper, which keeps no copy of its own.
	 */
	private List<HashMap<String, String>> datas=new ArrayList<HashMap<String,String>>();
	/**
	 * Only formatDateTime uses this, giving month-day hour:minute text.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private AppointAdaper adaper;
	private ImageView house;
	private LinearLayout isNull;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yuyue_jilu);
        ActivityStackManager.add(this);
        mContext=this;
        // setUpview must run before setUpControl, which uses the mBack it assigns, and before
        // loadData, whose callbacks touch mmYYList and isNull.
        setUpview();
        setUpControl();
        loadData();
	}
	/**
	 * Sends IZJLX "1", the stored ID card as CZJBH and IZT "1" as action KK10026|Query with
	 * request code 1 to the hospital URL from Settings; the answer arrives in loadListener.
	 */
	private void loadData(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("IZJLX", "1");
		params.put("CZJBH", Settings.getIDCard(mContext));
		params.put("IZT", "1");//0代表未完成预约  -1表示已取消的预约 1为已完成预约
		new WSTask(mContext, loadListener, "KK10026|Query", params, 1,Settings.getHospitalURL(mContext)).execute();
	}
    WSTask.TaskListener loadListener = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			// A null result leaves both the list contents and the visibility unchanged.
			if(result!=null){
				datas.clear();
				@SuppressWarnings("unchecked")
				XMLObjectList list = (XMLObjectList)result;
				datas.addAll(list.getContent());
				if(datas.size()>0){
					mmYYList.setVisibility(View.VISIBLE);
					isNull.setVisibility(View.GONE);
					// A new adapter is set on every non-empty load instead of notifying the old
					// one.
					adaper=new AppointAdaper();
		        	mmYYList.setAdapter(adaper);
		        	adaper.notifyDataSetChanged();
				}else{
					mmYYList.setVisibility(View.GONE);
					isNull.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			// errcode is the toast text; the empty view appears only if nothing was loaded before,
			// so an earlier list stays visible after a failed reload.
			ToastShowUtil.showToast(mContext, errcode);
			if(datas.size()==0){
				mmYYList.setVisibility(View.GONE);
				isNull.setVisibility(View.VISIBLE);
			}
		}
	};
    //返回
  	View.OnClickListener click = new View.OnClickListener() {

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
  	
  	  //取消预约的回调
  	WSTask.TaskListener listener = new WSTask.TaskListener() {

  		@Override
  		public void onSuccess(String action, Object result) {
  			if (result != null) {
  				// Reloading lets the cancelled record show its new state from the server.
  				loadData();
  				Toast.makeText(mContext, "取消成功", Toast.LENGTH_LONG).show();
  			}
  		}

  		@Override
  		public void onError(String action, String errcode, Exception ex) {
  			// Reloads even on failure so the list matches the server again.
  			loadData();
  			Toast.makeText(mContext, errcode, Toast.LENGTH_LONG).show();
  		}
  	};
    private void setUpControl() {
  		mBack.setOnClickListener(click);
  	}
    private void setUpview() {
    	LinearLayout mHelpLayout = (LinearLayout) findViewById(R.id.help);
    	mHelpLayout.setVisibility(View.VISIBLE);
    	mHelpLayout.setOnClickListener(new View.OnClickListener(){
  		@Override
  		public void onClick(View v) {
  			// The help text is read from the launching intent on each tap.
  			String mExplain = getIntent().getStringExtra("explain");
  			HelpDialog.showHelpDialog(mContext, mExplain);
  		}
  	  });
  		mBack = (LinearLayout) findViewById(R.id.back);
  		mTitle = (TextView) findViewById(R.id.title);
  		
  		mTitle.setText(getString(R.string.yy_title));
  		isNull=(LinearLayout) findViewById(R.id.yy_isnull);
		house=(ImageView) findViewById(R.id.house);
		// The house icon is hidden, though its listener is still attached.
		house.setVisibility(View.GONE);
		house.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityStackManager.clearSubActivityToMain();
			}
		});
		mmYYList=(RTPullListView)findViewById(R.id.yy_layout);
		mmYYList.setDivider(null);
		// Pull-to-refresh goes through GetDataTsk, which delays and then calls loadData.
		mmYYList.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new GetDataTsk().execute();
			}
		});
		// Tapping the empty view retries the query.
		isNull.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
	}
    class AppointAdaper extends BaseAdapter{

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
			final HashMap<String, String> hashMap = datas.get(position);
			ViewHolder holder = null;
			// Rows are inflated once and their child views cached in the tag; a recycled view
			// skips the lookups.
			if(convertView==null){
				convertView =  getLayoutInflater().inflate(R.layout.yuyue_jilu_item_3, null);
				holder = new ViewHolder();
				holder.yy_doctor=(TextView) convertView.findViewById(R.id.yy_doctor);
				holder.mDepartment = (TextView) convertView.findViewById(R.id.yy_department);
				holder.mDepartment.setVisibility(View.GONE);
				holder.mState = (TextView) convertView.findViewById(R.id.yy_state);
				holder.mState.setVisibility(View.VISIBLE);
				holder.mStateImg=(ImageView) convertView.findViewById(R.id.stateimg);
				holder.mHospital = (TextView) convertView.findViewById(R.id.yy_hospital);
				holder.mTime = (TextView) convertView.findViewById(R.id.yy_time);
				holder.mNumber = (TextView) convertView.findViewById(R.id.yy_number);
				// The number line's visibility is fixed when the row is inflated, from the GHMS
				// value at that moment.
				if("3".equals(HospitalInfoS.getGHMS(mContext))){
					holder.mNumber.setVisibility(View.VISIBLE);
				}else{
					holder.mNumber.setVisibility(View.GONE);
				}
				holder.mCost = (TextView) convertView.findViewById(R.id.yy_cost);
				holder.mButtom = (LinearLayout) convertView.findViewById(R.id.yy_buttom);
				holder.mNookingNo=(TextView) convertView.findViewById(R.id.yy_nooking_no);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			if(holder!=null){
				// Each record must carry IZT as an integer string.
				int IZT = Integer.parseInt(hashMap.get("IZT"));
				holder.mStateImg.setVisibility(View.VISIBLE);
				// Cases are -1 cancelled, 0 pending and 1 completed; the cancel strip is made
				// visible only for a pending record whose IYYQR is not "1".
				switch (IZT) {
				case -1://已取消
					holder.mState.setText(getString(R.string.state_2));
					holder.mStateImg.setBackgroundResource(R.drawable.exit);
					holder.mButtom.setVisibility(View.GONE);
					break;
				case 0://未完成预约
					if("1".equals(hashMap.get("IYYQR"))){
						holder.mState.setText("已确认");
						holder.mStateImg.setBackgroundResource(R.drawable.confirm);
						holder.mButtom.setVisibility(View.GONE);
					}else{
						holder.mState.setText(getString(R.string.state_0));
						holder.mStateImg.setBackgroundResource(R.drawable.wait);
						holder.mButtom.setVisibility(View.VISIBLE);
					}
					break;
				case 1://已完成
					holder.mState.setText(getString(R.string.state_1));
					holder.mStateImg.setBackgroundResource(R.drawable.confirm);
					holder.mButtom.setVisibility(View.GONE);
					break;
				default:
				break;
				}
				// cTime keeps DYYSJ's first ten characters; for a 19-character value that is
				// characters 0 to 9.
				String cTime = hashMap.get("DYYSJ");
				if(!StringUtils.isNull(cTime)){
					cTime = hashMap.get("DYYSJ").substring(0, 10);
				}
				// A record with both CYSMC and CYYBH shows "doctor(department)"; otherwise the row
				// shows "department(CGHZL)".
				if(!TextUtils.isEmpty(hashMap.get("CYSMC")) && !TextUtils.isEmpty(hashMap.get("CYYBH"))){
					holder.yy_doctor.setText(hashMap.get("CYSMC")+"("+hashMap.get("CKSMC")+")");
					// In GHMS "3" mode the time is DYYSJ's first 16 characters; otherwise it is
					// cTime, a space and the CSJD period.
					if("3".equals(HospitalInfoS.getGHMS(mContext))){
						holder.mTime.setText(mContext.getString(R.string.jz_time, hashMap.get("DYYSJ").substring(0,16)));
					}else{
						holder.mTime.setText(mContext.getString(R.string.jz_time, cTime+" "+hashMap.get("CSJD")));
					}
					holder.mNumber.setText(mContext.getString(R.string.yy_pdh, hashMap.get("IDLXH")));
				}else{
					holder.yy_doctor.setText(hashMap.get("CKSMC")+"("+hashMap.get("CGHZL")+")");
					holder.mTime.setText(mContext.getString(R.string.jz_time, cTime+" "+hashMap.get("CSJD")));
					holder.mNumber.setText(mContext.getString(R.string.yy_pdh, hashMap.get("IDLXH")));
				}
				// Department text is filled but the view stays hidden.
				holder.mDepartment.setText("("+hashMap.get("CKSMC")+")");
				holder.mDepartment.setVisibility(View.GONE);
				holder.mNookingNo.setText(mContext.getString(R.string.yy_num, hashMap.get("CYYBH")));
				// With no hospital URL configured the record's own CJGMC is shown, otherwise the
				// hospital name saved in Settings.
				if(StringUtils.isNull(Settings.getHospitalURL(mContext))){
					holder.mHospital.setText(hashMap.get("CJGMC"));
				}else{
					holder.mHospital.setText(Settings.getHospitalName(mContext));
				}
				holder.mCost.setText(hashMap.get("MJE")+mContext.getString(R.string.yy_money));
				// The listener is re-set on every bind so a recycled row cancels the record it now
				// shows, not the one it showed before.
				holder.mButtom.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancel(hashMap);
					}
				});
			}
			return convertView;
		}
    }
    /**
     * Holds one row's child views, stored as that row's tag.
     */
    class ViewHolder{
		public TextView mState;
		public TextView yy_doctor;
		public ImageView mStateImg;
		public TextView mType;
		public TextView mHospital;
		public TextView mDepartment;
		public TextView mTime;
		public TextView mNumber;
		public TextView mCost;
		public TextView mNookingNo;
		public LinearLayout mButtom;
	}
    public class AppointInfo{
        String appointState;//预约状态
        String appointNumber;//预约编号
        String department;//挂号种类
        String lineNumber;//排队号
        String hospitalName;//医院名称
        String time;//就诊时间
        String money;//就诊费用
        String timePoint;//就诊时间点
        String doctorName;//医生名称
	}
    /**
     * The first back press (repeat count 0) finishes the activity; held-key repeats and other keys
     * get the default handling.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDown=false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			isDown=true;
		}else{
			isDown=super.onKeyDown(keyCode, event);
		}
		return isDown;
	}
    
    /**
     * A zero timestamp returns an empty string instead of a formatted epoch time.
     */
    private String formatDateTime(long timeStamp) {
		if (0 == timeStamp) {
			return "";
		}
		return mDateFormat.format(new Date(timeStamp));
	}
    
	/**
	 * Waits 2000 ms off the UI thread, then on the UI thread closes the pull header and reloads;
	 * the result is always null.
	 */
	class GetDataTsk extends AsyncTask<Void, Void, String[]>{
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(2000);
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("ddd","异常");
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mmYYList.onRefreshComplete();
			loadData();
			super.onPostExecute(result);
		}
	}
    
    /**
     * Shows a confirmation dialog: the negative button only dismisses it, and the positive one
     * sends the cancel request for this record.
     */
    private void cancel(final HashMap<String, String> hashMap){
		final CustomAlertDialog alter=new CustomAlertDialog(mContext, getString(R.string.isYY_quxiao));
		final AlertDialog window = alter.getDialog();
		alter.setOnNegativeBtnClick(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				window.dismiss();
			}
			
		});
		alter.setOnPositiveClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				HashMap<String, String> params = new HashMap<String, String>();
				// Replaces the global YiXinApp.treatmentObject with a new one holding this
				// record's CJGBM as hospital ID.
				YiXinApp.treatmentObject = new TreatmentObject();
				YiXinApp.treatmentObject.setTreatmentHospitalID(hashMap.get("CJGBM"));
				
				// The record's IYSBM goes out under the name CYSBM; BHYMS is "1" in GHMS "3" mode
				// and "0" otherwise, and IDLXH is added only in that mode.
				params.put("CYSBM", hashMap.get("IYSBM"));
				params.put("CYYBH", hashMap.get("CYYBH"));
				params.put("BHYMS", ("3".equals(HospitalInfoS.getGHMS(mContext)))?"1":"0");
				if("3".equals(HospitalInfoS.getGHMS(mContext))){
					params.put("IDLXH", hashMap.get("IDLXH"));
				}
				// Sent with request code 3; the result goes to listener, which reloads either way.
				new WSTask(mContext, listener, "KK10026|cancelAppointment", params, 3,Settings.getHospitalURL(mContext)).execute();
				// The dialog closes right after the request starts, before any answer arrives.
				window.dismiss();
			}
			
		});
		
	}
}
