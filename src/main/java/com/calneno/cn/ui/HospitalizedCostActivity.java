/*
 * Shows a cost screen with five tabs, each of which swaps a CostFragment into the content area and
 * asks it to load data for one date range. The first four tabs use fixed ranges: today, yesterday,
 * the last seven days, and empty strings for the fourth. The fifth tab opens a dialog with start
 * and end year/month/day wheels, and scroll listeners resize the day wheels whenever year or month
 * changes. Confirming checks that the end is not before the start, then calls
 * fragment5.loadMoreData and saves the picks in fields so that reopening the dialog restores them.
 * Tab highlighting goes through initTab, which first resets every tab through initWiget.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.datepickerview.NumericWheelAdapter;
import com.calneno.cn.datepickerview.OnWheelScrollListener;
import com.calneno.cn.datepickerview.WheelView;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.DateUtils;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.view.CostFragment;
import com.calneno.cn.view.PopCustomAlertDialog;

import java.util.Calendar;

public class HospitalizedCostActivity extends FragmentActivity
{
	/**
	 * Tab ids used by initTab's switch; only the ids matter, and each maps to one focus image and
	 * one label.
	 */
	private static final int mGuidanceTabId = 0;
	private static final int mSummaryTabId = 1;
	private static final int mPayTabId = 2;
	private static final int mPrescriptionTabId = 3;
	private static final int mReportTabId = 4;
	private LayoutInflater mInflater;
	private RelativeLayout mGuidanceLayout;
	private RelativeLayout mSummaryLayout;
	private RelativeLayout mPayLayout;
	private RelativeLayout mPrescriptionLayout;
	private RelativeLayout mReportLayout;
	private ImageView mGuidanceFocus;
	private ImageView mSummaryFocus;
	private ImageView mPayFocus;
	private ImageView mPrescriptionFocus;
	private ImageView mReportFocus;
	private TextView mArea1;
	private TextView mArea2;
	private TextView mArea3;
	private TextView mArea4;
	private TextView mAreaMore;
	private Activity mContext;
	/**
	 * fm is fetched once in setupView, while ft is replaced on every tab click because a committed
	 * transaction cannot be reused.
	 */
	private FragmentManager fm = null;
	private FragmentTransaction ft = null;
	/**
	 * The five fragments are created once in setupView and reused, so switching back to a tab
	 * replaces in the same instance and loads it again.
	 */
	private CostFragment fragment1;
	private CostFragment fragment2;
	private CostFragment fragment3;
	private CostFragment fragment4;
	private CostFragment fragment5;
	private LinearLayout content;
	private LinearLayout deLinearLayout;
	private Dialog dialog;
	private  PopupWindow menuWindow;
	private  WheelView year;
	private  WheelView month;
	private  WheelView day;
	private  WheelView endYear;
	private  WheelView endMonth;
	private  WheelView endDay;
	private  String Type="";
	private PopCustomAlertDialog alertDialog;
	/**
	 * Last confirmed start and end picks, filled by getSelectTime and read by getDataPick only
	 * when isSelectTime is true.
	 */
	private int startYear = 0;
	private int startMonth = 0;
	private int startDay = 0;
	private int lastYear = 0;
	private int lastMonth = 0;
	private int lastDay = 0;
	private boolean isSelectTime = false;
	private String CZYH ="";
	/**
	 * Starts at -1 so the first initTab call always applies a highlight, whichever tab is clicked.
	 */
	private int currentTabId =-1;
	
	  @Override
		protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_recipe);
	        mContext = this;
	        // Registers the activity with ActivityStackManager before the views are built.
	        ActivityStackManager.add(this);
	        // mInflater is needed later by getDataPick to inflate the picker layout.
	        mInflater = LayoutInflater.from(mContext);
	        setupView();
	    }
	  
	  private void setupView() {
		  // Both extras are passed unchanged to every fragment load, so a missing extra reaches
		  // the fragments as null.
		  Type = this.getIntent().getStringExtra("TYPE");
		  CZYH = this.getIntent().getStringExtra("ZYH");
		  TextView title = (TextView) findViewById(R.id.title);
			title.setText("费用信息");
			deLinearLayout = (LinearLayout) findViewById(R.id.detail_tabhost);
			
			LinearLayout back = (LinearLayout) findViewById(R.id.back);
			back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.finish();
				}
			});
			LinearLayout details = (LinearLayout) findViewById(R.id.details);
			// INVISIBLE rather than GONE keeps the header layout the same while hiding the details
			// control.
			details.setVisibility(View.INVISIBLE);
			content = (LinearLayout) findViewById(R.id.content);
			mGuidanceLayout = (RelativeLayout) findViewById(R.id.guidance_layout);
			mSummaryLayout = (RelativeLayout) findViewById(R.id.summary_layout);
			mPayLayout = (RelativeLayout) findViewById(R.id.pay_layout);
			mPrescriptionLayout = (RelativeLayout) findViewById(R.id.prescription_layout);
			mReportLayout = (RelativeLayout) findViewById(R.id.report_layout);
			mGuidanceFocus = (ImageView) findViewById(R.id.guidance_focus);
			mSummaryFocus = (ImageView) findViewById(R.id.summary_focus);
			mPayFocus = (ImageView) findViewById(R.id.pay_focus);
			mPrescriptionFocus = (ImageView) findViewById(R.id.prescription_focus);
			mReportFocus = (ImageView) findViewById(R.id.report_focus);
			mArea1 = (TextView) findViewById(R.id.guidance_tv);
			mArea2 = (TextView) findViewById(R.id.summary_tv);
			mArea3 = (TextView) findViewById(R.id.pay_tv);
			mArea4 = (TextView) findViewById(R.id.prescription_tv);
			mAreaMore = (TextView) findViewById(R.id.report_tv);
			// Only four labels get fixed text; report_tv keeps its layout text until a range is
			// confirmed, and is then set to the chosen dates.
			mArea1.setText("今日");
			mArea2.setText("昨日");
			mArea3.setText("近一周");
			mArea4.setText("全部");
			
			fm = getSupportFragmentManager();
			// Shows fragment1 with today's range at start-up without calling initTab, so
			// currentTabId stays -1 and no focus image is set in code.
			ft = fm.beginTransaction();
			fragment1 = new CostFragment();
			ft.replace(R.id.content, fragment1);
			fragment1.intData(mContext,Type,CZYH,DateUtils.getDate(),DateUtils.getDate());
			ft.commit();
			fragment2 = new CostFragment();
			fragment3 = new CostFragment();
			fragment4 = new CostFragment();
			fragment5 = new CostFragment();
			mGuidanceLayout.setOnClickListener(mTabClickListener);
			mSummaryLayout.setOnClickListener(mTabClickListener);
			mPayLayout.setOnClickListener(mTabClickListener);
			mPrescriptionLayout.setOnClickListener(mTabClickListener);
			mReportLayout.setOnClickListener(mTabClickListener);
	  }
	  
	  /**
	   * Restyles only when the tab changes; the click listener still replaces and reloads the
	   * fragment even when the same tab is clicked again.
	   */
	  private void initTab(int tabId){
			try{
				if (tabId != currentTabId){
					currentTabId = tabId;
					Resources rs = getResources();
					initWiget(rs);
					switch(tabId){
						case mGuidanceTabId:
							mGuidanceFocus.setVisibility(View.VISIBLE);
							mArea1.setTextColor(rs.getColor(R.color.topic_color));
							break;
						case mSummaryTabId:
							mSummaryFocus.setVisibility(View.VISIBLE);
							mArea2.setTextColor(rs.getColor(R.color.topic_color));
							break;
						case mPayTabId:
							mPayFocus.setVisibility(View.VISIBLE);
							mArea3.setTextColor(rs.getColor(R.color.topic_color));
							break;
						case mPrescriptionTabId:
							mPrescriptionFocus.setVisibility(View.VISIBLE);
							mArea4.setTextColor(rs.getColor(R.color.topic_color));
							break;
						case mReportTabId:
							mReportFocus.setVisibility(View.VISIBLE);
							mAreaMore.setTextColor(rs.getColor(R.color.topic_color));
							break;
					}
				}
			}catch (Exception e) {
				Toast.makeText(mContext, this.getString(R.string.e_load),Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	  
	  /**
	   * Hides every focus image and greys every label, so initTab only has to switch on the
	   * selected one.
	   */
	  private void initWiget(Resources rs){
			mGuidanceFocus.setVisibility(View.INVISIBLE);
			mSummaryFocus.setVisibility(View.INVISIBLE);
			mPayFocus.setVisibility(View.INVISIBLE);
			mPrescriptionFocus.setVisibility(View.INVISIBLE);
			mReportFocus.setVisibility(View.INVISIBLE);
			mArea1.setTextColor(rs.getColor(R.color.text_common_grey));
			mArea2.setTextColor(rs.getColor(R.color.text_common_grey));
			mArea3.setTextColor(rs.getColor(R.color.text_common_grey));
			mArea4.setTextColor(rs.getColor(R.color.text_common_grey));
			mAreaMore.setTextColor(rs.getColor(R.color.text_common_grey));
		}
	  
	  OnClickListener mTabClickListener = new OnClickListener() {
			public void onClick(View v) {
				// A fresh transaction per click, committed inside each case.
				ft = fm.beginTransaction();
				switch(v.getId()){
					case R.id.guidance_layout:
						initTab(mGuidanceTabId);
						ft.replace(R.id.content, fragment1);
						fragment1.intData(mContext,Type,CZYH,DateUtils.getDate(),DateUtils.getDate());
						ft.commit();
						break;
					case R.id.summary_layout:
						initTab(mSummaryTabId);
						ft.replace(R.id.content, fragment2);
						fragment2.intData(mContext,Type,CZYH,DateUtils.AppointDay(-1),DateUtils.AppointDay(-1));
						ft.commit();
						break;
					case R.id.pay_layout:
						initTab(mPayTabId);
						ft.replace(R.id.content, fragment3);
						// AppointDay(-6) through today covers seven days including today.
						fragment3.intData(mContext,Type,CZYH,DateUtils.AppointDay(-6),DateUtils.getDate());
						ft.commit();
						break;
					case R.id.prescription_layout:
						initTab(mPrescriptionTabId);
						ft.replace(R.id.content, fragment4);
						// Empty start and end strings are what this tab sends in place of a range.
						fragment4.intData(mContext,Type,CZYH,"","");
						ft.commit();
						break;
					case R.id.report_layout:
						// This tab loads no data on click; the fragment is shown first and filled
						// only when the picker's confirm button calls loadMoreData.
						initTab(mReportTabId);
						ft.replace(R.id.content, fragment5);
						ft.commit();
						showPopwindow(deLinearLayout);
						break;
				}
			}
		};
		
		/**
		 * Keeps the dialog in alertDialog so that the picker's confirm and cancel handlers can
		 * reach it through getDialog() to dismiss it.
		 */
		private void showPopwindow(View parent) {
		    alertDialog = new PopCustomAlertDialog(mContext, getDataPick());
	    }
		
		
		/**
		 * 设置添加屏幕的背景透明度
		 * @param bgAlpha            
		 *            屏幕透明度0.0-1.0 1表示完全不透明
		 */
		public void backgroundAlpha(float bgAlpha) 
		{
			// Changes the alpha of the whole activity window; 1.0 is fully opaque.
			WindowManager.LayoutParams lp = getWindow()
					.getAttributes();
			lp.alpha = bgAlpha; // 0.0-1.0
			getWindow().setAttributes(lp);
		}
		
		/**
		 * Shared by the start year and month wheels: wheel index 0 is 1950 and month index 0 is
		 * January, and initDay then rebuilds the day wheel for the new month length.
		 */
		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		    public void onScrollingStarted(WheelView wheel) {
		    }
		    public void onScrollingFinished(WheelView wheel) {
		    	int n_year = year.getCurrentItem() + 1950;// 年
		    	int n_month = month.getCurrentItem() + 1;// 月
		    	initDay(n_year,n_month);
		    }
		};
		
		
		/**
		 * Same as scrollListener, but for the end wheels, rebuilding endDay.
		 */
		OnWheelScrollListener endScrollListener = new OnWheelScrollListener() {
		    public void onScrollingStarted(WheelView wheel) {
		    }
		    public void onScrollingFinished(WheelView wheel) {
		    	int n_year = endYear.getCurrentItem() + 1950;// 年
		    	int n_month = endMonth.getCurrentItem() + 1;// 月
		    	initEndDay(n_year,n_month);
		    }
		};
		
		/**
		 * 构建日期选择器视图
		 */
		private View getDataPick(){
			// Today's date is the default selection when nothing has been confirmed yet.
			Calendar c = Calendar.getInstance();   
			int curYear = c.get(Calendar.YEAR);   
			int curMonth = c.get(Calendar.MONTH) + 1;// 通过Calendar算出的月数要+1   
			int curDate = c.get(Calendar.DATE);   
		
			View view = mInflater.inflate(R.layout.date_picker_dialog, null);
			year = (WheelView) view.findViewById(R.id.year);
			// The range 1950 to the current year makes a year's index equal to year minus 1950;
			// every later index-to-year conversion depends on this offset.
			year.setAdapter(new NumericWheelAdapter(1950, curYear));   
			year.setLabel("年");   
			year.setCyclic(true);   
			year.addScrollingListener(scrollListener);
			
			// 结束时间
			endYear = (WheelView) view.findViewById(R.id.endyear);   
			endYear.setAdapter(new NumericWheelAdapter(1950, curYear));   
			endYear.setLabel("年");   
			endYear.setCyclic(true);  
			endYear.addScrollingListener(endScrollListener);
		
			month = (WheelView) view.findViewById(R.id.month);  
			month.setAdapter(new NumericWheelAdapter(1, 12));   
			month.setLabel("月");   
			month.setCyclic(true);   
			month.addScrollingListener(scrollListener);
			
			// 结束时间
			endMonth = (WheelView) view.findViewById(R.id.endmonth);   
			endMonth.setAdapter(new NumericWheelAdapter(1, 12));   
			endMonth.setLabel("月");   
			endMonth.setCyclic(true);   
			endMonth.addScrollingListener(endScrollListener);
		
			day = (WheelView) view.findViewById(R.id.day);
			// The day adapter must exist before setCurrentItem is called on it below.
			initDay(curYear,curMonth);
			day.setLabel("日");   
			day.setCyclic(true);   
			
			// 结束时间
			endDay  = (WheelView) view.findViewById(R.id.endday);
			initEndDay(curYear,curMonth);
			endDay.setLabel("日");   
			endDay.setCyclic(true);  
		
			// The day wheels are first resized for the saved months, so that saved day indexes
			// such as 30 for day 31 fall inside the adapter.
			if(isSelectTime == true){
				initDay(startYear, startMonth);
				initEndDay(lastYear, lastMonth);
				year.setCurrentItem(startYear - 1950);   
				month.setCurrentItem(startMonth-1);   
				day.setCurrentItem(startDay-1); 
				endYear.setCurrentItem(lastYear - 1950); 
				endMonth.setCurrentItem(lastMonth-1); 
				endDay.setCurrentItem(lastDay-1); 
			}else{
				year.setCurrentItem(curYear - 1950);   
				month.setCurrentItem(curMonth-1);   
				day.setCurrentItem(curDate-1);   
				endYear.setCurrentItem(curYear - 1950); 
				endMonth.setCurrentItem(curMonth-1); 
				endDay.setCurrentItem(curDate-1); 
			}
			
			Button bt = (Button) view.findViewById(R.id.set);
			bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turns wheel indexes back into values; month index 2 becomes 3 and is written as
				// 03, while month index 10 becomes 11 with no pad, and the day is added without
				// padding.
				String startTime = "";
				if(month.getCurrentItem() + 1 <10){
				startTime = (year.getCurrentItem() + 1950) + "-0" + (month.getCurrentItem() + 1) + "-" + (day.getCurrentItem() + 1);
				}else{
				 startTime = (year.getCurrentItem() + 1950) + "-" + (month.getCurrentItem() + 1) + "-" + (day.getCurrentItem() + 1);
				}
				String endTime = "";
				if(endMonth.getCurrentItem() + 1 <10){
				 endTime = (endYear.getCurrentItem() + 1950) + "-0" + (endMonth.getCurrentItem() + 1) + "-" + (endDay.getCurrentItem() + 1);
				}else{
				 endTime = (endYear.getCurrentItem() + 1950) + "-" + (endMonth.getCurrentItem() + 1) + "-" + (endDay.getCurrentItem() + 1);
				}
				// Both strings go through DateUtils.formatDate2 before they are compared and
				// displayed.
				startTime = DateUtils.formatDate2(startTime);
				endTime = DateUtils.formatDate2(endTime);
				
				// The picks are saved before validation, so a rejected range is still restored the
				// next time the dialog opens.
				getSelectTime(year.getCurrentItem() + 1950,month.getCurrentItem()+1,day.getCurrentItem()+1,
						endYear.getCurrentItem() + 1950,endMonth.getCurrentItem()+1,endDay.getCurrentItem()+1);
				// A non-negative result is accepted, which includes a start equal to the end; any
				// other result keeps the dialog open and shows a toast.
				if(DateUtils.dateCompare(endTime, startTime) >= 0){
					fragment5.loadMoreData(mContext, Type, startTime, endTime,CZYH);
					mAreaMore.setText(startTime+"\n"+endTime);
					// The small size lets the two-line start/end text fit in the tab label.
					mAreaMore.setTextSize(10);
					alertDialog.getDialog().dismiss();
				}else{
					ToastShowUtil.showToast(mContext, "开始时间不能大于结束时间，请重新选择");
				}
			}
		});
		
		// Cancel only dismisses the dialog; the fields and the fragment are left as they were.
		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.getDialog().dismiss();
			}
		});
		return view;
		}
		
		/**
		 * Returns the number of days in a month: 31 for months 1, 3, 5, 7, 8, 10 and 12, February
		 * 29 when year % 4 is 0 and 28 otherwise, and 30 for any other month, so for example month
		 * 4 gives 30.
		 */
		private int getDay(int year, int month) {   
		
			   int day = 30;   
			   boolean flag = false;   
			   switch (year % 4) {   
			   case 0:   
			    flag = true;   
			    break;   
			   default:   
			    flag = false;   
			    break;   
			   }   
			   switch (month) {   
			   case 1:   
			   case 3:   
			   case 5:   
			   case 7:   
			   case 8:   
			   case 10:   
			   case 12:   
			    day = 31;   
			    break;   
			   case 2:   
			    day = flag ? 29 : 28;   
			    break;   
			   default:   
			    day = 30;   
			    break;   
			   }   
			   return day;   
		
		}
			
			/**
			 * Rebuilds the start day wheel from 1 to the month's length with two-digit labels; the
			 * current index is kept by the wheel, not set here.
			 */
			private void initDay(int arg1, int arg2) {   
				    day.setAdapter(new NumericWheelAdapter(1, getDay(arg1, arg2), "%02d"));   
				   }  
			/**
			 * Same as initDay, but for the end day wheel.
			 */
			private void initEndDay(int arg1, int arg2) {   
				    endDay.setAdapter(new NumericWheelAdapter(1, getDay(arg1, arg2), "%02d"));   
				   }  
			/*
			 * 保存选择的日期
			 */
		private void getSelectTime(int year ,int month,int day ,int endYear,int endMonth,int endDay){
			this.startYear = year;
			this.startMonth = month;
			this.startDay = day;
			this.lastYear = endYear;
			this.lastMonth = endMonth;
			this.lastDay = endDay;
			isSelectTime = true;
			
		}
		
}
