/*
 * Collects a health-examination booking: a date range, a mobile number, an examination type and an
 * examination plan. It then passes them as string extras to ExaminRegisterDetailActivity. stepView
 * wires the views and spinners. initData shows the fixed item list for the selected plan and
 * copies it into mInfo. Tapping the date text opens a dialog of start and end year/month/day
 * wheels built by getDataPick, and the confirmed range is written back into that text. On submit,
 * hasError checks the fields in order and fills the m* fields that the intent carries; the form
 * then finishes.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.datepickerview.NumericWheelAdapter;
import com.calneno.cn.datepickerview.OnWheelScrollListener;
import com.calneno.cn.datepickerview.WheelView;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.DateUtils;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;

import java.util.Calendar;

public class RegisterExaminationActivity extends Activity {
    private Activity mContext;
    private LayoutInflater inflater;
    
    /**
     * These strings are written by hasError and initData and read only when the submit intent is
     * built; mError holds the message of the first check that failed.
     */
    private String mDate;
    private String mInfo;
    private String mNumber;
    private String mExaminType;
    private String mExaminWay;
    private String mError;

    private TextView pickDate;
   
    /**
     * A new dialog is assigned on every showPopwindow call, and the picker's buttons dismiss
     * whichever one was assigned last.
     */
    private Dialog dialog;
    private Spinner examinType;
    private Spinner examinWay;
    private Button summitBtn;
    private TextView examinInfo;
    private EditText phoneNumber;
    /**
     * Each wheel triple is read back as index + 1950 for the year, index + 1 for the month and
     * index + 1 for the day.
     */
    private WheelView year, month, day;
    private WheelView endyear,endmonth,endday;
    
//    绑定按钮单击事件
    private View.OnClickListener submitBtnOnclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// On success, hasError has just refreshed mDate, mNumber, mExaminType and mExaminWay;
			// mInfo comes from the latest initData call.
			if (hasError()) {
				ToastShowUtil.showToast(mContext, mError);
			} else {
				Intent intent = new Intent(mContext, ExaminRegisterDetailActivity.class);
				intent.putExtra("date", mDate);
				intent.putExtra("number", mNumber);
				intent.putExtra("type", mExaminType);
				intent.putExtra("way", mExaminWay);
				intent.putExtra("info", mInfo);
				startActivity(intent);
				// Finishing here takes the form off the back stack, so going back from the detail
				// screen does not return to it.
				RegisterExaminationActivity.this.finish();
			}
		}
	};

//    初始化页面
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_of_register_examin);
		ActivityStackManager.add(this);
		mContext = RegisterExaminationActivity.this;
		inflater = LayoutInflater.from(mContext);
		// mContext and inflater must be set first, because handlers that stepView installs (the
		// date picker, toasts) use them.
		stepView();
	}

//    初始化视图组件
	private void stepView() {
		TextView textView = (TextView) this.findViewById(R.id.title);
		textView.setText("体检预约");
		LinearLayout back = (LinearLayout)this.findViewById(R.id.back);
		LinearLayout details = (LinearLayout)this.findViewById(R.id.details);
		details.setVisibility(View.INVISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterExaminationActivity.this.finish();
			}
		});
		
		house = (ImageView)this.findViewById(R.id.house);
		house.setVisibility(View.VISIBLE);
		house.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ActivityStackManager.clearSubActivityToMain();
			}
		});
		
		examinType = (Spinner)this.findViewById(R.id.examin_type);
		examinWay = (Spinner)this.findViewById(R.id.examin_way);
		examinInfo = (TextView)this.findViewById(R.id.examin_info);
		phoneNumber = (EditText)this.findViewById(R.id.my_mobile);
		pickDate = (TextView)this.findViewById(R.id.pick_date);
		summitBtn = (Button)this.findViewById(R.id.button_yy);
		
		summitBtn.setOnClickListener(submitBtnOnclick);
		pickDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showPopwindow();
			}
		});
		
//		绑定下拉框数据，设置监听事件；
		examinationType = getResources().getStringArray(R.array.examin_type);
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,R.layout.custom_simple_spinner_layout,
																		examinationType);
		examinationWay = getResources().getStringArray(R.array.examin_way);
		ArrayAdapter<String> wayAdapter = new ArrayAdapter<String>(this,R.layout.custom_simple_spinner_layout,
																		examinationWay);
		examinType.setAdapter(typeAdapter);
		examinWay.setAdapter(wayAdapter);
		
		// Runs once for the initial selection; the plan spinner's listener below runs it again on
		// every change.
		initData();
		/**
		 * 设置获取焦点事件 
		 */
		examinType.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		
		examinWay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				initData();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				initData();
			}
		});
	}

	String[] examinationType;
	String[] examinationWay;
	private ImageView house;
