/*
 * Adds one row of named values and a DAT text to the error fields, so one object carries both data
 * and any error code.
 */
package com.calneno.cn.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 单条结果（NetAPI.ParseXML）：第一行数据按 Field 映射成的 HashMap，以及 DAT 文本。
 */
public class XMLObject extends XMLErrorInfo implements Serializable{

	/**
	 * Starts empty, so getContent is non-null until it is replaced with null.
	 */
	private HashMap<String,String> content = new HashMap<String,String>();
	
	private String DAT;

	public HashMap<String,String> getContent() {
		return content;
	}

	public void setContent(HashMap<String,String> content) {
		this.content = content;
	}

	public String getDAT() {
		return DAT;
	}

	public void setDAT(String dAT) {
		DAT = dAT;
	}
}
