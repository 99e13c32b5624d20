package com.calneno.cn.widget;

/**
 * ManagableView接口,实现该接口在控件中包含者子控件,应该使用该接口进而管理子控件,提高效率
 */
public interface ManagableView {

	/** 加载控件 */
	public void onResume();

	/** 销毁控件 */
	public void onStop();
}