//    绑定数据
	private void initData() {
		// Plan position 0 hides the item text and positions 1 to 4 each show a fixed list; any
		// other position leaves the current text as it is.
		int position = examinWay.getSelectedItemPosition();
		if (position == 0) {
			examinInfo.setVisibility(View.GONE);
		} else if (position == 1) {
			examinInfo.setVisibility(View.VISIBLE);
			examinInfo.setText("1. 体格检查\n" +
					"2. 上腹部彩超（空腹）\n" +
					"3. 胸部正位片");
		} else if (position == 2) {
			examinInfo.setVisibility(View.VISIBLE);
			examinInfo.setText("1. 心脏彩超\n" + 
					"2. 动态血压");
		} else if (position == 3) {
			examinInfo.setVisibility(View.VISIBLE);
			examinInfo.setText("1. 糖化血清蛋白\n" +
					"2. 糖化血红蛋白（内分泌实验室）\n" +
					"3. 尿百蛋白（免疫）\n" +
					"4. 餐后2h血糖（生化）\n" +
					"5. 尿肾小管功能检查（）\n" +
					"6. 胰岛素空腹（内分泌实验室）\n" +
					"7. C-肽空腹（内分泌实验室）");
		} else if (position == 4) {
			examinInfo.setVisibility(View.VISIBLE);
			examinInfo.setText("1. 心肌酶（生化）\n" +
					"2. 肌钙蛋白（门化）\n" +
					"3. 超敏C反应蛋白（免疫）\n" + 
					"4. 颈动脉彩超\n" + 
					"5. 动态心电图\n" + 
					"6. 脂蛋白磷脂酶A2（免疫）");
		}
		// mInfo is updated only for a real plan, so after a return to position 0 it keeps the
		// earlier text; hasError rejects position 0 anyway.
		if (position != 0) {
			mInfo = examinInfo.getText().toString();
		}
	}
	
//    校验输入
    private boolean hasError() {
    	// Checks run in this order: date, empty mobile, mobile format, type, plan. Each failure
    	// returns true with mError set, and has becomes false only when all pass.
    	boolean has = true;
    	Resources res = getResources();
    	mDate = pickDate.getText().toString().trim();
    	// Text equal to the prompt counts as no date chosen.
    	if (StringUtils.isNull(mDate) || "请选择日期".equals(mDate)) {
    		mError = "请选择日期";
    		return has;
    	}
		mNumber = phoneNumber.getText().toString();
		if (StringUtils.isNull(mNumber)) {
			mError = res.getString(R.string.e_mobile);
			phoneNumber.requestFocus();
			return has;
		}
		boolean isLong = true;
		// Long.valueOf rejects any non-numeric text, so "1380013800a" fails here even though it
		// has 11 characters and starts with 1.
		try {
			Long.valueOf(mNumber);
		} catch (Exception e) {
			isLong = false;
		}
		// "13800138000" passes; "23800138000" fails the leading-1 rule; "1380013800" has only 10
		// characters and fails the length check.
		if (mNumber.length() != 11 || !mNumber.startsWith("1") || !isLong) {
			mError = res.getString(R.string.e_mobile_length);
			phoneNumber.requestFocus();
			return has;
		}
//		下拉数据组装
		int typePosition = examinType.getSelectedItemPosition();
		int wayPosition = examinWay.getSelectedItemPosition();
		// Index 0 of both spinners counts as nothing selected; otherwise the entry text is trimmed
		// and stored for the intent.
		if (typePosition == 0) {
			mError = "请选择体检类型";
			return has;
		} else {
			mExaminType = examinationType[typePosition].trim();
			if (wayPosition == 0) {
				mError = "请选择体检方案";
				return has;
			} else {
				mExaminWay = examinationWay[wayPosition].trim();
				has = false;
			}
		}
    	return has;
    }

