/*
 * Base for helper objects that wire up screen logic for an activity. Each constructor stores the
 * activity, and optionally a ready view, and then calls init followed by setUpControl.
 */
package com.calneno.cn.busy;

import android.app.Activity;
import android.view.View;

public abstract class AbsBusy{

	@SuppressWarnings("unused")
	private AbsBusy(){
	}
	
	private Activity context;
	
	private View view;

	/**
	 * init and setUpControl run inside this constructor, before any subclass field initializers
	 * run, so a subclass field that has an initializer is overwritten after init assigns it.
	 */
	public AbsBusy(Activity context){
		this.context = context;
		init();
		setUpControl();
	}

	/**
	 * 存在view的布局，譬如：使用第三方layout 或者通过View.inflate() 得到的自定义layout时
	 * 
	 * @param context
	 * @param v
	 *            已得到的布局
	 */
	public AbsBusy(Activity context, View v){
		this.view = v;
		this.context = context;
		init();
		setUpControl();
	}

	public Activity getContext(){
		return context;
	}
	
	public Activity getActivity(){
		return context;
	}

	/**
	 * @return the view
	 */
	public View getView(){
		return view;
	}

	/**
	 * 初始化内部的控制器
	 */
	public abstract void init();

	/**
	 * 处理其它一些事件,按钮事件,焦点改变事件,及其转发
	 */
	public abstract void setUpControl();

}
