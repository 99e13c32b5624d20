/*
 * Groups the detail rows of one bill as a list of field maps, together with totals, a title, type,
 * dates, payment state and a selection flag.
 */
package com.calneno.cn.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 缴费子项：同一处方/单据下的明细行合成一项。
 * isclick："1" 选中，"0" 未选中。
 */
public class UnPayItemInfo {

	/**
	 * Starts as an empty list, so getSubItems is non-null until setSubItems(null); the getter
	 * returns this same list, so adding to it changes the item.
	 */
	private ArrayList<HashMap<String,String>> subItems = new ArrayList<HashMap<String,String>>();
	/**
	 * money and otherMoney are separate doubles; nothing here keeps them in step with subItems.
	 */
	private double money;
	private double otherMoney;
	private String subTitle;
	private String type;
	private String payDate;
	private String payType;
	private String rebateState;
	/**
	 * Compare with "1" or "0" as strings; null means it was never set.
	 */
	private String isclick;

	public ArrayList<HashMap<String,String>> getSubItems() {
		return subItems;
	}

	public void setSubItems(ArrayList<HashMap<String,String>> subItems) {
		this.subItems = subItems;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public double getOtherMoney() {
		return otherMoney;
	}

	public void setOtherMoney(double otherMoney) {
		this.otherMoney = otherMoney;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPayDate() {
		return payDate;
	}

	public void setPayDate(String payDate) {
		this.payDate = payDate;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getRebateState() {
		return rebateState;
	}

	public void setRebateState(String rebateState) {
		this.rebateState = rebateState;
	}

	public String getIsclick() {
		return isclick;
	}

	public void setIsclick(String isclick) {
		this.isclick = isclick;
	}
}
