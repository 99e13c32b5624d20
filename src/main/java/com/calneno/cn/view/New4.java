/*
 * A news tab that passes the activity and bitmaps to AbsNews, keeps the base item-click listener,
 * and reports tab ID 3.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.AdapterView;

import java.util.List;

public class New4 extends AbsNews{
	public New4(Activity context,List<Bitmap>bitmapList) {
		super(context,bitmapList);
	}
	@Override
	public AdapterView.OnItemClickListener loadOnItemClickListener() {
		return super.loadOnItemClickListener();
	}
	@Override
	public int getTabID() {
		return 3;
	}

}
