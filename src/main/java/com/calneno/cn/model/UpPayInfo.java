/*
 * Groups a list of pending items with a display total, a title and a click marker. Callers set the
 * total; it is never derived from the items.
 */
package com.calneno.cn.model;

import java.util.ArrayList;

public class UpPayInfo {
	ArrayList<UnPayItemInfo> items = new ArrayList<UnPayItemInfo>();
	String isClick="1"; //点击标示  1 不点击 2 点击 
	
	double showTotalMoney;
	String title;
	
	public ArrayList<UnPayItemInfo> getItems() {
		return items;
	}
	/**
	 * Stores the given list reference itself, so later changes the caller makes to that list show
	 * up here.
	 */
	public void setItems(ArrayList<UnPayItemInfo> items) {
		this.items = items;
	}
	public double getShowTotalMoney() {
		return showTotalMoney;
	}
	public void setShowTotalMoney(double showTotalMoney) {
		this.showTotalMoney = showTotalMoney;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIsClick() {
		return isClick;
	}
	public void setIsClick(String isClick) {
		this.isClick = isClick;
	}
	
	
}
