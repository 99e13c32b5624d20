/*
 * A news tab that passes the activity and bitmap list to AbsNews, keeps the base item-click
 * listener, and reports tab ID 0.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.AdapterView;

import java.util.List;

public class New1 extends AbsNews{
	public New1(Activity context,List<Bitmap>bitmapList){
		super(context,bitmapList);
	}
	@Override
	public AdapterView.OnItemClickListener loadOnItemClickListener() {
		return super.loadOnItemClickListener();
	}
	@Override
	public int getTabID() {//选项卡的id（0,1,2,3,4）
		return 0;
	}
	
}
