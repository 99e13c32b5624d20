/*
 * Result holder that pairs two lists of string maps, an attribute map and several money and time
 * Strings with whatever XMLErrorInfo supplies. The collections start empty, so their getters
 * return non-null values unless a setter was given null. Those getters return the live
 * collections, so a caller may fill them in place. The String fields start as null.
 */
package com.calneno.cn.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class XMLObjectList extends XMLErrorInfo implements Serializable{

	private ArrayList<HashMap<String,String>> content = new ArrayList<HashMap<String,String>>();
	
	private ArrayList<HashMap<String,String>> contentDetails = new ArrayList<HashMap<String,String>>();
	
	private HashMap<String,String> attrs = new HashMap<String,String>();
	
	private String totalMoney;
	
	private String prepaidMoney;
	
	private String freeMoney;
	
	private String limitTime;
	
	private String nowTime;
	
	private String money;
	
	private String MY;
	
	
	/**
	 * Named getAttr although the field is attrs. It returns the same map instance that setAttr
	 * last stored, or the initial empty map.
	 */
	public HashMap<String,String> getAttr() {
		return attrs;
	}

	public ArrayList<HashMap<String,String>> getContent() {
		return content;
	}

	/**
	 * Replaces the list reference rather than copying its entries, so the previous list and
	 * anything added to it are dropped.
	 */
	public void setContent(ArrayList<HashMap<String,String>> content) {
		this.content = content;
	}

	public ArrayList<HashMap<String,String>> getContentDetails() {
		return contentDetails;
	}

	public void setContentDetails(ArrayList<HashMap<String,String>> contentDetails) {
		this.contentDetails = contentDetails;
	}

	public void setAttr(HashMap<String,String> attrs) {
		this.attrs = attrs;
	}

	public String getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}

	public String getPrepaidMoney() {
		return prepaidMoney;
	}

	public void setPrepaidMoney(String prepaidMoney) {
		this.prepaidMoney = prepaidMoney;
	}

	public String getFreeMoney() {
		return freeMoney;
	}

	public void setFreeMoney(String freeMoney) {
		this.freeMoney = freeMoney;
	}

	public String getLimitTime() {
		return limitTime;
	}

	public void setLimitTime(String limitTime) {
		this.limitTime = limitTime;
	}

	public String getNowTime() {
		return nowTime;
	}

	public void setNowTime(String nowTime) {
		this.nowTime = nowTime;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setMY(String mY) {
		MY = mY;
	}
}
