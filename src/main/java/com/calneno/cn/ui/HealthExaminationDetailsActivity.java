/*
 * Shows the details of one health examination on four tabbed pages. onCreate reads the record id,
 * an optional date, the hospital name and a time from the launching Intent, builds the header, tab
 * strip and pages, then starts one web-service query. The query result carries TJHZ, FK, JC and JY
 * child elements, which are handed to the four page views in tab order. The tabs and the Workspace
 * pager stay in sync in both directions: tapping a tab highlights it and moves the pager, and
 * scrolling the pager highlights the tab nearest the scroll offset.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.model.XMLElement;
import com.calneno.cn.util.Settings;
import com.calneno.cn.view.HECheckView;
import com.calneno.cn.view.HEDepartmentView;
import com.calneno.cn.view.HEReportView;
import com.calneno.cn.view.HESummaryView;
import com.calneno.cn.view.Workspace;
import com.calneno.cn.webservice.WSTask;

import java.util.HashMap;

import org.dom4j.Element;

public class HealthExaminationDetailsActivity extends Activity{

	private TextView titleHead;
	private LinearLayout back;
	Activity mContext;
	/**
	 * Sent as the CSJID parameter when DZJRQ is absent, and as CTJBH when it is present.
	 */
	private String CSJID = "";
	private String DZJRQ = "";
	
	private String dateTime = "";
	private String hospitalName = "";

	private Workspace mWorkspace;
	
    /** 切换tab，是由点击tab引起的 */
    private static final int SCROLL_MODE_SELECTED = 1;
	
	private RelativeLayout mSummaryLayout;
	private RelativeLayout mPrescriptionLayout;
	private RelativeLayout mReportLayout;
	private RelativeLayout mCheckLayout;
	
	private TextView mHSummaryText;
	private TextView mPrescriptionText;
	private TextView mReportText;
	private TextView mCheckText;
	
	private ImageView mSummaryFocus;
	private ImageView mPrescriptionFocus;
	private ImageView mReportFocus;
	private ImageView mCheckFocus;

	private HESummaryView content1;
	private HEDepartmentView content2;
	private HEReportView content3;
	private HECheckView content4;
	
    /**
     * These ids serve as the Workspace page index, the initTab case numbers and the tab order, so
     * they must match the order in which pages are added in setupView.
     */
    private static final int mSummaryTabId = 0;

	private static final int mPrescriptionTabId = 1;

    private static final int mReportTabId = 2;
    
    private static final int mCheckTabId = 3;
    
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_examination_details_view);
		mContext = this;		
		Intent intent = this.getIntent();
		CSJID = intent.getStringExtra("CSJID");
		DZJRQ = intent.getStringExtra("DZJRQ");
		hospitalName = intent.getStringExtra("hospitalName");
		dateTime = intent.getStringExtra("dateTime");
		// setupView must run first because loadListener writes into content1 to content4, which
		// are only created there.
		setupView();
		loadData();
	}
	
	private void loadData(){
		HashMap<String, String> params = new HashMap<String, String>();
		// A null or empty date selects the default service, which takes only CSJID; otherwise the
		// id and date go to the hospital URL taken from Settings.
		if(DZJRQ == null || "".equals(DZJRQ)){
			params.put("CSJID", CSJID);
			WSTask task = new WSTask(mContext, loadListener, "KK10018|QryData", params, 3);
			task.execute();
		}else{
			params.put("CTJBH", CSJID);
			params.put("DZJRQ", DZJRQ);	
			WSTask task = new WSTask(mContext, loadListener, "KK20130|QueryData", params, 3,Settings.getHospitalURL(mContext));
			task.execute();
		}
	}
	
	WSTask.TaskListener loadListener = new WSTask.TaskListener(){

		@Override
		public void onSuccess(String action, Object result) {
			// A null result leaves all four pages unchanged. A missing child comes back from dom4j
			// element() as null and is passed to change unchanged.
			if (result != null) {
				XMLElement ele = (XMLElement) result;
				Element res = ele.getContent();
				Element TJHZ = res.element("TJHZ");
				Element FK = res.element("FK");
				Element JC = res.element("JC");
				Element JY = res.element("JY");
				
				// This order has to follow the page order used in the Workspace and the tab ids.
				content1.change(TJHZ);
				content2.change(FK);
				content3.change(JC);
				content4.change(JY);
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			
		}
		
	};
		
	
	private void setupView(){	
		titleHead = (TextView) findViewById(R.id.title);
		titleHead.setText(getString(R.string.health_examination2));
		ImageView home = (ImageView) findViewById(R.id.house);
		home.setVisibility(View.INVISIBLE);

		
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});
		
		TextView head_info=(TextView) findViewById(R.id.head_info);
		// Keeps only the first ten characters; for example, a 19-character timestamp is cut to its
		// leading ten. A null value, or one shorter than ten characters, is replaced by the "未知时间"
		// text.
		if(dateTime!=null&& dateTime.length()>=10){
			dateTime=dateTime.substring(0,10);
		}else{
			dateTime="未知时间";
		}
		head_info.setText(hospitalName+"("+dateTime+")");
		
		mSummaryFocus = (ImageView) findViewById(R.id.summary_focus); 	
		mPrescriptionFocus = (ImageView) findViewById(R.id.prescription_focus);
		mReportFocus = (ImageView) findViewById(R.id.report_focus);
		mCheckFocus = (ImageView) findViewById(R.id.jianyan_focus);
		
		mHSummaryText = (TextView) findViewById(R.id.summary_tv);
		mPrescriptionText = (TextView) findViewById(R.id.prescription_tv);
		mReportText = (TextView) findViewById(R.id.report_tv);
		mCheckText = (TextView) findViewById(R.id.jianyan);
			
		mSummaryLayout = (RelativeLayout) findViewById(R.id.summary_layout);
		mPrescriptionLayout = (RelativeLayout) findViewById(R.id.prescription_layout);
		mReportLayout = (RelativeLayout) findViewById(R.id.report_layout);		
		mCheckLayout = (RelativeLayout) findViewById(R.id.jianyan_layout);

		//为 headerView 添加监听
		mSummaryLayout.setOnClickListener(mTabClickListener);
		mPrescriptionLayout.setOnClickListener(mTabClickListener);		
		mReportLayout.setOnClickListener(mTabClickListener);
		mCheckLayout.setOnClickListener(mTabClickListener);

		
		
		mWorkspace = (Workspace) findViewById(R.id.detail_workspace);
		
		// Each page wraps its own view, which createView builds; the Workspace holds those views
		// in the order they are added.
		content1 = new HESummaryView(this);
		content2 = new HEDepartmentView(this);
		content3 = new HEReportView(this);
		content4 = new HECheckView(this);
		
		mWorkspace.addView(content1.createView());
		mWorkspace.addView(content2.createView());
		mWorkspace.addView(content3.createView());
		mWorkspace.addView(content4.createView());
	    /**
         * 滚动时的监听
         */
		mWorkspace.setOnScrollListener(new Workspace.OnScrollListener() {
			@Override
			public void onScroll(float offset, int mode) {
				// The offset is rounded to the nearest page; for example, 1.6 becomes 2 and
				// highlights the report tab. Scrolls in SCROLL_MODE_SELECTED mode are skipped
				// because the tab click handler has already called initTab.
				int scrollIndex = Math.round(offset);
				if(mode!=SCROLL_MODE_SELECTED){
					initTab(scrollIndex);
				}
			}}, true);
		
	}
	View.OnClickListener mTabClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			// Each case highlights the tab before moving the pager. Passing SCROLL_MODE_SELECTED
			// tells the onScroll listener not to run initTab a second time.
			switch(view.getId()){
				case R.id.summary_layout:
					initTab(mSummaryTabId);
					mWorkspace.setCurrentScreenNow(mSummaryTabId,SCROLL_MODE_SELECTED);					
					break;
				case R.id.prescription_layout:
					initTab(mPrescriptionTabId);
					mWorkspace.setCurrentScreenNow(mPrescriptionTabId, SCROLL_MODE_SELECTED);
					break;
				case R.id.report_layout:
					initTab(mReportTabId);
					mWorkspace.setCurrentScreenNow(mReportTabId, SCROLL_MODE_SELECTED);
					break;
				case R.id.jianyan_layout:
					initTab(mCheckTabId);
					mWorkspace.setCurrentScreenNow(mCheckTabId, SCROLL_MODE_SELECTED);
					break;				
			}
		}		
	};
	
	/**
	 * Resets every tab to the unselected look, then highlights the chosen tab and calls loadData
	 * on its page. An index outside 0 to 3 leaves all tabs unselected and loads nothing. This runs
	 * on each non-selected scroll callback, so loadData can be called many times for the same
	 * page.
	 */
	private void initTab(int index) {
		Resources rs = getResources();
		initWiget(rs);
		switch(index){
			case 0:
				mHSummaryText.setTextColor(rs.getColor(R.color.white));
				mSummaryLayout.setBackgroundColor(rs.getColor(R.color.btn_bg));
				content1.loadData();
				break;
			case 1:
				mPrescriptionText.setTextColor(rs.getColor(R.color.white));
				mPrescriptionLayout.setBackgroundColor(rs.getColor(R.color.btn_bg));
				content2.loadData();
				break;
			case 2:
				mReportText.setTextColor(rs.getColor(R.color.white));
				mReportLayout.setBackgroundColor(rs.getColor(R.color.btn_bg));
				content3.loadData();
				break;
			case 3:
				mCheckText.setTextColor(rs.getColor(R.color.white));
	    		mCheckLayout.setBackgroundColor(rs.getColor(R.color.btn_bg));
				content4.loadData();
				break;
		}
		
	}
	/**
	 * Sets every tab back to the unselected background and black text, so that only the one
	 * initTab highlights afterwards stands out.
	 */
	private void initWiget(Resources rs){
		mCheckLayout.setBackgroundColor(rs.getColor(R.color.topic_bg_color));
		mReportLayout.setBackgroundColor(rs.getColor(R.color.topic_bg_color));
		mPrescriptionLayout.setBackgroundColor(rs.getColor(R.color.topic_bg_color));
		mSummaryLayout.setBackgroundColor(rs.getColor(R.color.topic_bg_color));
		
		mHSummaryText.setTextColor(Color.BLACK);
		mPrescriptionText.setTextColor(Color.BLACK);
		mReportText.setTextColor(Color.BLACK);
		mCheckText.setTextColor(Color.BLACK);
	}


	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
	
	@Override
	protected void finalize() throws Throwable {

		super.finalize();
		Log.d("ddd", "TreatementHistroyActivity is destroy");
	}
	/**
	 * Finishes directly without the superclass handling.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

}
