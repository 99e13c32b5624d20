/*
 * Keeps one group header drawn over the top of an ExpandableListView. The header view is never
 * added as a child: onMeasure and onLayout size and place it by hand. On every layout and scroll
 * callback, configureHeaderView asks the HeaderAdapter for a state and fills the view.
 * dispatchDraw then paints it after the rows, so it covers them. A tap that both starts and ends
 * inside the header toggles the group under it. The header can show only when the adapter given to
 * setAdapter also implements HeaderAdapter.
 */
package com.calneno.cn.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 组头悬停的 ExpandableListView：列表顶部固定画一个组头（setHeaderView 给的View），
 * 内容由适配器的 configureHeader 填成当前最上面那一组；下一组顶上来时把它推上去。
 * 点击悬停的组头会收起/展开该组。
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/** 组头隐藏 */
	public static final int PINNED_HEADER_GONE = 0;
	/** 组头显示在顶部 */
	public static final int PINNED_HEADER_VISIBLE = 1;
	/** 组头正被下一组推上去 */
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	/**
	 * 适配器需要实现的接口
	 */
	public interface HeaderAdapter {
		/** 返回 PINNED_HEADER_GONE / VISIBLE / PUSHED_UP；childPosition 为 -1 表示组行 */
		int getHeaderState(int groupPosition, int childPosition);

		/** 把悬停组头填成 groupPosition 组的内容 */
		void configureHeader(View header, int groupPosition, int childPosition, int alpha);

		/** 记录组的展开状态 */
		void setGroupClickStatus(int groupPosition, int status);

		int getGroupClickStatus(int groupPosition);
	}

	/**
	 * Painted by dispatchDraw only and never attached as a child, so touch dispatch never reaches
	 * it and onTouchEvent handles taps on it instead.
	 */
	private View mHeaderView;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	/**
	 * Set by configureHeaderView; it gates both drawing and the tap handling in onTouchEvent.
	 */
	private boolean mHeaderViewVisible;
	/**
	 * Null when the adapter given to setAdapter does not implement HeaderAdapter, which keeps the
	 * header hidden.
	 */
	private HeaderAdapter mAdapter;
	/**
	 * Where the last ACTION_DOWN landed, kept so ACTION_UP can require that the press also started
	 * on the header.
	 */
	private float mDownX;
	private float mDownY;

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
		// The list listens to its own scrolling so the header follows the rows; a caller that sets
		// another scroll listener replaces this one.
		setOnScrollListener(this);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(this);
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
		// measureChild reads the header's layout params, so a view without any gets full width and
		// wrapped height here.
		if (mHeaderView != null && mHeaderView.getLayoutParams() == null) {
			mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		setFadingEdgeLength(0);
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof HeaderAdapter ? (HeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// Measured with this list's own specs and padding, so the header takes the list's
			// width.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null) {
			// Pinned at the list's top-left; configureHeaderView may move it up afterwards.
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView();
		}
	}

	/** 按当前最上面一行更新悬停组头的内容和位置 */
	public void configureHeaderView() {
		// A missing header, a non-HeaderAdapter adapter or an empty list leaves nothing to pin.
		if (mHeaderView == null || mAdapter == null || getCount() == 0) {
			mHeaderViewVisible = false;
			return;
		}
		// The first visible flat position is split into group and child; the child is -1 when that
		// row is a group row.
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int groupPos = getPackedPositionGroup(packed);
		int childPos = getPackedPositionChild(packed);
		// A negative group means the top row is neither a group nor a child row, for example a
		// list header view.
		if (groupPos < 0) {
			mHeaderViewVisible = false;
			return;
		}
		switch (mAdapter.getHeaderState(groupPos, childPos)) {
		case PINNED_HEADER_GONE:
			mHeaderViewVisible = false;
			break;
		case PINNED_HEADER_VISIBLE:
			mAdapter.configureHeader(mHeaderView, groupPos, childPos, 255);
			// Re-lays out only when the header was left pushed up, so plain scrolling does not lay
			// it out on every step.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;
		case PINNED_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			int bottom = firstView == null ? mHeaderViewHeight : firstView.getBottom();
			// Worked example: with a 50 px header and the first row's bottom at 30, y is -20, so
			// the header spans -20 to 30 with alpha 255*30/50 = 153; once that bottom reaches 50
			// or more, y is 0 and alpha 255.
			int y = bottom < mHeaderViewHeight ? bottom - mHeaderViewHeight : 0;
			int alpha = mHeaderViewHeight == 0 ? 255 : 255 * (mHeaderViewHeight + y) / mHeaderViewHeight;
			mAdapter.configureHeader(mHeaderView, groupPos, childPos, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderViewVisible = true;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// Uses the same drawing time as the rows so any header animation stays in step.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	/** 点在悬停组头上时由组头处理：收起或展开该组 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHeaderViewVisible) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				if (mDownX <= mHeaderViewWidth && mDownY <= mHeaderViewHeight) {
					// Returning true without calling super claims this press for the header.
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				float x = ev.getX();
				float y = ev.getY();
				// A click needs both press and release inside the header's rectangle; any other up
				// falls through to the list.
				if (mDownX <= mHeaderViewWidth && mDownY <= mHeaderViewHeight
						&& x <= mHeaderViewWidth && y <= mHeaderViewHeight) {
					onHeaderClick();
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Uses the group at the top of the list, the same one configureHeaderView shows.
	 */
	private void onHeaderClick() {
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int groupPos = getPackedPositionGroup(packed);
		if (groupPos < 0 || mAdapter == null) {
			return;
		}
		if (isGroupExpanded(groupPos)) {
			collapseGroup(groupPos);
			// Status 0 records collapsed and 1 records expanded in the adapter.
			mAdapter.setGroupClickStatus(groupPos, 0);
		} else {
			expandGroup(groupPos);
			mAdapter.setGroupClickStatus(groupPos, 1);
		}
		// Scrolls so the toggled group's row sits at the top of the list.
		setSelectedGroup(groupPos);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Each scroll step re-evaluates which group to show and how far it is pushed up.
		configureHeaderView();
	}
}
