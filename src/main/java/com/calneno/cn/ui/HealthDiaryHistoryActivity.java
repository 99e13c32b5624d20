/*
 * Shows a tabbed history screen in which each tab's view is built on first use and then cached.
 * Tab clicks go through selectTab, which recolours the tab strip and calls show; the chart switch
 * flips showChart and calls show directly. show takes the cached timeline or chart for the tab,
 * creating it if needed, and swaps it into the content frame. The tab constants index four
 * parallel arrays, so their order must stay in step.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.view.AbsView;
import com.calneno.cn.view.DiaryChartView;
import com.calneno.cn.view.TimeLineDiaryView;
import com.calneno.cn.view.TimeLineMoodView;
import com.calneno.cn.view.TimeLineMouthView;
import com.calneno.cn.view.TimeLineView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 健康日记历史：按项目分页签显示时间轴（KK20058|queryHistory 及 HealthDiary/TimeLine 网页），
 * 血压、血糖、心率、体温可切换为图表。extra "sex" 为 "1"（男）时不显示月经。
 */
public class HealthDiaryHistoryActivity extends Activity {

	private static final int TAB_MOOD = 0;
	private static final int TAB_BP = 1;
	private static final int TAB_BS = 2;
	private static final int TAB_XL = 3;
	private static final int TAB_TW = 4;
	private static final int TAB_MOUTH = 5;
	private static final int TAB_ZZ = 6;
	private static final int TAB_RJ = 7;

	private static final int[] TAB_LAYOUTS = { R.id.mood_layout, R.id.bp_layout, R.id.bs_layout, R.id.xl_layout,
			R.id.tw_layout, R.id.mouth_layout, R.id.zz_layout, R.id.rj_layout };
	private static final int[] TAB_TEXTS = { R.id.mood_tv, R.id.bp_tv, R.id.bs_tv, R.id.xl_tv, R.id.tw_tv,
			R.id.mouth_tv, R.id.zz_tv, R.id.rj_tv };
	private static final int[] TAB_FOCUS = { R.id.mood_focus, R.id.bp_focus, R.id.bs_focus, R.id.xl_focus,
			R.id.tw_focus, R.id.mouth_focus, R.id.zz_focus, R.id.rj_focus };
	/** queryHistory 的列（PAR.2 = grid|列），数值项与 TimeLineView.getUnit 的 Rows@Field 相同 */
	private static final String[] COLUMNS = { "XQ", "XXY", "XXT", "XXL", "XTW", "YJ", "XZZ", "XRJ" };

	private static final int COLOR_SELECTED = 0xff2a9bd8;
	private static final int COLOR_NORMAL = 0xff666666;

