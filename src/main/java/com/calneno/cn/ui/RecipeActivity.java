/*
 * Shows records for the type code in the "TYPE" extra, spread over five tabs that each host a
 * TimeCheckFragment1. initData loads the first tab at once, and mTabClickListener swaps the
 * content on later taps while initTab and initWiget move the highlight. The fifth tab clears its
 * fragment and opens a date-range picker built by getDataPick. Confirming a valid range makes that
 * fragment load data for it and puts the range on the tab label. The last confirmed range is kept
 * in fields so the picker reopens on it.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.busy.HospitalInfoS;
import com.calneno.cn.datepickerview.NumericWheelAdapter;
import com.calneno.cn.datepickerview.OnWheelScrollListener;
import com.calneno.cn.datepickerview.WheelView;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.DateUtils;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.view.HelpDialog;
import com.calneno.cn.view.PopCustomAlertDialog;
import com.calneno.cn.view.TimeCheckFragment1;

import java.util.Calendar;

public class RecipeActivity extends FragmentActivity {
	private LayoutInflater mInflater;
	private Dialog dialog;
	private FragmentManager fm = null;
	private FragmentTransaction ft = null;
	/**
	 * One fragment per tab, created once in initData and reused, so each tab tap calls intData
	 * again to reload it.
	 */
	private TimeCheckFragment1 fragment1, fragment2, fragment3, fragment4,
			fragment5;
	private LinearLayout content;
	private ImageView mGuidanceFocus, mSummaryFocus, mPayFocus,
			mPrescriptionFocus, mReportFocus;
	private TextView mArea1, mArea2, mArea3, mArea4, mAreaMore;
	private LinearLayout deLinearLayout;
	private PopupWindow menuWindow;
	private PopCustomAlertDialog alertDialog;
	/**
	 * The six wheels are rebuilt by every getDataPick call, and the scroll listeners and the set
	 * button always read the latest set.
	 */
	private WheelView year;
	private WheelView endYear;
	private WheelView month;
	private WheelView endMonth;
	private WheelView day;
	private WheelView endDay;
	/**
	 * Type code from the intent. It may be null, and every check calls equals on the literal, so
	 * null falls through every type-specific branch.
	 */
	private String Type = "";
	/**
	 * Last confirmed range from the picker, stored by getSelectTime. It is read only once
	 * isSelectTime is true, so these zero defaults never reach a wheel.
	 */
	private int startYear = 0;
	private int startMonth = 0;
	private int startDay = 0;
	private int lastYear = 0;
	private int lastMonth = 0;
	private int lastDay = 0;
	private boolean isSelectTime = false;
	private RelativeLayout mGuidanceLayout, mSummaryLayout, mPayLayout,
			mPrescriptionLayout, mReportLayout;
	private Activity mContext;
	private static final int mGuidanceTabId = 0;
	private static final int mSummaryTabId = 1;
	private static final int mPayTabId = 2;
	private static final int mPrescriptionTabId = 3;
	private static final int mReportTabId = 4;
	/**
	 * Starts at -1 so that the first initTab call with any tab id redraws the highlight.
	 */
	private int currentTabId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_recipe);
		mContext = this;
		ActivityStackManager.add(this);
		mInflater = LayoutInflater.from(mContext);
		// Read once here; initData, the tab listener and the picker's set button all branch on it.
		Type = getIntent().getStringExtra("TYPE");
		initData();
	}

	/**
	 * Must run after setContentView, since every findViewById here expects the activity_recipe
	 * layout.
	 */
	private void initData() {
		LinearLayout mhelp = (LinearLayout) findViewById(R.id.help);
		mhelp.setVisibility(View.VISIBLE);
		mhelp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpDialog.showHelpDialog(mContext,getIntent().getStringExtra("explain"));
			}
		});
		TextView topTitle = (TextView) findViewById(R.id.rebate_warming);
		TextView title = (TextView) findViewById(R.id.title);
		deLinearLayout = (LinearLayout) findViewById(R.id.detail_tabhost);
		LinearLayout mBack = (LinearLayout) findViewById(R.id.back);
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});
		// Picks the header text by type code; any other code leaves the title as the layout set
		// it.
		if ("0".equals(Type)) {
			title.setText("病历");
		} else if ("1".equals(Type)) {
			title.setText("处方");
		} else if ("2".equals(Type)) {
			title.setText("报告单");
		} else if ("100".equals(Type)) {
			title.setText("就诊记录");
			// Only code "100" shows the notice bar, with the hour count from
			// HospitalInfoS.getRegHour placed inside the message.
			topTitle.setVisibility(View.VISIBLE);
			topTitle.setText("退号请于就诊时间前"
					+ HospitalInfoS.getRegHour(mContext)
					+ "小时申请退号。超过允许退号时间请到窗口退号！");
		} else if ("101".equals(Type)) {
			title.setText("住院记录");
		}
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
		// Code "101" relabels the first tab, and below it passes "1" as the last intData argument
		// for fragment1; every other code passes null.
		if ("101".equals(Type)) {
			mArea1.setText("在院");
		}

		// The first tab's fragment is shown without calling initTab, so currentTabId stays -1 and
		// this code draws no highlight until a tab is tapped.
		fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		fragment1 = new TimeCheckFragment1();
		ft.replace(R.id.content, fragment1);
		if ("101".equals(Type)) {
			fragment1.intData(mContext, Type, DateUtils.AppointData(-1), "1");
		} else {
			fragment1.intData(mContext, Type, DateUtils.AppointData(-1), null);
		}		
		ft.commit();

		// These are attached to the content area only when their tab is tapped.
		fragment2 = new TimeCheckFragment1();
		fragment3 = new TimeCheckFragment1();
		fragment4 = new TimeCheckFragment1();
		fragment5 = new TimeCheckFragment1();

		mGuidanceLayout.setOnClickListener(mTabClickListener);
		mSummaryLayout.setOnClickListener(mTabClickListener);
		mPayLayout.setOnClickListener(mTabClickListener);
		mPrescriptionLayout.setOnClickListener(mTabClickListener);
		mReportLayout.setOnClickListener(mTabClickListener);
	}

	View.OnClickListener mTabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A committed FragmentTransaction cannot be committed again, so each tap opens a fresh
			// one from fm.
			ft =fm.beginTransaction();
			switch (v.getId()) {
			case R.id.guidance_layout:
				initTab(mGuidanceTabId);
				ft.replace(R.id.content, fragment1);
				if ("101".equals(Type)) {
					fragment1.intData(mContext, Type,
							DateUtils.AppointData(-1), "1");
				} else {
					fragment1.intData(mContext, Type,
							DateUtils.AppointData(-1), null);
				}
				ft.commit();
				break;
			case R.id.summary_layout:
				initTab(mSummaryTabId);
				ft.replace(R.id.content, fragment2);
				// Tabs two to four differ only in their fragment and in the argument to
				// DateUtils.AppointData: -3, -6 and -12, against -1 for the first tab.
				fragment2.intData(mContext, Type, DateUtils.AppointData(-3),
						null);
				ft.commit();
				break;
			case R.id.pay_layout:
				initTab(mPayTabId);
				ft.replace(R.id.content, fragment3);
				fragment3.intData(mContext, Type, DateUtils.AppointData(-6),
						null);
				ft.commit();
				break;
			case R.id.prescription_layout:
				initTab(mPrescriptionTabId);
				ft.replace(R.id.content, fragment4);
				fragment4.intData(mContext, Type, DateUtils.AppointData(-12),
						null);
				ft.commit();
				break;
			case R.id.report_layout:
				initTab(mReportTabId);
				// The range tab empties its fragment and loads nothing itself; data arrives only
				// when the picker's set button is pressed with a valid range.
				fragment5.clearData();
				ft.replace(R.id.content, fragment5);
				ft.commit();
				// Opens the picker after the commit; alertDialog is assigned here, before either
				// picker button can be pressed.
				showPopwindow(deLinearLayout);
				break;
			}
		}
	};

	/**
	 * Redraws the highlight only when the tab changes: initWiget greys all five tabs, then the
	 * chosen one gets its indicator and topic_color text. Tapping the current tab again skips the
	 * redraw, though the click listener still reloads its fragment. Any exception here becomes a
	 * long toast with the e_load string instead of a crash.
	 */
	private void initTab(int tabId) {
		try {
			if (tabId != currentTabId) {
				currentTabId = tabId;
				Resources rs = this.getResources();
				initWiget(rs);
				switch (tabId) {
				case mGuidanceTabId:
					mGuidanceFocus.setVisibility(View.VISIBLE);
					mArea1.setTextColor(rs
							.getColor(R.color.topic_color));
					break;
				case mSummaryTabId:
					mSummaryFocus.setVisibility(View.VISIBLE);
					mArea2.setTextColor(rs
							.getColor(R.color.topic_color));
					break;
				case mPayTabId:
					mPayFocus.setVisibility(View.VISIBLE);
					mArea3.setTextColor(rs
							.getColor(R.color.topic_color));
					break;
				case mPrescriptionTabId:
					mPrescriptionFocus.setVisibility(View.VISIBLE);
					mArea4.setTextColor(rs
							.getColor(R.color.topic_color));
					break;
				case mReportTabId:
					mReportFocus.setVisibility(View.VISIBLE);
					mAreaMore.setTextColor(rs
							.getColor(R.color.topic_color));
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			Toast.makeText(mContext, this.getString(R.string.e_load),
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * Resets all five tabs to the unselected look. initTab relies on this running before it
	 * highlights one, or the earlier highlight would stay visible.
	 */
	private void initWiget(Resources rs) {
		mGuidanceFocus.setVisibility(View.INVISIBLE);
		mSummaryFocus.setVisibility(View.INVISIBLE);
		mPayFocus.setVisibility(View.INVISIBLE);
		mPrescriptionFocus.setVisibility(View.INVISIBLE);
		mReportFocus.setVisibility(View.INVISIBLE);

		mArea1.setTextColor(rs
				.getColor(R.color.text_common_grey));
		mArea2.setTextColor(rs
				.getColor(R.color.text_common_grey));
		mArea3.setTextColor(rs
				.getColor(R.color.text_common_grey));
		mArea4.setTextColor(rs
				.getColor(R.color.text_common_grey));
		mAreaMore.setTextColor(rs
				.getColor(R.color.text_common_grey));
	}

	/**
	 * 对话框
	 */
	private void showPopwindow() {
		// Wraps the activity in the custom_dialog theme so the plain Dialog takes that style.
		Context mContext_day = new ContextThemeWrapper(mContext,
				R.style.custom_dialog);
		dialog = new Dialog(mContext_day);
		dialog.setTitle("");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		// Showing a dialog on a finishing activity fails, so the window setup happens only while
		// the activity is still alive.
		if (mContext != null && !mContext.isFinishing()) {
			dialog.show();
			Window window = dialog.getWindow();
			WindowManager.LayoutParams p = window.getAttributes();
			mContext.getWindowManager();
			p.height = WindowManager.LayoutParams.WRAP_CONTENT;
			p.width = WindowManager.LayoutParams.MATCH_PARENT;
			window.setGravity(Gravity.CENTER);
			// Color 0 is fully transparent, so only the picker view's own background shows.
			window.setBackgroundDrawable(new ColorDrawable(0));
			window.setContentView(getDataPick());
		}
	}

	/**
	 * Builds the range picker inside a PopCustomAlertDialog; the set and cancel buttons in
	 * getDataPick close it through alertDialog.getDialog().
	 */
	private void showPopwindow(View view) {
		alertDialog =new PopCustomAlertDialog(
				mContext, getDataPick());
	}

	/**
	 * Sets the alpha of the activity's own window, from 0 (transparent) to 1 (opaque), and applies
	 * it by writing the attributes back.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * Inflates date_picker_dialog and wires one set of start wheels and one set of end wheels.
	 * Wheel positions are offsets: year index = year - 1950, month index = month - 1, day index =
	 * day - 1, so 2024-03-05 sits at 74, 2, 4.
	 */
	private View getDataPick() {
		Calendar c = Calendar.getInstance();
		int curYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH) + 1;
		int curDate = c.get(Calendar.DATE);
		View view = mInflater.inflate(R.layout.date_picker_dialog, null);
		year = (WheelView) view.findViewById(R.id.year);
		// Years run from 1950 up to the current year only, so no later end date can be chosen.
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(1950,
				curYear);
		year.setAdapter(numericWheelAdapter1);
		year.setLabel("年");
		year.setCyclic(true);
		year.addScrollingListener(scrollListener);

		endYear = (WheelView) view.findViewById(R.id.endyear);
		NumericWheelAdapter numericWheelAdapterEndYear = new NumericWheelAdapter(
				1950, curYear);
		endYear.setAdapter(numericWheelAdapterEndYear);
		endYear.setLabel("年");
		endYear.setCyclic(true);
		endYear.addScrollingListener(endScrollListener);

		month = (WheelView) view.findViewById(R.id.month);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(1, 12);
		month.setAdapter(numericWheelAdapter2);
		month.setLabel("月");
		month.setCyclic(true);
		month.addScrollingListener(scrollListener);

		endMonth = (WheelView) view.findViewById(R.id.endmonth);
		NumericWheelAdapter numericWheelAdapterEndMonth = new NumericWheelAdapter(
				1, 12);
		endMonth.setAdapter(numericWheelAdapterEndMonth);
		endMonth.setLabel("月");
		endMonth.setCyclic(true);
		endMonth.addScrollingListener(endScrollListener);

		day = (WheelView) view.findViewById(R.id.day);
		// Day wheels are first sized for the current month; a February in a year divisible by 4
		// gets 29 entries.
		initDay(curYear, curMonth);
		day.setLabel("日");
		day.setCyclic(true);

		endDay = (WheelView) view.findViewById(R.id.endday);
		initEndDay(curYear, curMonth);
		endDay.setLabel("日");
		endDay.setCyclic(true);

		// After a confirmed pick the wheels reopen on the stored range. Each day wheel is resized
		// for its stored month before its item is set, so day 29 of a stored February 2024 exists
		// on the wheel.
		if (isSelectTime) {
			initDay(startYear, startMonth);
			year.setCurrentItem(startYear - 1950);
			month.setCurrentItem(startMonth - 1);
			day.setCurrentItem(startDay - 1);
			initEndDay(lastYear, lastMonth);
			endYear.setCurrentItem(lastYear - 1950);
			endMonth.setCurrentItem(lastMonth - 1);
			endDay.setCurrentItem(lastDay - 1);
		} else {
			year.setCurrentItem(curYear - 1950);
			month.setCurrentItem(curMonth - 1);
			day.setCurrentItem(curDate - 1);
			endYear.setCurrentItem(curYear - 1950);
			endMonth.setCurrentItem(curMonth - 1);
			endDay.setCurrentItem(curDate - 1);
		}

		Button bt = (Button) view.findViewById(R.id.set);
		bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String month_start;
				// Zero-pads the month by hand but not the day: indices 74, 2, 4 give "2024-03-5",
				// which is then passed to DateUtils.formatDate2.
				if (month.getCurrentItem() + 1 < 10) {
					month_start = year.getCurrentItem() + 1950 + "-0"
							+ (month.getCurrentItem() + 1) + "-"
							+ (day.getCurrentItem() + 1);
				} else {
					month_start = year.getCurrentItem() + 1950 + "-"
							+ (month.getCurrentItem() + 1) + "-"
							+ (day.getCurrentItem() + 1);
				}
				String month_end;
				if (endMonth.getCurrentItem() + 1 < 10) {
					month_end = endYear.getCurrentItem() + 1950 + "-0"
							+ (endMonth.getCurrentItem() + 1) + "-"
							+ (endDay.getCurrentItem() + 1);
				} else {
					month_end = endYear.getCurrentItem() + 1950 + "-"
							+ (endMonth.getCurrentItem() + 1) + "-"
							+ (endDay.getCurrentItem() + 1);
				}

				String yuyue_time_start = DateUtils.formatDate2(month_start);
				String yuyue_time_end = DateUtils.formatDate2(month_end);
				// Stores the picked values before the order check, so even a rejected range is
				// what the picker shows the next time it opens.
				getSelectTime(year.getCurrentItem() + 1950,
						month.getCurrentItem() + 1, day.getCurrentItem() + 1,
						endYear.getCurrentItem() + 1950,
						endMonth.getCurrentItem() + 1,
						endDay.getCurrentItem() + 1);
				// dateCompare(end, start) is called with the end first. A result of 0 or more is
				// accepted, so a one-day range passes. Otherwise a toast asks for a new choice and
				// the dialog stays open.
				int dateCompare = DateUtils.dateCompare(yuyue_time_end,
						yuyue_time_start);
				if (dateCompare>=0) {
					// Codes "100" and "101" use their own fragment loaders; every other code goes
					// through loadMoreData with Type.
					if ("100".equals(Type)) {
						fragment5.loadMoreTreat(mContext, yuyue_time_start,
								yuyue_time_end);
					} else if ("101".equals(Type)) {
						fragment5.loadMoreHospitalized(mContext,
								yuyue_time_start, yuyue_time_end);
					} else {
						fragment5.loadMoreData(mContext, Type,
								yuyue_time_start, yuyue_time_end);
					}
					// The range tab's label becomes the two dates on two lines at 10sp so they fit
					// the tab.
					mAreaMore.setText(yuyue_time_start + "\n" + yuyue_time_end);
					mAreaMore.setTextSize(10f);
					alertDialog.getDialog().dismiss();
				} else {
					ToastShowUtil.showToast(mContext, "开始时间不能大于结束时间，请重新选择");
				}
			}
		});

		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				alertDialog.getDialog().dismiss();
			}
		});
		return view;
	}

	/**
	 * 滑动完成事件
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		// Runs when the start year or month wheel stops and rebuilds the start day wheel for the
		// new month length; endScrollListener does the same for the end wheels.
		public void onScrollingFinished(WheelView wheel) {
			int n_year = year.getCurrentItem() + 1950;
			int n_month = month.getCurrentItem() + 1;
			initDay(n_year, n_month);
		}
	};

	OnWheelScrollListener endScrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			int n_year = endYear.getCurrentItem() + 1950;
			int n_month = endMonth.getCurrentItem() + 1;
			initEndDay(n_year, n_month);
		}
	};

	/**
	 * Returns the days in a month: 31 for months 1, 3, 5, 7, 8, 10 and 12, and 30 for the others
	 * except February. February has 29 when the year divides by 4 and 28 otherwise, so (2023, 2)
	 * gives 28 and (2024, 2) gives 29.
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
	 * Day labels use "%02d", so the wheel shows 01 up to the month's last day while its index
	 * stays day - 1.
	 */
	private void initDay(int arg1, int arg2) {
		day.setAdapter(new NumericWheelAdapter(1, getDay(arg1, arg2), "%02d"));
	}

	private void initEndDay(int arg1, int arg2) {
		endDay.setAdapter(new NumericWheelAdapter(1, getDay(arg1, arg2), "%02d"));
	}

	/**
	 * Records the confirmed start and end and sets isSelectTime, which makes getDataPick restore
	 * these values instead of today's date.
	 */
	private void getSelectTime(int year, int month, int day, int lastyear,
			int lastmonth, int lastday) {
		startYear = year;
		startMonth = month;
		startDay = day;
		lastYear = lastyear;
		lastMonth = lastmonth;
		lastDay = lastday;
		isSelectTime = true;
	}
}
