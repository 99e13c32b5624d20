/*
 * Shows a hospital department's doctors, or, when IGHLX is "1", a form for picking a registration
 * day and category, and sends the user on to doctor detail, registration or payment screens.
 * onCreate reads the intent extras and calls setupView, which builds one of the two layouts.
 * loadData then queries the web service, and doctorListTask fills mDoctorList and copies it into
 * mTempList, so filterDoctor can rebuild mDoctorList for each day tab without reloading. The
 * single OnClick listener handles the dialogs, tabs and submit button. Submit runs login, name and
 * category checks, then checkNeedTreatmentCard opens RegistrationInfoActivity directly or asks the
 * server for a treatment card, and success there leads to pay().
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.busy.CommonsLogin;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.DoctorInfo;
import com.calneno.cn.model.DoctorWorkInfo;
import com.calneno.cn.model.XMLDataObject;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.DateUtils;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.view.CustomAlertDialog;
import com.calneno.cn.view.CustomViewDialog;
import com.calneno.cn.view.RemoteImageView;
import com.calneno.cn.webservice.WSTask;
import com.calneno.cn.widget.NoScrollGridView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnGestureListener so that mListGD, fed from dispatchTouchEvent, can report horizontal
 * flings to onFling. The OnTouchListener part only returns false.
 */
public class DoctorOfDepartActivity extends Activity implements OnTouchListener, OnGestureListener {
	
	/**
	 * Set to this activity in onCreate; the adapters, dialogs and intents all use it as their
	 * context.
	 */
	private Activity mContext; // 当前应用上下文context对象

	private LayoutInflater mInflater;
	/**
	 * Built in setupView with this activity as its listener; both dispatchTouchEvent and
	 * onTouchEvent pass events to it.
	 */
	private GestureDetector mListGD;
	// 科室名称
	private String departName;
	// 医院名称
	private String hospitalName;
	// 科室id
	private String departID,departGLBM;
	// 医院id
	private String hospitalID;
	//是否转班 
	private String zhuanban;
	// 挂号类型
	private String IGHLX;
	// 是否提供上下午和全天排班的选择
	private String IPBXS;
	// 跳转的科室
	private String infoKS;
	
	/**
	 * Read from the intent and sent as PAR.5 by loadData, but only when it is non-null.
	 */
	private String CKSZYBM;
	
	//医生信息
	private List<DoctorInfo> mDoctorList = new ArrayList<DoctorInfo>();
	
	//所有医生时使用的数据源，以保证从所有 筛选出星期的时候也保证有一份可用
	private List<DoctorInfo> mTempList = new ArrayList<DoctorInfo>();
	private static final String TAG = "DoctorOfDepartActivity";
	private Button mSubmit;
	private String show;
	/**
	 * money holds the selected category's MZJE fee, reformatted to two decimals when it parses;
	 * nowTime is the intent's "time" value and stays fixed as the first day of the date list.
	 */
	private String money,nowTime;
	private TextView mViewDoctor;
	private ListView mDoctorView;
	private BaseAdapter adaper;
	private LinearLayout mDepartment;
	private TextView  mCatgoryValue;
	private TextView mMoney,mDayValue;
	private CustomViewDialog dialog;
	private ImageView mEditDay;
	private ImageView mEditCatgory;
	private String timeType;
	private String doctorID;
	private String doctorName;
	private String doctorPaibanID;
	private String treatmentDay;
	private String selectStartTime;
	private String selectEndTime;
	private String clickTime;
	/**
	 * Starts as the intent's "time" value and is replaced by onDayDialogClick with the first ten
	 * characters of the chosen day label.
	 */
	private String selectedDay;
	/**
	 * IBM code of the chosen category, first set by catListTask to the first server entry and
	 * later by onDialogClick; submit refuses to continue while it is empty.
	 */
	private String selectedCatgory;
	private String selectedCatgoryName;
	private ImageView mHouse;
	private DoctorAdapter mDoctorAdapter;
	/**
	 * CCDBM and CGNBM are passed to Record.trackErrorEvent when building the doctor list throws.
	 */
	private static final String CCDBM = "2001";//see Record
	private static final String CGNBM = "04";
	/**
	 * From the intent. It decides whether submit queries the server for a card or opens
	 * RegistrationInfoActivity directly, and it makes pay() send IGHFS "2" instead of "1".
	 */
	private boolean needTreatmentCard = false;
	HorizontalScrollView weekScrollLay;//横向滚轮
	private TextView mAll,mWeek1,mWeek2,mWeek3,mWeek4,mWeek5,mWeek6,mWeek7;//默认显示全部的， 1，2，3，4，5，6
	/**
	 * View id of the highlighted tab. Every tab click restyles this view back to normal first, so
	 * it must always hold one of the tab ids.
	 */
	private int oldWeek;//记录上次被点击的id
	private String doctorType;
	private String doctorTypeName;
	private boolean isShowDoctor = false;//医生列表是否显示
	/**
	 * Filled by CheckListener from the server reply and sent as CYLH by pay(); it stays empty
	 * until a card is found.
	 */
	private String treatmentCard ="";//就诊卡卡号
	/**
	 * Despite its name, filterDoctor sets it true when it has something to show: the "all" tab, or
	 * at least one matching doctor.
	 */
	private Boolean isDoctorPBNull = false;//没有排班的时候，在对应的星期不显示
	private LinearLayout errorLayout;
	//左右循环切换
	int[] tabs = new int[] {R.id.all, R.id.week1,R.id.week2, R.id.week3, R.id.week4,R.id.week5,R.id.week6,R.id.week};
	int tabLength = tabs.length;
	int currentTab = 0;
    
    /**
     * Seven day entries built in setupView. Each has a CMC display label and, for the selected
     * entry, isClick "true".
     */
    private List<HashMap<String,String>> times = new ArrayList<HashMap<String,String>>(); //可选的日期
	
