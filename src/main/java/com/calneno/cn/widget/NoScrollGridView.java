/*
 * GridView for use inside list rows. It measures its height against a very large AT_MOST bound, so
 * every cell is shown and the grid never scrolls by itself.
 */
package com.calneno.cn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 列表行里使用的 GridView：高度撑开显示全部格子，自身不滚动。
 */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context) {
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 高度按全部内容展开，放在 ScrollView 里时不再自己滚动 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by 2 keeps the size within the 30 bits that MeasureSpec leaves below its
		// two mode bits, while still allowing any real grid height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
