package com.calneno.cn.widget;

/**
 * 建议：只要是显示和隐藏的组件,都实现该接口
 * 
 * 
 */
public interface ViewBaseAction {

	/** 显示组件 */
	public void show();

	/** 隐藏组件 */
	public void hide();

}
