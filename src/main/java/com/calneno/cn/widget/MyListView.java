/*
 * ListView that measures its height against a very large AT_MOST bound, so it takes the height of
 * all its rows and does not scroll by itself.
 */
package com.calneno.cn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在 ScrollView 中使用的 ListView：显示全部行，不出现内部滚动。
 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 高度按全部内容展开，放在 ScrollView 里时不再自己滚动 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The right shift by 2 keeps the size clear of the two mode bits in MeasureSpec while
		// staying far above any real list height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
