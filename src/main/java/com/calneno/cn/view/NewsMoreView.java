/*
 * Builds a scrolling list of tappable category banners from a list of maps, skipping any category
 * whose CBM value starts with an entry in addedTypeCodes. createView must run before initData,
 * because initData looks up the container inside the inflated view. Each banner loads a remote
 * image sized to the screen height and opens NewsMoreActivity with that row's code and name. An
 * empty list gets a single text row instead.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.ui.NewsMoreActivity;
import com.calneno.cn.util.PhoneUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsMoreView {
	private List<Bitmap> maps = new ArrayList<Bitmap>();
	/**
	 * Makes initData run only once per instance; later calls do nothing, even with a different
	 * list.
	 */
	private boolean loaded = false;
	private Context mContext;
	private LinearLayout mWraper;
	private View view;
	/**
	 * Code prefixes of categories to leave out.
	 */
	private List<String> addedTypeCodes;
	public NewsMoreView(Context context, List<String> addedTypeCodes){
		mContext = context;
		this.addedTypeCodes = addedTypeCodes;
	}

	
	public View createView(){
		view = LayoutInflater.from(mContext).inflate(R.layout.news_more_layout, null );
		return view;
	}
	public void initData(ArrayList<HashMap<String,String>> areaList){
		if ( !loaded ) {
			 mWraper = (LinearLayout) view.findViewById(R.id.cat_list);
			 // Only a truly empty list gets the text row; a non-empty list whose entries are all
			 // filtered out adds nothing.
			 if(areaList.size()>0){
        		 for(final HashMap<String,String> ele:areaList){
        			 final String cbm = ele.get("CBM");
        			 if(!hasShow(cbm)){
        				 RemoteImageView view = new RemoteImageView(mContext);
        				 
        				 // The stored path is appended as is; backslashes in it are turned into
        				 // slashes before the image is requested.
        				 String url = "http://203.0.113.10:8820/NEWS/"+ele.get("CXWLXTPLJ");
        				 Log.i("bbb", url);
        				 view.setDefaultImage(R.drawable.pic_fail); 
        				 view.setImageUrl(url.replace("\\", "/"));
        				 // Height in pixels: 200, or 400 when the window is taller than 1200, e.g.
        				 // 1280 gives 400, while exactly 1200 keeps 200.
        				 int heigth = 200;
        				 if(PhoneUtil.getWindowsHeight((Activity)mContext)>1200){
        					 heigth = 400 ;
        				 }
        				 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,heigth);
        				 lp.topMargin = 20;
        				view.setLayoutParams(lp);
        				view.setScaleType(ImageView.ScaleType.FIT_XY);
        				view.setOnClickListener(
       					new View.OnClickListener() {
       					public void onClick(View v) {
       						// cbm and ele are final so each listener keeps its own row's values;
       						// the activity is started for a result with request code 0.
       						Intent it = new Intent(mContext,NewsMoreActivity.class);
       						it.putExtra("type", cbm);
       						it.putExtra("typeName", ele.get("CMC"));
							((Activity)mContext).startActivityForResult(it,0);
       					}
       				});
        				mWraper.addView(view);
        			 }
        		 }
        	 }else{
        		 TextView view = new TextView(mContext);
        		 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50);
        		 lp.gravity = Gravity.CENTER;
        		 view.setLayoutParams(lp);
        		 view.setText("暂无更多分类");
        		 mWraper.addView(view);
        	 }
			 // Set after either branch, so the empty-list text is also added just once.
			 loaded = true;
		}
	}
	
	/**
	 * Prefix match, e.g. code "01" hides "0102" but not "0201"; an empty addedTypeCodes hides
	 * nothing.
	 */
	private boolean hasShow(String cbm){
		boolean show = false;
		 for (String code : addedTypeCodes) {
			if(cbm.startsWith(code)){
				show = true;
				break;
			}
		 }
		 return show;
	}
	/**
	 * Recycles each non-null bitmap in maps, after which those bitmaps can no longer be drawn.
	 */
	public void clearImage(){
		for(Bitmap map: maps){
			if(map!=null)
			map.recycle();
		}
	}
}
