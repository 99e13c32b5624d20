/*
 * Gives PullToRefreshBase a MyScrollView that fills the viewport and allows a pull only when
 * scrolled to its very top; createRefreshableView runs inside the base constructor and uses only
 * its parameters.
 */
package com.calneno.cn.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可下拉刷新的 ScrollView（内部是只拦截竖向拖动的 MyScrollView），滚到顶部后可下拉。
 */
public class PullToRefreshScrollView extends PullToRefreshBase<MyScrollView> {

	public PullToRefreshScrollView(Context context) {
		this(context, null);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected MyScrollView createRefreshableView(Context context, AttributeSet attrs) {
		MyScrollView scrollView = new MyScrollView(context);
		scrollView.setFillViewport(true);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		// Any positive scroll offset leaves the gesture to the scroll view.
		return getRefreshableView().getScrollY() == 0;
	}
}
