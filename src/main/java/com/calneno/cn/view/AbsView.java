/*
 * Base for activity-bound views that build their own View and load their own data. It holds a
 * request code and a completion listener that reports a service code and message, plus paging
 * state that subclasses can use, starting at page 1 with more data assumed. notifyNoMoreData shows
 * the standard no-data toast.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.calneno.cn.R;

public abstract class AbsView {
	public Activity mContext;
	protected OnCompleteListener listener;
	protected static final int NUMBER = 10;
	/**
	 * Defaults to 0 when the constructor that takes only an activity is used.
	 */
	protected int REQUEST_CODE = 0;
	protected boolean inited = false;
	protected boolean hasMore = true;
	protected int page = 1;
	
	public AbsView(Activity context){
		mContext = context;
	}
	public AbsView(Activity context,int REQUEST_CODE){
		mContext = context;
		this.REQUEST_CODE = REQUEST_CODE;
	}
	
	public AbsView(Activity context,int requestCode,OnCompleteListener listener){
		mContext = context;
		this.REQUEST_CODE = requestCode;
		this.listener = listener;
	}
	
	public abstract View createView();

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.listener = listener;
	}
	
	public void notifyNoMoreData(){
		Toast.makeText(mContext, mContext.getString(R.string.no_data_found), Toast.LENGTH_LONG).show();
	}
	
	public interface OnCompleteListener {
		/**
		 * Receives the request code given to this view, so one listener can tell apart several
		 * views that report to it.
		 */
		public void onComplete(int requestCode,String serviceCode ,String message);
	}

	public abstract void initData();
}
