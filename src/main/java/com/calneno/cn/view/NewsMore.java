/*
 * Concrete AbsNews variant that passes its activity and bitmaps to the base and reports tab ID 5.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.List;

public class NewsMore extends AbsNews {

public NewsMore(Activity context, List<Bitmap> maps) {
	super(context, maps);
}

@Override
public int getTabID() {
	return 5;
}


		
	
}
