/*
 * Carries the two charge lists of a payment query, each a list of string maps, plus separate error
 * strings, alongside the XMLErrorInfo members. Both lists start empty and the error strings start
 * as "", so an untouched instance reads as no items and empty error text.
 */
package com.calneno.cn.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class XMLPayList extends XMLErrorInfo implements Serializable{

	
	/**
	 * 待缴费项目 
	 */
	private ArrayList<HashMap<String,String>> WSFXM = new ArrayList<HashMap<String,String>>();
	
	/**
	 * 已缴费项目
	 */
	private ArrayList<HashMap<String,String>> YSFXM = new ArrayList<HashMap<String,String>>();
	
	/**
	 *待缴费项目报错
	 */
	private String WSFXMError = "";
	
	/**
	 *已缴费项目报错
	 */
	private String YSFXMError = "";
	
	
	
	/**
	 *已缴费项目报错内容
	 */
	private String YSFXMErrorContent = "";
	

	public String getWSFXMError() {
		return WSFXMError;
	}

	public void setWSFXMError(String wSFXMError) {
		WSFXMError = wSFXMError;
	}

	public String getYSFXMError() {
		return YSFXMError;
	}

	public void setYSFXMError(String ySFXMError) {
		YSFXMError = ySFXMError;
	}

	public ArrayList<HashMap<String, String>> getWSFXM() {
		return WSFXM;
	}

	public void setWSFXM(ArrayList<HashMap<String, String>> wSFXM) {
		WSFXM = wSFXM;
	}

	public ArrayList<HashMap<String, String>> getYSFXM() {
		return YSFXM;
	}

	/**
	 * The setters swap in the caller's list; the previous list object is dropped, not merged.
	 */
	public void setYSFXM(ArrayList<HashMap<String, String>> ySFXM) {
		YSFXM = ySFXM;
	}

	public String getYSFXMErrorContent() {
		return YSFXMErrorContent;
	}

	public void setYSFXMErrorContent(String ySFXMErrorContent) {
		YSFXMErrorContent = ySFXMErrorContent;
	}
}
