/*
 * Adds two independent String fields, DAT and data, to what XMLErrorInfo provides; neither setter
 * touches the other.
 */
package com.calneno.cn.model;

public class XMLDataObject extends XMLErrorInfo{

	private String DAT;
	
	private String data;

	public String getDAT() {
		return DAT;
	}

	public void setDAT(String dAT) {
		DAT = dAT;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}


}