	private Activity mContext;
	private FrameLayout mContent;
	private TextView mSwitch;
	/**
	 * One cached view per tab, indexed by tab constant; an entry stays null until that tab is
	 * first shown in that mode.
	 */
	private View[] timelineViews = new View[COLUMNS.length];
	private View[] chartViews = new View[COLUMNS.length];
	/**
	 * Starts at -1 so that the first selectTab(TAB_MOOD) in onCreate is not skipped as a repeat.
	 */
	private int current = -1;
	/** true 时数值项显示图表 */
	private boolean showChart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_diary_history_layout);
		mContext = this;
		ActivityStackManager.add(this);
		setUpView();
		selectTab(TAB_MOOD);
	}

	private void setUpView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("历史记录");
		LinearLayout back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mContent = (FrameLayout) findViewById(R.id.history_content);

		mSwitch = (TextView) findViewById(R.id.chart_switch);
		mSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// showChart is shared by all tabs, so after switching to charts every chart tab
				// opens as a chart until it is toggled back. show is called directly because
				// selectTab ignores the tab already shown.
				showChart = !showChart;
				show(current);
			}
		});

		for (int i = 0; i < TAB_LAYOUTS.length; i++) {
			View tab = findViewById(TAB_LAYOUTS[i]);
			// The tag carries the tab index, which tabListener unboxes to pick the tab.
			tab.setTag(i);
			tab.setOnClickListener(tabListener);
		}

		// 与 HealthDiaryActivity 相同："1" 为男性，没有月经记录
		if ("1".equals(getIntent().getStringExtra("sex"))) {
			// Only the tab strip entry is hidden; index TAB_MOUTH stays valid in every array.
			findViewById(R.id.mouth_layout).setVisibility(View.GONE);
		}
	}

	View.OnClickListener tabListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectTab((Integer) v.getTag());
		}
	};

	private boolean hasChart(int tab) {
		// Only the four numeric tabs, 1 to 4, offer a chart.
		return tab == TAB_BP || tab == TAB_BS || tab == TAB_XL || tab == TAB_TW;
	}

	private void selectTab(int tab) {
		// Repeat clicks on the tab already shown do nothing.
		if (tab == current) {
			return;
		}
		current = tab;
		// Recolours every tab, including a hidden one.
		for (int i = 0; i < TAB_LAYOUTS.length; i++) {
			TextView text = (TextView) findViewById(TAB_TEXTS[i]);
			View focus = findViewById(TAB_FOCUS[i]);
			if (i == tab) {
				text.setTextColor(COLOR_SELECTED);
				focus.setVisibility(View.VISIBLE);
			} else {
				text.setTextColor(COLOR_NORMAL);
				focus.setVisibility(View.INVISIBLE);
			}
		}
		show(tab);
	}

	/**
	 * 显示页签内容，每个页签的时间轴和图表各只创建一次
	 */
	private void show(int tab) {
		View view;
		if (hasChart(tab)) {
			mSwitch.setVisibility(View.VISIBLE);
			mSwitch.setText(showChart ? "列表" : "图表");
		} else {
			mSwitch.setVisibility(View.GONE);
		}
		// A non-chart tab ignores showChart and shows its timeline even when charts are on.
		if (showChart && hasChart(tab)) {
			if (chartViews[tab] == null) {
				chartViews[tab] = createChart(tab);
			}
			view = chartViews[tab];
		} else {
			if (timelineViews[tab] == null) {
				timelineViews[tab] = createTimeline(tab);
			}
			view = timelineViews[tab];
		}
		// Cached views are re-added each time. Removing first detaches the previous view, because
		// a view that still has a parent cannot be added again.
		mContent.removeAllViews();
		mContent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private View createTimeline(int tab) {
		AbsView absView;
		// The mood and menstruation views take the tab index; the rest take the column name.
		if (tab == TAB_MOOD) {
			absView = new TimeLineMoodView(mContext, tab);
		} else if (tab == TAB_MOUTH) {
			absView = new TimeLineMouthView(mContext, tab);
		} else if (tab == TAB_ZZ || tab == TAB_RJ) {
			// 症状、日记是文字内容
			absView = new TimeLineDiaryView(mContext, COLUMNS[tab]);
		} else {
			absView = new TimeLineView(mContext, COLUMNS[tab]);
		}
		// createView runs before initData, so the view exists when its data is loaded.
		View view = absView.createView();
		absView.initData();
		return view;
	}

	/**
	 * 图表的单位和参考值取 HealthDiaryActivity 中的定义
	 */
	private View createChart(int tab) {
		DiaryChartView chart = new DiaryChartView(mContext, COLUMNS[tab]);
		// The unit and reference values are set before createView; blood pressure gets two
		// reference values and two series names.
		if (tab == TAB_BP) {
			chart.setUnit(HealthDiaryActivity.BPUnit);
			chart.addRefValue(HealthDiaryActivity.BP1);
			chart.addRefValue(HealthDiaryActivity.BP2);
			chart.setDataName(new ArrayList<String>(Arrays.asList("收缩压", "舒张压")));
		} else if (tab == TAB_BS) {
			chart.setUnit(HealthDiaryActivity.BSUnit);
			chart.addRefValue(HealthDiaryActivity.BS);
		} else if (tab == TAB_XL) {
			chart.setUnit(HealthDiaryActivity.XLUnit);
			chart.addRefValue(HealthDiaryActivity.XL);
		} else if (tab == TAB_TW) {
			chart.setUnit(HealthDiaryActivity.TWUnit);
			chart.addRefValue(HealthDiaryActivity.TW);
		}
		chart.setBackgroundColor(Color.WHITE);
		View view = chart.createView();
		chart.initData();
		return view;
	}

	@Override
	protected void onDestroy() {
		// Removes the entry registered in onCreate.
		ActivityStackManager.remove(this);
		super.onDestroy();
	}
}
