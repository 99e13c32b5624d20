/*
 * Lists one hospital's departments, grouped by category, inside a ViewMiddle widget. onCreate
 * reads the hospital and booking options from the intent, setupView wires the help, back and home
 * controls, and loadData sends the department query to the hospital service URL. departmentTask
 * splits the returned rows into groups and their department lists, and then passes these and the
 * booking options to the widget. A missing result, a parse failure or a network error goes through
 * showError, which hides the widget and shows the error area. A network error also adds a view
 * that retries loadData when tapped.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ta.utdid2.android.utils.StringUtils;
import com.calneno.cn.R;
import com.calneno.cn.busy.HospitalInfoS;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.ViewMiddleObject;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.Settings;
import com.calneno.cn.view.HelpDialog;
import com.calneno.cn.view.ViewMiddle;
import com.calneno.cn.webservice.WSTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class HospitalBranchActivity extends Activity {
	
	private LinearLayout				back;
	private TextView					titleHead;
	/**
	 * Bound to the same view id as costomWidget; viewMiddle receives the data, and costomWidget is
	 * the one shown or hidden.
	 */
	private ViewMiddle					viewMiddle;
	private TextView				customTab, /* 自定义pop标签 */
										recommTab;/* 推荐popu标签 */
	private Activity	mContext;
	private LayoutInflater				mInflater;
	private ViewMiddle					costomWidget;							/*
																			 * 自定义View标签
																			 */
	private LinearLayout				recommLayout;							/*
																			 * 推荐标签
																			 */
	private ArrayList<String>			groups				= new ArrayList<String>();
	private LinkedList<ViewMiddleObject>			childrenItem		= new LinkedList<ViewMiddleObject>();
	/**
	 * Keyed by group index 0, 1, 2 and so on, in the same order as groups, so that groups.get(k)
	 * names the list at children.get(k).
	 */
	private SparseArray<LinkedList<ViewMiddleObject>>	children			= new SparseArray<LinkedList<ViewMiddleObject>>();
	private String										hospitalID			= "";		/* 医院ID */
	private String										mHospitalBM;						/* 医院ID */
	private String mHospitalName;	
	private static final String						TAG					= "HospitalBranchActivity";
	
	private ImageView				house; 							/*
																									 * 首页
																									 */
	private LinearLayout errorLayout; 								/*
																									 * 网络错误提示
																									 */
	
	private static final String CGNBM = "03"; 
	private static final String      CCDBM = "2001"; 
	
	/**
	 * Read as a boolean intent extra with a default of false. When true, each department name gets
	 * its specialty name appended.
	 */
	private boolean BKSZY = false;
	
	
	private String 			zhuanban;										// 是否转办
	private String	IGHLX;
	private String 	IPBXS; 	
	
	private String departGLBM;														/*
																					 * 显示的科室信息关联扩展
																					 */
	private String time;																/*
																					 * 日期时间
																					 */
	
	private boolean needTreatmentCard = false;  //表示需要就诊卡
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.add(this);
		mContext = this;
		Intent intent = getIntent();
		zhuanban = intent.getStringExtra("zhuanban");
		hospitalID = intent.getStringExtra("hospitalID");
		mHospitalName = intent.getStringExtra("hospitalName");
		// The booking type defaults to "2" when the caller does not pass one.
		IGHLX = intent.getStringExtra("IGHLX") == null ? "2": intent.getStringExtra("IGHLX");
		IPBXS = intent.getStringExtra("IPBXS");
		needTreatmentCard = intent.getBooleanExtra("needTreatmentCard", false);
		
		Log.i("IGHLX branch", IGHLX+"");
		
        //根据医院查看是否联动号
		BKSZY = intent.getBooleanExtra("BKSZY", false); 
		mInflater = LayoutInflater.from(mContext);
		setContentView(R.layout.hospital_branch);
		setupView();
		loadData();
	}

	private void setupView() {
		final LinearLayout helpLayout = (LinearLayout) findViewById(R.id.help);
		helpLayout.setVisibility(View.VISIBLE);
		helpLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The help text is read from the "explain" extra each time the help control is
				// clicked.
				HelpDialog.showHelpDialog(mContext, getIntent().getStringExtra("explain"));
				
			}
		});
		
		
		costomWidget = (ViewMiddle) findViewById(R.id.branch_lay);
		titleHead = (TextView) findViewById(R.id.title);
		titleHead.setText(mHospitalName);
		errorLayout = (LinearLayout)findViewById(R.id.error_tip);
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});
		house = (ImageView) findViewById(R.id.house);
		house.setVisibility(View.GONE); 
		house.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ActivityStackManager.clearSubActivityToMain();
			}
		});
	}

	private void loadData() {
		viewMiddle = (ViewMiddle) findViewById(R.id.branch_lay);
		Log.i("loadData", "1111");
		HashMap<String, String> hashMap = new HashMap<String,String>();
		hashMap.put("IGHMS", HospitalInfoS.getGHMS(mContext));

		//挂号模式
		hashMap.put("ITYPE", "2");
		
		// The department query goes to the hospital-specific URL from Settings, not the default
		// service used in HospitalActivity.
		WSTask task = new WSTask(this, departmentTask, "KK10017|Query", hashMap, 1,Settings.getHospitalURL(mContext));
		task.execute();
	}

	class LoadBranchTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}
	}

	/** 科室数据加载回调 */
	WSTask.TaskListener	departmentTask	= new WSTask.TaskListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String action, Object result) {
			// mContext is set to null in onDestroy, so a reply that arrives after the activity is
			// gone is ignored.
			if (mContext == null) {
				return;
			}
			try {
				costomWidget.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
				
				XMLObjectList xmlObject = (XMLObjectList) result;
				time = xmlObject.getAttr().get("Time");
				// Only neighbouring rows with the same CFLBM share a group. For rows with CFLBM A,
				// A, B: rows 0 and 1 go into list 0 under A, and row 2 stores list 0, adds B's
				// name and starts list 1. Finally, the last row stores list 1. A list with CFLBM
				// A, B, A would give three groups.
				int i=0;
				ArrayList<HashMap<String, String>> dataList = xmlObject.getContent();
				// An empty row list makes get(0) throw, and the catch below then shows the no-data
				// message.
				String currentLCKSBM = dataList.get(0).get("CFLBM").toString();
				groups.add(dataList.get(0).get("CFLMC"));
				LinkedList<ViewMiddleObject> tItem = new LinkedList<ViewMiddleObject>(); 
				for (int j = 0; j < dataList.size(); j++) {
					ViewMiddleObject  item = new ViewMiddleObject();
					
					HashMap<String, String> hashMap = dataList.get(j);
					
					item.childrenID = hashMap.get("CKSBM");
					item.childrenName = hashMap.get("CKSMC");
					item.GLKSBM = hashMap.get("CGLKS");
					item.showKSXX = hashMap.get("BXSKSXX");
					item.departinfo = hashMap.get("CKSXX");
					item.CZLFW = hashMap.get("CZLFW");
					item.IGHLX = IGHLX; 
					item.IPBXS = IPBXS;
					
					if (BKSZY)
					{
					  item.childrenCKSZYBM = hashMap.get("CKSZYBM");
					  String MC = hashMap.get("CKSZYMC"); 
					  
					  // Example: department "Surgery" with specialty "Hand" is shown as
					  // "Surgery-Hand"; an empty specialty leaves the name unchanged.
					  if (!StringUtils.isEmpty(MC))
					  {
						  String childrenName = item.childrenName; 
						  item.childrenName = childrenName + "-" + MC;
					  }
					  
					}
				
					//显示医院ID
					item.childrenAtribute = hospitalID ;
					if (hashMap.get("CFLBM").equals(currentLCKSBM)) 
					{
						tItem.add(item);
					}
					else 
					{
						children.put(i, tItem);
						groups.add(hashMap.get("CFLMC"));
						i++;
						currentLCKSBM = hashMap.get("CFLBM");
						tItem = new LinkedList<ViewMiddleObject>();
						tItem.add(item);
					}
					if (j == dataList.size() - 1) {
						children.put(i, tItem);
					}
				}
				if (children == null || children.size() == 0) {
					showError(0);
					return;
				}
				// The widget is first filled with the groups, and then it receives the hospital's
				// booking options, the server time and the transfer flag.
				viewMiddle.init(mContext, groups, children);
				viewMiddle.setBKSZY(BKSZY);
				viewMiddle.setneedTreatmentCard(needTreatmentCard);
				viewMiddle.setIGHLX(IGHLX); 
				viewMiddle.setTime(time);
				viewMiddle.setHospitalName(mHospitalName); 
				
				// 设置是否转版
				viewMiddle.setZB(zhuanban);
			} catch (Exception e) {
				showError(0);
				Record.trackErrorEvent(mContext, "2",CCDBM, CGNBM, e, "HospitalBranchActivity->loading", null);
			}
			
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			if (mContext == null) {
				return;
			}
			 // Shows the network-error view, then a toast with the server's error code, or a
			 // generic poor-network message when there is no code.
			 showError(1);
			if(errcode==null){
				Toast.makeText(mContext,mContext.getString(R.string.net_is_poor), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(mContext, errcode, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Opens the doctor list for a department without any extras.
	 */
	public void onClick(View v) {
		mContext.startActivity(new Intent(mContext, DoctorOfDepartActivity.class));
	}

	/**
	 * Releases the lists and views and clears mContext, which makes any callback still in flight
	 * return early; it also removes this activity from the stack manager.
	 */
	@Override
	protected void onDestroy() {
		
		if(childrenItem!=null)
		{
			childrenItem.clear();
			childrenItem = null;
		}
		if(groups!=null)
		{
			groups.clear();
			groups = null;
		}
		if(children!=null)
		{
			children.clear();
			children = null;
		}
		viewMiddle = null;
		recommLayout = null;
		costomWidget = null;
		titleHead = null;
		back = null;
		customTab = null;
		recommTab = null;
		mContext = null;
		mInflater = null;
		ActivityStackManager.remove(this);
		super.onDestroy();
		
	}
	
	
	  @Override
	  public void onBackPressed()
	  {
		  HospitalBranchActivity.this.finish();
	  }

	public void goBack(View v) {
		  this.finish();
	}
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d("ddd","HospitalBranchActivity is destroy");
	}
	
	/**
	 * 网络出错或者没有数据提示 
	 * @param flag   0 表示无数据 1： 网络错误
	 */
	public void showError(int flag)
	{
		  // costomWidget is null after onDestroy, so a late error call does nothing.
		  if (costomWidget == null) {
			  return;
		  }
		  TextView withoutData = (TextView)findViewById(R.id.without_data);
		  costomWidget.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			// Flag 0 shows the no-data text. Flag 1 hides that text and adds a tap-to-retry view
			// instead.
			if(flag==0){
				withoutData.setVisibility(View.VISIBLE);
			}
			if(flag==1){
				withoutData.setVisibility(View.GONE);
				RelativeLayout subView = (RelativeLayout)mInflater.inflate(R.layout.net_error_layout, null);
				subView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//初始化加载数据
			    		loadData();
			    	
					}
				});
				// The retry view is added only while the error area holds at most one child, so
				// further network errors after that do not add more retry views.
				if(errorLayout.getChildCount() <= 1)
				{
				errorLayout.addView(subView);
				}
				}
	}
}