	/**
	 * After a successful catListTask this is the server list; each map carries CMC (name), IBM
	 * (code), MZJE (fee) and the isClick flag added on the client.
	 */
	private List<HashMap<String, String>> catgories = new ArrayList<HashMap<String, String>>();
	/**
	 * After a non-empty load this is the same list object as catgories, so onCatItemCLick's marks
	 * are what onDialogClick reads.
	 */
	private ArrayList<HashMap<String, String>> catContent;
	
	
	/**
	 * Renders catgories in the category dialog; a row whose isClick is "true" gets the redio1
	 * image and every other row gets redio.
	 */
	public class CategoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return catgories.size();
		}

		@Override
		public Object getItem(int position) {
			return catgories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			CatViewHolder holder;
	        // New rows are inflated once and keep their holder in the tag; recycled rows reuse it,
	        // so each field must be reset on every call, as both branches below do.
	        if (convertView == null) {
	        	convertView = LayoutInflater.from(mContext).inflate(R.layout.check_num_row, null);
	        	holder = new CatViewHolder();
	        	holder.time = (TextView) convertView.findViewById(R.id.time);
	        	holder.isClick = (ImageView)convertView.findViewById(R.id.isclick);
	            convertView.setTag(holder);
	        } else {
	            holder =  (CatViewHolder) convertView.getTag();
	        }
	        
	        if(holder!=null){
	        	HashMap<String,String> map = catgories.get(position);
		        holder.time.setText(map.get("CMC"));
		        if("true".equals(map.get("isClick"))){
		        	holder.isClick.setBackgroundResource(R.drawable.redio1);
		        }else{
		        	holder.isClick.setBackgroundResource(R.drawable.redio);
		        }
	        }
	        
			return convertView;
		}
	}
	
	/**
	 * Shared by CategoryAdapter and DayAdapter because both inflate check_num_row.
	 */
	class CatViewHolder{
		public TextView time;
		public ImageView isClick;
	}
	
	
	/**
	 * Same row logic as CategoryAdapter but over times, the seven-day list shown by the date
	 * dialog.
	 */
	public class DayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return times.size();
		}

		@Override
		public Object getItem(int position) {
			return times.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			CatViewHolder holder;
	        if (convertView == null) {
	        	convertView = LayoutInflater.from(mContext).inflate(R.layout.check_num_row, null);
	        	holder = new CatViewHolder();
	        	holder.time = (TextView) convertView.findViewById(R.id.time);
	        	holder.isClick = (ImageView)convertView.findViewById(R.id.isclick);
	            convertView.setTag(holder);
	        } else {
	            holder =  (CatViewHolder) convertView.getTag();
	        }
	        
	        if(holder!=null){
	        	HashMap<String,String> map = times.get(position);
		        holder.time.setText(map.get("CMC"));
		        if("true".equals(map.get("isClick"))){
		        	holder.isClick.setBackgroundResource(R.drawable.redio1);
		        }else{
		        	holder.isClick.setBackgroundResource(R.drawable.redio);
		        }
	        }
	        
			return convertView;
		}
	}
	
	
	/**
	 * On a non-null result, takes the first category as the default. It stores the code, name and
	 * fee, marks the entry as clicked and shows the fee and name; catgories is replaced only when
	 * the list is non-empty.
	 */
	WSTask.TaskListener catListTask = new WSTask.TaskListener() {
		@Override
		public void onSuccess(String action, Object result) {
			if (result != null) {
				XMLObjectList o = (XMLObjectList) result;
				catContent = o.getContent();
				if(catContent.size()>0){
					HashMap<String, String> hashMap = catContent.get(0);
					selectedCatgory = hashMap.get("IBM");
					selectedCatgoryName = hashMap.get("CMC");
					money = hashMap.get("MZJE");
					hashMap.put("isClick", "true");
				
					try {
						// "#.00" omits the leading zero: 5 becomes "5.00" but 0.5 becomes ".50",
						// which the next step turns into "0.50". A null or non-numeric MZJE
						// throws, and the catch puts the raw value back.
						money = new DecimalFormat("#.00").format(Double.valueOf(money));
						if(money.startsWith(".")){
							money = "0"+money;
						}
					} catch (Exception e) {
						money = hashMap.get("MZJE");
						e.printStackTrace();
					}
					
					mMoney.setText(money+"元");
					mCatgoryValue.setText(selectedCatgoryName);
					// With an empty reply catgories stays empty, so a later category tap shows the
					// no_cat toast instead of a dialog.
					catgories = catContent;
				}
				
			}

		}

		// Errors are ignored, which leaves catgories as it was.
		@Override
		public void onError(String action, String errcode, Exception ex) {
		};
	};
	
	// 获取科室专家信息监听
	WSTask.TaskListener doctorListTask = new WSTask.TaskListener() {

		// Shows the list and hides the error area first, then rebuilds mDoctorList from the reply
		// and labels the seven day tabs.
		@Override
		public void onSuccess(String action, Object result) {
			mDoctorView.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
			XMLObjectList xmlObject = (XMLObjectList) result;
			ArrayList<HashMap<String, String>> dataList =xmlObject.getContent();
			List<DoctorInfo> mNoWorkDoctorList = new ArrayList<DoctorInfo>();
			DoctorInfo item;
			try {
				// Doctors with a CNR schedule are added in server order. Those without one are
				// collected separately and appended after them, so scheduled doctors come first in
				// the list.
				mDoctorList.clear();
				for(HashMap<String, String> data : dataList){
					item = new DoctorInfo();
					item.setDoctorName(data.get("CXM")); //CXM	姓名
					item.setmScore(data.get("DF"));//DF 分
					item.setDoctorPost(data.get("CZWMC"));//CZWMC 职务,	CZCMC 职称
					item.setDepartments(data.get("CKSMC"));//CKSMC科室
					item.setDoctorCompany(hospitalName);
					item.setmHospitalID(hospitalID);
					item.setSkill(data.get("CZCMC")); //专长
					item.setDoctorLevel(4);
					item.setType(data.get("IGHMS"));
					String scheduleStr = data.get("CNR"); //排班信息
					item.setmDoctorID(data.get("CBH"));
					item.setNowTime(data.get("timeNow"));
					item.setSex(data.get("CXB"));//性别
					item.setAvatar(data.get("CTPLJ"));
					// The click flag set here decides the row background in DoctorAdapter when
					// IGHLX is "2".
					if(scheduleStr!=null && scheduleStr.length()>0){
						item.setClick(true);
						// StringUtils.getDateWorkInfo turns the CNR text into DoctorWorkInfo
						// entries relative to timeNow; filterDoctor later matches their week and
						// money values.
						ArrayList<DoctorWorkInfo> work = StringUtils.getDateWorkInfo(mContext, scheduleStr, data.get("timeNow"));
						item.setSchedule(work);
						mDoctorList.add(item);
					}else{
						item.setClick(false);
						mNoWorkDoctorList.add(item);
					}
				}
				
				if(mNoWorkDoctorList.size()>0){
					mDoctorList.addAll(mNoWorkDoctorList);
				}
				
				// An empty reply shows the retry view (errorType 1) and returns before mTempList
				// is touched, so the previous copy stays available to filterDoctor.
				if(mDoctorList == null || mDoctorList.size() == 0){
					showError(1);
					return;
				}
				String startDay;
				// The tab labels come from the first doctor's timeNow. substring(5) drops its
				// first five characters, the weekday from DateUtils.dayForWeek goes in parentheses
				// on a second line, and each later tab is one DateUtils.dayAdd step further.
				// filterDoctor matches against these labels.
				DoctorInfo doctorInfo = mDoctorList.get(0);
				startDay = doctorInfo.getNowTime();
				mWeek1.setText(startDay.substring(5) + "\n" + "(" + DateUtils.dayForWeek(startDay) + ")");
				startDay = DateUtils.dayAdd(startDay);
				mWeek2.setText(startDay.substring(5) + "\n" + "(" + DateUtils.dayForWeek(startDay) + ")");
				startDay = DateUtils.dayAdd(startDay);
				mWeek3.setText(startDay.substring(5) + "\n" + "(" + DateUtils.dayForWeek(startDay) + ")");
				startDay = DateUtils.dayAdd(startDay);
				mWeek4.setText(startDay.substring(5) + "\n" + "(" + DateUtils.dayForWeek(startDay) + ")");
				startDay = DateUtils.dayAdd(startDay);
				mWeek5.setText(startDay.substring(5) + "\n" + "(" + DateUtils.dayForWeek(startDay) + ")");
				startDay = DateUtils.dayAdd(startDay);
				mWeek6.setText(startDay.substring(5) + "\n" + "(" + DateUtils.dayForWeek(startDay) + ")");
				startDay = DateUtils.dayAdd(startDay);
				mWeek7.setText(startDay.substring(5) + "\n" + "(" + DateUtils.dayForWeek(startDay) + ")");
			} catch (Exception e) {
				// Any exception while parsing is logged through Record; the emptiness check below
				// then decides between the error view and the list.
				Record.trackErrorEvent(mContext, "2", CCDBM, CGNBM,e, "DoctorOfDepartActivity->loading", null);
			}
			if(mDoctorList ==null || mDoctorList.size()==0){
				showError(0);
				return;
			}
			
			// mTempList becomes a full copy of the fresh list, the source filterDoctor restores
			// for "all" and filters for the day tabs.
			mTempList.clear();
			mTempList.addAll(mDoctorList);
			
			mDoctorAdapter.notifyDataSetChanged();
			}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			// Any service error shows the plain "no data" state (errorType 0), with no retry view.
			showError(0);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctorlist_department);
		// Paired with ActivityStackManager.remove in onDestroy.
		ActivityStackManager.add(this);
		mContext = this;
		mInflater = LayoutInflater.from(mContext);
		Intent intent = getIntent();
		departGLBM	=intent.getStringExtra("departGL"); //	科室管理编码
		zhuanban = intent.getStringExtra("zhuanban"); //转班
		IPBXS = intent.getStringExtra("IPBXS");//是否提供上下午,全天的效果
		infoKS = intent.getStringExtra("infoKS");//跳转的科室
		IGHLX = intent.getStringExtra("IGHLX");//挂号类型
		hospitalID = intent.getStringExtra("hospitalID");
		departID = intent.getStringExtra("BranchID");
		hospitalName = intent.getStringExtra("hospitalName");
		departName = intent.getStringExtra("departName");
		CKSZYBM = intent.getStringExtra("CKSZYBM");
		
		needTreatmentCard = intent.getBooleanExtra("needTreatmentCard", false);
		
		selectedDay = intent.getStringExtra("time");
		// nowTime keeps the starting date for the day list while selectedDay changes with the
		// user's choice.
		nowTime = selectedDay;
		
		Log.i("CKSZYBM", CKSZYBM+"");
		Log.i("selectedDay", selectedDay+"");
		
		setupView();
		initData2();
		if(!"1".equals(IGHLX)){
			loadData();
		}
	}
	
	/**
	 * Builds the doctor query. PAR.2 is the hospital; PAR.3 is departGLBM when zhuanban is "1" and
	 * departID otherwise; PAR.4 is empty. The reply goes to doctorListTask, so each call rebuilds
	 * the list.
	 */
	private void loadData() {
		HashMap<String, String> param_department = new HashMap<String, String>();
		param_department.put("PAR.2",hospitalID);
		if("1".equals(zhuanban)){
			param_department.put("PAR.3",departGLBM);
		}else{
			param_department.put("PAR.3", departID);
		}
		param_department.put("PAR.4","");
		if(CKSZYBM!=null){
			param_department.put("PAR.5", CKSZYBM);
		}
		new WSTask(this, doctorListTask, "KK20047|Query", param_department,
				1).execute();
	}
	
	private void setupView() {
		mDoctorView =	(ListView) findViewById(R.id.doctor_list);
		
		weekScrollLay = (HorizontalScrollView)findViewById(R.id.week_scroll);
		mDepartment = (LinearLayout)findViewById(R.id.department);
		mSubmit = (Button)findViewById(R.id.btn_submmit);
		mViewDoctor = (TextView)findViewById(R.id.view_doctor);
		mMoney = (TextView) findViewById(R.id.money_value);
		mEditDay = (ImageView)findViewById(R.id.edit);
		mEditCatgory = (ImageView)findViewById(R.id.edit_cat);
		mDayValue = (TextView)findViewById(R.id.day_value);
		
		// Form mode: hides the tabs and list, shows the day/category panel and submit button,
		// builds the day list and requests the categories.
		if("1".equals(IGHLX)){
			weekScrollLay.setVisibility(View.GONE);
			mDepartment.setVisibility(View.VISIBLE);
			mDoctorView.setVisibility(View.GONE);
			mSubmit.setVisibility(View.VISIBLE);
			mSubmit.setOnClickListener(OnClick);
			RelativeLayout selectDay = (RelativeLayout)findViewById(R.id.select_day);
			RelativeLayout selectCat = (RelativeLayout)findViewById(R.id.select_cat);
			selectCat.setOnClickListener(OnClick);
			selectDay.setOnClickListener(OnClick);
			Button mTips = (Button)findViewById(R.id.tips);
			// Replaces the {h} placeholder in the button's layout text with the hospital name.
			mTips.setText(String.valueOf(mTips.getText()).replace("{h}", hospitalName));
			times = new ArrayList<HashMap<String,String>>();
			mViewDoctor.setOnClickListener(OnClick);
			mDayValue.setText(nowTime);
			
			HashMap<String, String> day1 = new HashMap<String, String>();
			day1.put("isClick", "true");
			// Only day1 starts marked, so opening the day dialog shows today selected.
			day1.put("CMC", nowTime+"(今天 "+ DateUtils.dayForWeek(nowTime)+")");
			times.add(day1);
			
			HashMap<String, String> day2 = new HashMap<String, String>();
			// dayAdd gets the previous entry's whole CMC label, not just its date, and the result
			// is labelled with its weekday; days 2 and 3 carry the relative-day words, days 4 to 7
			// only the weekday.
			day2.put("CMC", DateUtils.dayAdd(day1.get("CMC"))+"(明天 "+ DateUtils.dayForWeek(DateUtils.dayAdd(day1.get("CMC")))+")");
			times.add(day2);
			
			HashMap<String, String> day3 = new HashMap<String, String>();
			day3.put("CMC", DateUtils.dayAdd(day2.get("CMC"))+"(后天 "+ DateUtils.dayForWeek(DateUtils.dayAdd(day2.get("CMC")))+")");
			times.add(day3);
			
			
			HashMap<String, String> day4 = new HashMap<String, String>();
			day4.put("CMC", DateUtils.dayAdd(day3.get("CMC"))+" ("+ DateUtils.dayForWeek(DateUtils.dayAdd(day3.get("CMC")))+")");
			times.add(day4);
			
			HashMap<String, String> day5 = new HashMap<String, String>();
			day5.put("CMC", DateUtils.dayAdd(day4.get("CMC"))+" ("+ DateUtils.dayForWeek(DateUtils.dayAdd(day4.get("CMC")))+")");
			times.add(day5);
			
			HashMap<String, String> day6 = new HashMap<String, String>();
			day6.put("CMC", DateUtils.dayAdd(day5.get("CMC"))+" ("+ DateUtils.dayForWeek(DateUtils.dayAdd(day5.get("CMC")))+")");
			times.add(day6);
			
			HashMap<String, String> day7 = new HashMap<String, String>();
			day7.put("CMC", DateUtils.dayAdd(day6.get("CMC"))+" ("+ DateUtils.dayForWeek(DateUtils.dayAdd(day6.get("CMC")))+")");
			times.add(day7);
			
			// Calls the shared listener directly with mEditDay, whose id is R.id.edit, so the date
			// dialog opens as soon as the form is built.
			OnClick.onClick(mEditDay);
			
			//加载医院挂号分类接口
			HashMap<String,String> params_cat = day7;
			// params_cat is the day7 map itself, so the seventh entry in times also gains the
			// PAR.1 key and its CMC label goes out with the request.
			params_cat.put("PAR.1", hospitalID);
			new WSTask(this, catListTask , "KK20116|Query", params_cat, 1).execute();
			
		}else{
			mDoctorView.setVisibility(View.VISIBLE);
		}
		// Looked up after the mode branch and wired to the same dialogs in both modes.
		mCatgoryValue = (TextView)findViewById(R.id.cat_value);
		mEditDay.setOnClickListener(OnClick);
		mEditCatgory.setOnClickListener(OnClick);
		mDayValue.setOnClickListener(OnClick);
		mCatgoryValue.setOnClickListener(OnClick);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(departName);
		LinearLayout back = (LinearLayout) findViewById(R.id.back);
		
		//默认选上全部
		oldWeek = R.id.all;
		mAll = (TextView)findViewById(R.id.all);
		mWeek1 = (TextView)findViewById(R.id.week1);
		mWeek2 = (TextView)findViewById(R.id.week2);
		mWeek3 = (TextView)findViewById(R.id.week3);
		mWeek4 = (TextView)findViewById(R.id.week4);
		mWeek5 = (TextView)findViewById(R.id.week5);
		mWeek6 = (TextView)findViewById(R.id.week6);
		// The seventh tab's view id is R.id.week, with no number.
		mWeek7 = (TextView)findViewById(R.id.week);
		
		mAll.setOnClickListener(OnClick);
		mWeek1.setOnClickListener(OnClick);
		mWeek2.setOnClickListener(OnClick);
		mWeek3.setOnClickListener(OnClick);
		mWeek4.setOnClickListener(OnClick);
		mWeek5.setOnClickListener(OnClick);
		mWeek6.setOnClickListener(OnClick);
		mWeek7.setOnClickListener(OnClick);
		
		
		
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		
		// This activity is the listener; only onFling does anything.
		mListGD = new GestureDetector(this);
		
		// Removes the ListView's divider.
		mDoctorView.setDivider(null);
		mDoctorAdapter = new DoctorAdapter(this);
		mDoctorView.setAdapter(mDoctorAdapter);
		
		mHouse = (ImageView)findViewById(R.id.house);
		mHouse.setVisibility(View.VISIBLE);
		// Closes this screen and opens MainActivity.
		mHouse.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();//关闭当前界面
				Intent intent = new Intent(mContext, MainActivity.class);
				startActivity(intent);
			}
		});
		
		// Both doctorListTask and showError use errorLayout, so it has to be found before any
		// reply arrives.
		errorLayout = (LinearLayout)findViewById(R.id.error_tip);
	}

	
	
	/**
	 * One listener for every button here, dispatched by view id; onFling also re-attaches it to
	 * the tabs before clicking them.
	 */
	private OnClickListener OnClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Each click inflates a new dialog and replaces the shared dialog and adaper fields,
			// which the item-click and OK/Cancel listeners then use.
			case R.id.select_day:
			case R.id.day_value:
			case R.id.edit:
				View catView = getLayoutInflater().inflate(R.layout.check_num_view, null);
				final TextView mCatTitle = (TextView)catView.findViewById(R.id.title);
				mCatTitle.setText(getString(R.string.select_date));
				catView.findViewById(R.id.title_time).setVisibility(View.GONE);
				ListView mCatList = (ListView)catView.findViewById(R.id.list);
				Button catCancel = (Button)catView.findViewById(R.id.button_cancel);
				catCancel.setOnClickListener(onDialogClick);
				Button catOk = (Button)catView.findViewById(R.id.button_ok);
				// OK goes to onDayDialogClick, which applies the marked day; Cancel goes to
				// onDialogClick, which only closes the dialog for that button id.
				catOk.setOnClickListener(onDayDialogClick);
				mCatList.setOnItemClickListener(onDayItemCLick);
				adaper = new DayAdapter();
				mCatList.setAdapter(adaper);
				dialog = new CustomViewDialog(mContext, catView);
				break;
			case R.id.select_cat:
			case R.id.cat_value:
			case R.id.edit_cat:
				// The category dialog opens only when categories loaded. OK and Cancel both use
				// onDialogClick, which tells them apart by view id.
				if(catgories!=null && catgories.size()>0){
					View catView1 = getLayoutInflater().inflate(R.layout.check_num_view, null);
					final TextView mCatTitle1 = (TextView)catView1.findViewById(R.id.title);
					mCatTitle1.setText(getString(R.string.select_cat));
					catView1.findViewById(R.id.title_time).setVisibility(View.GONE);

					ListView mCatList1 = (ListView)catView1.findViewById(R.id.list);
					Button catCancel1 = (Button)catView1.findViewById(R.id.button_cancel);
					catCancel1.setOnClickListener(onDialogClick);
					Button catOk1 = (Button)catView1.findViewById(R.id.button_ok);
					catOk1.setOnClickListener(onDialogClick);
					mCatList1.setOnItemClickListener(onCatItemCLick);
					adaper = new CategoryAdapter();
					mCatList1.setAdapter(adaper);
					dialog = new CustomViewDialog(mContext, catView1);
				}else{
					Toast.makeText(mContext, getString(R.string.no_cat), Toast.LENGTH_LONG).show();
				}
				
				break;
			case R.id.view_doctor:
				// Toggles between the form and the doctor list; showDoctor runs a new loadData on
				// every opening.
				if(mDoctorView.getVisibility() == View.GONE){
					showDoctor();
				}else{
					hiddenDoctor();
					
				}
				break;
			case R.id.btn_submmit:
				// Checks run in order: logged in, then a real name set, then a category chosen;
				// only then does checkNeedTreatmentCard(true) run.
				boolean isLogin = Settings.isLogined(mContext);
				if (!isLogin) {
					new CommonsLogin(mContext).showLoginDialog();
					return;
				}
				
				//检查该用户是否设置了用户信息
				
				String name = Settings.getName(mContext);
				// An empty name or the fixed unset placeholder counts as missing; the user is sent
				// to fill in personal info.
				if(StringUtils.isNull(name) || "未设置".equals(Settings.getName(mContext))){
					final CustomAlertDialog alert = new CustomAlertDialog(mContext, getString(R.string.set_info));
					
					alert.setOnPositiveClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alert.getDialog().dismiss();
							// Opens EditPersonInfoActivity when the stored grid equals the
							// treatment grid, and otherwise FamilyMemberActivity for that
							// treatment member.
							if(Settings.getGrid(mContext)!=null && Settings.getGrid(mContext).equals(Settings.getTreatmentGRID(mContext))){
								Intent it = new Intent(mContext , EditPersonInfoActivity.class);
								startActivity(it);
							}else{
								Intent it = new Intent(mContext , FamilyMemberActivity.class);
								it.putExtra("memberID", Settings.getTreatmentGRID(mContext));
								startActivity(it);
							}
							
						}
					});
					return;
				}
				
				if(StringUtils.isNull(selectedCatgory)){
					Toast.makeText(mContext, getString(R.string.select_cat), Toast.LENGTH_LONG).show();
					return;
				}
				
				if(StringUtils.isNull(selectedCatgory)){
					Toast.makeText(mContext, getString(R.string.select_time), Toast.LENGTH_LONG).show();
					return;
				}
				
				checkNeedTreatmentCard(true);
				
				break;
				
			// Each tab case restyles the previous tab, highlights the tapped one, filters the list
			// and records the new id in oldWeek. "all" passes the literal "all"; the day tabs pass
			// their label text.
			case R.id.all:
				((TextView)findViewById(oldWeek)).setBackgroundResource(R.drawable.tb_bg);
				((TextView)findViewById(oldWeek)).setTextColor(mContext.getResources().getColor(R.color.common_gray));
				//全部
				((TextView)findViewById(R.id.all)).setBackgroundResource(R.drawable.press_time);
				((TextView)findViewById(R.id.all)).setTextColor(mContext.getResources().getColor(R.color.btn_bg));
				filterDoctor("all");
				oldWeek = R.id.all;
				// Scrolls the tab strip to its left end for "all"; the week4 and seventh tabs
				// scroll to the right end.
				weekScrollLay.fullScroll(View.FOCUS_LEFT); 
				break;
			case R.id.week1:
				((TextView)findViewById(oldWeek)).setBackgroundResource(R.drawable.tb_bg);
				((TextView)findViewById(oldWeek)).setTextColor(mContext.getResources().getColor(R.color.common_gray));
				TextView week1 = (TextView) findViewById(R.id.week1);
				week1.setBackgroundResource(R.drawable.press_time);
				week1.setTextColor(mContext.getResources().getColor(R.color.btn_bg));
				filterDoctor(week1.getText().toString());
				oldWeek = R.id.week1;
				break;
			case R.id.week2:
				((TextView)findViewById(oldWeek)).setBackgroundResource(R.drawable.tb_bg);
				((TextView)findViewById(oldWeek)).setTextColor(mContext.getResources().getColor(R.color.common_gray));
				TextView week2 = (TextView) findViewById(R.id.week2);
				week2.setBackgroundResource(R.drawable.press_time);
				week2.setTextColor(mContext.getResources().getColor(R.color.btn_bg));
				filterDoctor(week2.getText().toString());
				oldWeek = R.id.week2;
				break;
			case R.id.week3:
				((TextView)findViewById(oldWeek)).setBackgroundResource(R.drawable.tb_bg);
				((TextView)findViewById(oldWeek)).setTextColor(mContext.getResources().getColor(R.color.common_gray));
				TextView week3 = (TextView) findViewById(R.id.week3);
				week3.setBackgroundResource(R.drawable.press_time);
				week3.setTextColor(mContext.getResources().getColor(R.color.btn_bg));
				filterDoctor(week3.getText().toString());
				oldWeek = R.id.week3;
				break;
			case R.id.week4:
				((TextView)findViewById(oldWeek)).setBackgroundResource(R.drawable.tb_bg);
				((TextView)findViewById(oldWeek)).setTextColor(mContext.getResources().getColor(R.color.common_gray));
				TextView week4 = (TextView) findViewById(R.id.week4);
				week4.setBackgroundResource(R.drawable.press_time);
				week4.setTextColor(mContext.getResources().getColor(R.color.btn_bg));
				filterDoctor(week4.getText().toString());
				oldWeek = R.id.week4;
				weekScrollLay.fullScroll(View.FOCUS_RIGHT); 
				break;
			case R.id.week5:
				((TextView)findViewById(oldWeek)).setBackgroundResource(R.drawable.tb_bg);
				((TextView)findViewById(oldWeek)).setTextColor(mContext.getResources().getColor(R.color.common_gray));
				TextView week5 = (TextView) findViewById(R.id.week5);
				week5.setBackgroundResource(R.drawable.press_time);
				week5.setTextColor(mContext.getResources().getColor(R.color.btn_bg));
				filterDoctor(week5.getText().toString());
				oldWeek = R.id.week5;
				break;
			case R.id.week6:
				((TextView)findViewById(oldWeek)).setBackgroundResource(R.drawable.tb_bg);
				((TextView)findViewById(oldWeek)).setTextColor(mContext.getResources().getColor(R.color.common_gray));
				TextView week6 = (TextView) findViewById(R.id.week6);
				week6.setBackgroundResource(R.drawable.press_time);
				week6.setTextColor(mContext.getResources().getColor(R.color.btn_bg));
				filterDoctor(week6.getText().toString());
				oldWeek = R.id.week6;
				break;
			case R.id.week:
				((TextView)findViewById(oldWeek)).setBackgroundResource(R.drawable.tb_bg);
				((TextView)findViewById(oldWeek)).setTextColor(mContext.getResources().getColor(R.color.common_gray));
				TextView week7 = (TextView) findViewById(R.id.week);
				week7.setBackgroundResource(R.drawable.press_time);
				week7.setTextColor(mContext.getResources().getColor(R.color.btn_bg));
				filterDoctor(week7.getText().toString());
				oldWeek = R.id.week;
				weekScrollLay.fullScroll(View.FOCUS_RIGHT); 
				break;
			default:
				break;
			}
			
		}
	};
	
	/**
	 * One instance is reused for every card query; checkNeedTreatmentCard sets its click flag
	 * before each request.
	 */
	CheckListener checkTask = new CheckListener();
	/**
	 * Handles the treatment card query. Dialogs appear only when the query came from a button
	 * press (click true).
	 */
	class CheckListener implements WSTask.TaskListener{
		
		private boolean click = false;
		
		@Override
		public void onSuccess(String action, Object result) {
			if (result != null) {
				XMLDataObject l = (XMLDataObject) result;
				String data = l.getData();
				// An empty reply or "-1" means no card; only "-1" from a click shows the card tip.
				if (StringUtils.isNull(data) || "-1".equals(data)) {
					if("-1".equals(data) && click){
						CustomAlertDialog alert = new CustomAlertDialog(mContext, getString(R.string.treatment_card_tips1));
						alert.hiddenCancel();
					}
				}else{
					// With a "|" present the second part is the card number: "A|B" gives "B", and
					// "B" alone gives "B".
					String[] split = data.split("\\|");
					treatmentCard = split.length>1?split[1]:split[0];
					if(click){
						// A card value that reads "null" as text (any case, trimmed) is treated as
						// no card.
						if("null".equalsIgnoreCase(treatmentCard.trim())){
							CustomAlertDialog alert = new CustomAlertDialog(mContext, getString(R.string.treatment_card_tips3));
							alert.hiddenCancel();
						}else{
							CustomAlertDialog alert = new CustomAlertDialog(mContext, getString(R.string.treatment_card_tips2, split.length>1?split[1]:split[0]));
							alert.hiddenCancel();
							alert.getDialog().setCancelable(false);
							// The dialog can't be dismissed by back; pressing its positive button
							// goes on to pay().
							alert.setOnPositiveClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									pay();
									
								}
							});
						}
					}
				}
			}
			
		}
		
		/**
		 * Must be called before the request starts, because the replies read this flag.
		 */
		public void setIsClick(boolean click) {
			this.click = click;
		}
		
		@Override
		public void onError(String action, String idcard, Exception ex) {
			try {
				if(click){
				Double.valueOf(idcard.substring(0, 10));
				String string = "在{h}没有找到身份证号为\n{s}<br/>的就诊卡，请确保：<br/>* 您在该医院办理过就诊卡。<br/>* 办卡时的<font color='red'>身份证号和基本信息中的身份证号一致</front>。";
				string = string.replace("{h}", hospitalName).replace("{s}", idcard);
				CustomAlertDialog alert = new CustomAlertDialog(mContext, string);
				alert.hiddenCancel();
				}
			}catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, idcard+"", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	
	
	/**
	 * With needTreatmentCard, asks the server for the card and continues in CheckListener.
	 * Otherwise it starts RegistrationInfoActivity at once with the current form values.
	 */
	private void checkNeedTreatmentCard(boolean isClick){
		if(needTreatmentCard){
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("JGBM", hospitalID);
			map.put("GRID", Settings.getTreatmentGRID(mContext));
			checkTask.setIsClick(isClick);
			new WSTask(this, checkTask, "KK20111|loadTreatmentCard", map, 2,isClick).execute();
		}else{
			// The GRID extra is empty; the hospital id goes out under "TreatmentID".
			Intent it = new Intent(mContext, RegistrationInfoActivity.class);
			it.putExtra("GRID", "");
			
			it.putExtra("TreatmentID", hospitalID);
			it.putExtra("departID", departID);
			
			it.putExtra("hospitalName", hospitalName);
			it.putExtra("departName", departName);
			it.putExtra("selectedDay", selectedDay);
			it.putExtra("cat", selectedCatgory);
			
			it.putExtra("catName", selectedCatgoryName);
			it.putExtra("IGHLX", IGHLX);
			it.putExtra("needTreatmentCard", needTreatmentCard);
			Log.i("money", money+"");
			it.putExtra("money", money);
			startActivity(it);
		}
	}
	
	/**
	 * Gathers the registration and payment fields into one map and hands it to SelectPayActivity,
	 * along with the service action to call.
	 */
	private void pay(){
		HashMap<String, String> param_guidance = new HashMap<String, String>();
		param_guidance.put("CDZJGBM", "A02");
		param_guidance.put("CDDMS", mContext.getString(R.string.treament_guahao_money_des,money));
		param_guidance.put("ITSDL", "1");
		// The doctor type and name fall back to the selected category when they are empty.
		param_guidance.put("CHZBM",StringUtils.isNull(doctorType)?selectedCatgory:doctorType);
		param_guidance.put("CHZMC",StringUtils.isNull(doctorTypeName)?selectedCatgoryName:doctorTypeName);
		param_guidance.put("DSXSJ", clickTime);
		param_guidance.put("DQRSJ", DateUtils.getDateTime());
		param_guidance.put("JGBM",hospitalID);
		param_guidance.put("KSBM",departID);
		
		param_guidance.put("JGMC", hospitalName);
		param_guidance.put("KSMC", departName);
		// In form mode no doctor is chosen, so YSBM is "0".
		if("1".equals(IGHLX)){
			param_guidance.put("YSBM", "0");
		}else{
			param_guidance.put("YSBM", doctorID);	
		}
		param_guidance.put("YSMC", doctorName);
		param_guidance.put("YSPBH", doctorPaibanID);
		param_guidance.put("IGHMS", timeType);
		param_guidance.put("IGHLX", IGHLX);
		// Form mode replaces DSXSJ with the current time and uses selectedDay as both start and
		// end. The other branch joins treatmentDay with the start and end times, which must be
		// non-null or trim() throws.
		if("1".equals(IGHLX)){
			//IGHLX等于1
			param_guidance.put("DSXSJ", DateUtils.getDateTime());
			param_guidance.put("DKSSJ", selectedDay+"");
			param_guidance.put("DJSSJ", selectedDay+"");
		}else{
			param_guidance.put("DKSSJ", treatmentDay.trim()+" "+selectStartTime.trim());
			param_guidance.put("DJSSJ", treatmentDay.trim()+" "+selectEndTime.trim());
		}
		param_guidance.put("IJYLX", "0");
		param_guidance.put("MJE",money);
		param_guidance.put("CYLH", treatmentCard==null?"":treatmentCard);
		// "2" when a treatment card is needed, "1" otherwise.
		param_guidance.put("IGHFS",needTreatmentCard?"2":"1");
		Intent intent = new Intent(mContext, SelectPayActivity.class);
		intent.putExtra("pay_type", "1");
		intent.putExtra("pay_param", param_guidance);
		intent.putExtra("payAction", "KK10003|GHPayBefore");
		
		intent.putExtra("MJE", money);
	    intent.putExtra("JGBM", hospitalID);
	    intent.putExtra("hospitalName", hospitalName);
		startActivity(intent);
	}
	
	/**
	 * Reloads the doctors every time it is shown and hides the form panel and submit button while
	 * the list is visible.
	 */
	private void showDoctor(){
		
		loadData();
		isShowDoctor = true;
		mDepartment.setVisibility(View.GONE);
		mSubmit.setVisibility(View.GONE);
		mDoctorView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Restores the form panel and resets the toggle label; onBackPressed calls this while
	 * isShowDoctor is true.
	 */
	private void hiddenDoctor() {
		isShowDoctor = false;
		mDepartment.setVisibility(View.VISIBLE);
		mSubmit.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		mDoctorView.setVisibility(View.GONE);
		mViewDoctor.setText(getString(R.string.view_doc));
		
	}

	private void initData2() {
		
	}
	
	

	/**
	 * Clears every mark, then marks the tapped category, so at most one entry is "true" when
	 * onDialogClick reads it.
	 */
	OnItemClickListener onCatItemCLick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			for(HashMap<String, String> temp : catContent){
				temp.put("isClick", "false");
			}
			catContent.get(position).put("isClick", "true");
			adaper.notifyDataSetChanged();
			
		}
	};
	
	/**
	 * Same single-choice marking over the day list.
	 */
	OnItemClickListener onDayItemCLick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			for(HashMap<String, String> temp : times){
				temp.put("isClick", "false");
			}
			times.get(position).put("isClick", "true");
			adaper.notifyDataSetChanged();
		}
	};
	
	/**
	 * The cancel id only closes the dialog. Otherwise the last entry marked "true" is applied; if
	 * none is marked, nothing changes and the dialog stays open.
	 */
	OnClickListener onDialogClick = new OnClickListener() {
		public void onClick(View v) {
			if(v.getId() == R.id.button_cancel){
				if(dialog!=null){
					dialog.getDialog().cancel();
				}
				return;
			}
			
			HashMap<String, String> hashMap = null;
			for(HashMap<String, String> temp : catgories){
				if("true".equals(temp.get("isClick")))
					hashMap = temp;
			}
			
			if(hashMap!=null){
				selectedCatgoryName = hashMap.get("CMC");
				selectedCatgory = hashMap.get("IBM");
				money = hashMap.get("MZJE");
				
				try {
					// Same two-decimal formatting as catListTask, e.g. "0.5" gives "0.50".
					money = new DecimalFormat("#.00").format(Double.valueOf(money));
					if(money.startsWith(".")){
						money = "0"+money;
					}
				} catch (Exception e) {
					money = hashMap.get("MZJE");
					e.printStackTrace();
				}
				
				mMoney.setText(money+"元");
				mCatgoryValue.setText(selectedCatgoryName);
				dialog.getDialog().cancel();
			}
			
		}
	};
	
	/**
	 * Applies the marked day. Its label's first ten characters, which come from nowTime, become
	 * selectedDay; a shorter label would throw.
	 */
	OnClickListener onDayDialogClick = new OnClickListener() {
		public void onClick(View v) {
			if(v.getId() == R.id.button_cancel){
				if(dialog!=null){
					dialog.getDialog().cancel();
				}
				return;
			}
			
			HashMap<String, String> hashMap = null;
			for(HashMap<String, String> temp : times){
				if("true".equals(temp.get("isClick")))
					hashMap = temp;
			}
			
			if(hashMap!=null){
				selectedDay = hashMap.get("CMC").substring(0, 10);
				mDayValue.setText(selectedDay);
				dialog.getDialog().cancel();
			}
			
		}
	};
	
	/**
	 * Applies the marked category exactly as onDialogClick does.
	 */
	OnClickListener onDateDialogClick = new OnClickListener() {
		public void onClick(View v) {
			if(v.getId() == R.id.button_cancel){
				if(dialog!=null){
					dialog.getDialog().cancel();
				}
				return;
			}
			
			HashMap<String, String> hashMap = null;
			for(HashMap<String, String> temp : catgories){
				if("true".equals(temp.get("isClick")))
					hashMap = temp;
			}
			
			if(hashMap!=null){
				selectedCatgoryName = hashMap.get("CMC");
				selectedCatgory = hashMap.get("IBM");
				money = hashMap.get("MZJE");
				
				try {
					money = new DecimalFormat("#.00").format(Double.valueOf(money));
					if(money.startsWith(".")){
						money = "0"+money;
					}
				} catch (Exception e) {
					money = hashMap.get("MZJE");
					e.printStackTrace();
				}
				
				mMoney.setText(money+"元");
				mCatgoryValue.setText(selectedCatgoryName);
				dialog.getDialog().cancel();
			}
			
		}
	};
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) { 
		// Every touch goes to the gesture detector before normal dispatch, so flings over the list
		// still reach onFling; the return value is still super's.
		mListGD.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.v("MY_TAG", "onTouchEvent");
		
		// Gets only touches no child view consumed; they go to the same detector.
		return mListGD.onTouchEvent(event);
	}
	@Override
	protected void onDestroy() {
		// Empties and drops both lists before removing this activity from the stack.
		if(mDoctorList !=null){
			mDoctorList.clear();
			mDoctorList = null;
		}
		
		if(mTempList !=null){
			mTempList.clear();
			mTempList = null;
		}
		mDoctorView = null;
		ActivityStackManager.remove(this);
		super.onDestroy();
	}

	/**
	 * Closes the screen without the list/form check that onBackPressed does.
	 */
	public void goBack(View view){
		finish();
	}
	
	/*
	 * 刷选出符合条件的医生数据
	 */
	private void filterDoctor(String type){
		// Resets the "something to show" flag. An empty mTempList returns at once, before any list
		// change or visibility update.
		isDoctorPBNull = false;
		if(mTempList ==null || mTempList.size()==0){
			return;
		}
		
		
		
		// "all" restores the full copy and always counts as something to show.
		if(type.equals("all")){
			mDoctorList.clear();
			mDoctorList.addAll(mTempList);
			mDoctorAdapter.notifyDataSetChanged();
			isDoctorPBNull = true;
		}else{
			mDoctorList.clear();
			for(int i=0; i< mTempList.size(); i++){
				if(mTempList.get(i).getSchedule()!=null){
					for(int j=0; j< mTempList.get(i).getSchedule().size(); j++){
						//如果包含了，就取出此对象
						if(type.contains(mTempList.get(i).getSchedule().get(j).getWeek()) && !TextUtils.isEmpty(mTempList.get(i).getSchedule().get(j).getMoney())){
							mDoctorList.add(mTempList.get(i));
							isDoctorPBNull = true;
							break;
						}
					}
				}
					
			}
		}
		
		// When nothing matches, the list is hidden and errorLayout is shown in its place.
		if(isDoctorPBNull){
			if(mDoctorList != null && mDoctorList.size() >0)
				mDoctorAdapter.notifyDataSetChanged();
			mDoctorView.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
		}else{
			mDoctorView.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
		}

	}
	
	private static final class ViewHolder { // 自定义控件集合
		public ImageView morning_im;
		public ImageView noon_im;
		public TextView morning_tv;
		public TextView noon_tv;
		public RelativeLayout morning;
		public RelativeLayout noon;
		public TextView scheculeDate;
		public TextView doc_name;
	}

	@Override
	public void onBackPressed() {
		if(isShowDoctor){
			hiddenDoctor();
		}else{
			this.finish();
		}
	}
	
	/**
	 * Holds the views of one doctor row; star keeps five rating images in display order.
	 */
	private static final class DoctorViewHolder {
		public RemoteImageView userIcon;
		public TextView name;
		public TextView company;
		public TextView departments;
		public ImageView[] star = new ImageView[5];
		public LinearLayout gridTime;
		public NoScrollGridView gridView;
		public TextView Post;
		public TextView skill;
		public boolean isClick = false;
	}
	
	/**
	 * Reads mDoctorList directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	class DoctorAdapter extends BaseAdapter {
		Context context;
		private Drawable mstar, mstar_s;

		public DoctorAdapter(Context cxt) {
			context = cxt;
			// mstar is drawn for the first max stars and mstar_s for the rest.
			mstar = context.getResources().getDrawable(R.drawable.star_1);
			mstar_s = context.getResources().getDrawable(R.drawable.star_2);
		}

		@Override
		public Object getItem(int arg0) {
			return mDoctorList.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return (mDoctorList.size() > 0) ? mDoctorList.size() : 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			DoctorViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.doctorlist_row, null);
				holder = new DoctorViewHolder();
				holder.userIcon = (RemoteImageView) convertView
						.findViewById(R.id.usericon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.Post = (TextView) convertView.findViewById(R.id.post);
				
				holder.skill = (TextView) convertView.findViewById(R.id.skill);
				holder.departments = (TextView) convertView
						.findViewById(R.id.departments);
				holder.star[0] = (ImageView) convertView.findViewById(R.id.star1);
				holder.star[1] = (ImageView) convertView.findViewById(R.id.star2);
				holder.star[2] = (ImageView) convertView.findViewById(R.id.star3);
				holder.star[3] = (ImageView) convertView.findViewById(R.id.star4);
				holder.star[4] = (ImageView) convertView.findViewById(R.id.star5);
				holder.gridTime = (LinearLayout)convertView.findViewById(R.id.grid_time);
				holder.gridView = (NoScrollGridView)convertView.findViewById(R.id.gridview);
				convertView.setTag(holder);
			} else {
				holder = (DoctorViewHolder) convertView.getTag();
			}

			if (holder != null) {
				DoctorInfo info = mDoctorList.get(position);

				// A sex of "0" gets the female icon, anything else the male one; a non-empty
				// avatar path then loads a remote image over it.
				if("0".equals(info.getSex())){
					holder.userIcon.setImageResource(R.drawable.ic_sex_female);
				}else{
					holder.userIcon.setImageResource(R.drawable.ic_sex_male);
				}
				
				if(!StringUtils.isNull(info.getAvatar())){
					holder.userIcon.setImageUrl("http://203.0.113.10:8820//HOSPITAL/"+info.getAvatar());
				}
				
				holder.name.setText(info.getDoctorName());
				holder.Post.setText(info.getDoctorPost());
				holder.departments.setText(info.getDepartments());
				if(StringUtils.isNull(info.getSkill()))
					holder.skill.setText("暂无专业特长介绍");
				else
					holder.skill.setText("专业特长:"+info.getSkill());
				// Uses the integer part of the DF score: "4.5" gives 4 and "3" gives 3. Text that
				// doesn't parse, or a missing score, leaves 0, so all stars show mstar_s.
				int max = 0;
				try {
					if(!StringUtils.isNull(info.getmScore())){
						int idx = info.getmScore().indexOf(".");
						if(idx>0){
							max = Integer.valueOf(info.getmScore().substring(0,idx));
						}else{
							max = Integer.valueOf(info.getmScore());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// A score of 5 or more fills all five stars, and 0 or less fills none.
				for (int i = 0; i < 5; i++) {
						holder.star[i].setImageDrawable(i < max ? mstar : mstar_s);
				}
				
				// IGHLX "2" picks the row background from the doctor's schedule flag; other types
				// clear the background and give the post text a fixed width and left padding.
				if("2".equals(IGHLX)){
					if(!mDoctorList.get(position).isClick()){
						convertView.setBackgroundResource(R.drawable.item_dept_doct_order_null);
					}else{
						convertView.setBackgroundResource(R.drawable.item_dept_doct_order_has);
					}
				}else{
					holder.Post.setWidth(250);
					holder.Post.setPadding(50, 0, 0, 0);
					convertView.setBackgroundDrawable(null);
				}
			}
			// Set again on each call, so a recycled row opens the doctor at its current position.
			// The doctor's parsed schedule goes to DoctorDetailsActivity as "workinfo".
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						DoctorInfo info = mDoctorList.get(position);
						Intent it = new Intent(mContext , DoctorDetailsActivity.class);
						it.putExtra("GRID", "");
						it.putExtra("CYSBM", info.getmDoctorID());
						it.putExtra("hospitalID", hospitalID);
						it.putExtra("departID",departID);
						it.putExtra("hospitalName", hospitalName);
						it.putExtra("departName", departName);
						it.putExtra("skill", info.getSkill());
						it.putExtra("IGHLX", IGHLX);
						it.putExtra("doctorLevel", info.getDoctorPost());
						it.putExtra("IGHLX", IGHLX);
						it.putExtra("IPBXS", IPBXS);
						it.putExtra("workinfo", info.getSchedule());
						startActivity(it);
					} catch (Exception e) {
					}
				}
			});
			return convertView;
		}

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	/**
	 * Acts only on flings that start at y ≥ 450 px and move more than 120 px sideways, less than
	 * 150 px vertically, faster than 150 px/s. E.g. from (600,800) to (300,820) with vX -900: x1 >
	 * x2, so currentTab steps forward.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
		int x1 = (int) e1.getX();
		int x2 = (int) e2.getX();
		int y1 = (int) e1.getY();
		int y2 = (int) e2.getY();

		if (y1 >= 450 && Math.abs(x1 - x2)>120 && Math.abs(y1 - y2)<150
				&& Math.abs(vX) > 150) {
			if (x1 > x2) {

				Log.v("bbb", "Fling Left");
				
				currentTab++;
				if(currentTab>tabLength-1){
					currentTab = 0;
				}
				// Re-attaches OnClick and clicks the tab, so the same restyling and filtering run
				// as for a tap.
				findViewById(tabs[currentTab]).setOnClickListener(OnClick);
				findViewById(tabs[currentTab]).performClick();
			} else {
				currentTab--;
				if(currentTab<0){
					currentTab = tabLength-1;
				}
				findViewById(tabs[currentTab]).setOnClickListener(OnClick);
				findViewById(tabs[currentTab]).performClick();
				Log.v("bbb", "Fling Right");
			}
		}

		// Returns false so the fling is not reported as consumed.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Logs when the runtime finalizes this instance.
		Log.d("ddd", "DoctorOfDepartActivity is destroy");
	}
	
	/**
	 * 加错误提示
	 */
	public void showError(int errorType){
		//加个错误提示
		final TextView withoutData = (TextView) findViewById(R.id.without_data);
		
		// Both error types hide the list and show errorLayout.
		mDoctorView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		// Type 0 shows the plain "no data" text.
		if(errorType == 0){
			withoutData.setVisibility(View.VISIBLE);
		}
		
		// Type 1 hides that text and adds a "no doctors found" view whose tap reruns loadData.
		if(errorType == 1){
			withoutData.setVisibility(View.GONE);
			RelativeLayout subView = (RelativeLayout)mInflater.inflate(R.layout.net_error_layout, null);
			subView.setBackgroundResource(R.color.white);
			TextView net = (TextView) subView.findViewById(R.id.net);
			net.setVisibility(View.GONE);
			TextView msg = (TextView)subView.findViewById(R.id.msg);
			msg.setText("未找到相关医生");
			subView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					loadData();
				}
			});
			// Added only while errorLayout has at most one child, so repeated errors don't stack
			// more retry views.
			if(errorLayout.getChildCount()<=1)
				errorLayout.addView(subView);
		}
		
	}
}