//    Popwindow日期组件部分
    private View getDataPick() {
       	Calendar c = Calendar.getInstance();
       	int norYear = c.get(Calendar.YEAR);
       	int curMonth = c.get(Calendar.MONTH) + 1;//通过Calendar算出的月数要+1
       	int curDate = c.get(Calendar.DATE);
       	View view = inflater.inflate(R.layout.date_picker_dialog, null);
       	year = (WheelView) view.findViewById(R.id.year);
       	// Years run from 1950 to the current year, so a wheel index is year − 1950; for 2024 that
       	// index is 74, as set below.
       	NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(1950, norYear);
       	year.setAdapter(numericWheelAdapter1);
       	year.setLabel("年");
       	year.setCyclic(true);
       	year.addScrollingListener(scrollListener);
       	
       	endyear = (WheelView) view.findViewById(R.id.endyear);
       	NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(1950, norYear);
       	endyear.setAdapter(numericWheelAdapter4);
       	endyear.setLabel("年");
       	endyear.setCyclic(true);
       	endyear.addScrollingListener(endScrollListener);

       	month = (WheelView) view.findViewById(R.id.month);
       	NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(1, 12);
       	month.setAdapter(numericWheelAdapter2);
       	month.setLabel("月");
       	month.setCyclic(true);
       	month.addScrollingListener(scrollListener);
       	
       	endmonth = (WheelView) view.findViewById(R.id.endmonth);
       	NumericWheelAdapter endmonthwheelAdapter = new NumericWheelAdapter(1, 12);
       	endmonth.setAdapter(endmonthwheelAdapter);
       	endmonth.setLabel("月");
       	endmonth.setCyclic(true);
       	endmonth.addScrollingListener(endScrollListener);

       	day = (WheelView) view.findViewById(R.id.day);
       	// Both day wheels start with the current month's length, and the scroll listeners rebuild
       	// them once the year or month wheel settles.
       	initDay(norYear,curMonth);
       	day.setLabel("日");
       	day.setCyclic(true);
       	
       	endday = (WheelView) view.findViewById(R.id.endday);
       	initEndDay(norYear,curMonth);
       	endday.setLabel("日");
       	endday.setCyclic(true);
       	
       	// All six wheels open on today's date, so the initial range is a single day.
       	year.setCurrentItem(norYear - 1950);
       	month.setCurrentItem(curMonth - 1);
       	day.setCurrentItem(curDate - 1);
       	
       	endyear.setCurrentItem(norYear - 1950);
       	endmonth.setCurrentItem(curMonth - 1);
       	endday.setCurrentItem(curDate - 1);
       	
       	Button bt = (Button) view.findViewById(R.id.set);
       	bt.setOnClickListener(new View.OnClickListener() {
       		@Override
       		public void onClick(View v) {
       			// Dates are built unpadded from the indices: year 74, month 2 and day 4 give
       			// "2024-3-5", even though the day wheel displays "05".
       			String date = (year.getCurrentItem() + 1950) + "-" + (month.getCurrentItem() + 1)
   		   		 + "-" + (day.getCurrentItem() + 1);
       			String enddate = (endyear.getCurrentItem() + 1950) + "-" + (endmonth.getCurrentItem() + 1)
       					+ "-" + (endday.getCurrentItem() + 1);
       			// The range is written as start + "到" + end and the dialog closes only when
       			// dateCompare(end, start) is non-negative; otherwise a toast appears and the
       			// dialog stays open.
       			int dateCompare = DateUtils.dateCompare(enddate, date);
       			if (dateCompare >= 0) {
       				pickDate.setText(date + "到" + enddate);
           			dialog.dismiss();
				} else {
					ToastShowUtil.showToast(mContext, "开始时间不能大于结束时间，请重新选择");
				}
       		}
       	});
       	Button cancel = (Button) view.findViewById(R.id.cancel);
       	cancel.setOnClickListener(new View.OnClickListener() {
       		@Override
       		public void onClick(View v) {
       			dialog.dismiss();
       		}
       	});
		return view;
	}
    
	/**
	 * Attached only to the start year and month wheels; when scrolling stops, it rebuilds the
	 * start day adapter for the chosen month's length.
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

		public void onScrollingFinished(WheelView wheel) {
			int year_num = year.getCurrentItem() + 1950;
			int month_num = month.getCurrentItem() + 1;
			// 设置每月的天数
			initDay(year_num, month_num);
		}

		public void onScrollingStarted(WheelView wheel) {

		}
	};
	
	/**
	 * The end-date counterpart, attached to endyear and endmonth and rebuilding the endday
	 * adapter.
	 */
	OnWheelScrollListener endScrollListener = new OnWheelScrollListener() {

		public void onScrollingFinished(WheelView wheel) {
			int endyear_num = endyear.getCurrentItem() + 1950;
			int endmonth_num = endmonth.getCurrentItem() + 1;
			// 设置每月的天数
			initEndDay(endyear_num, endmonth_num);
		}

		public void onScrollingStarted(WheelView wheel) {

		}
	};

	/**
	 * February has 29 days whenever the year is divisible by 4: getDay(2024, 2) = 29, getDay(2023,
	 * 2) = 28, getDay(2023, 4) = 30, getDay(2023, 7) = 31.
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

	private void initDay(int arg1, int arg2) {
		// The adapter is replaced with days 1 to the month's length, shown as two digits.
		day.setAdapter(new NumericWheelAdapter(1, getDay(arg1, arg2), "%02d"));
	}
	
	private void initEndDay(int arg1, int arg2) {
		endday.setAdapter(new NumericWheelAdapter(1, getDay(arg1, arg2), "%02d"));
	}
    
	/**
	 * 弹出日期选择对话框
	 * */
	private void showPopwindow(){
		// The dialog is themed with custom_dialog.
		Context dialogContext = new ContextThemeWrapper(mContext,
                R.style.custom_dialog);
		dialog = new Dialog(dialogContext);
        dialog.setTitle("");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        
        // Showing a dialog for a finishing activity can throw, so the method returns before show
        // in that case.
        if(mContext ==null || mContext.isFinishing()){
        	return;
        }
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        mContext.getWindowManager();
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.CENTER); 
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The picker view is built anew on each open, so the wheels return to today's date every
        // time.
        window.setContentView(getDataPick());
	}
}
