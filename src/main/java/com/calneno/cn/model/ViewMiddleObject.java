/*
 * Plain public String fields with no methods; every field is null until a caller assigns it.
 */
package com.calneno.cn.model;

/**
 * 用于中间在子界面和父界面之间传递动作事件
 *
 */
public class ViewMiddleObject {
	public String departinfo;
	public String showKSXX;
	public String CZLFW;
	public String GLKSBM;
	public String IGHLX;
	public String IPBXS;
	public String childrenID;
	public String childrenName;
	public String childrenCKSZYBM;
	public String childrenAtribute;
	
}
