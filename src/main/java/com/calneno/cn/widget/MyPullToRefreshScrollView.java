/*
 * Pull-to-refresh scroll view whose constructors turn off the vertical scroll bar and the
 * overscroll effect on the inner refreshable view. The one-argument constructor delegates with
 * null attributes, so both paths apply these settings.
 */
package com.calneno.cn.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页（就诊）用的下拉刷新 ScrollView：不显示竖向滚动条，不显示边缘发光，
 * 下拉只由头部表现。
 */
public class MyPullToRefreshScrollView extends PullToRefreshScrollView {

	public MyPullToRefreshScrollView(Context context) {
		this(context, null);
	}

	public MyPullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getRefreshableView().setVerticalScrollBarEnabled(false);
		getRefreshableView().setOverScrollMode(OVER_SCROLL_NEVER);
	}
}
