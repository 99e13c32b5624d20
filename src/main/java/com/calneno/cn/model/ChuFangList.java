/*
 * Pairs a list of ChuFang items with one text value, chuFangType, which starts as ""; the list
 * itself stays null until setChuFang is called.
 */
package com.calneno.cn.model;

import java.util.ArrayList;

/**
 * 处方数据结构，中药处方与西药处方数据机构之父类（西药、中药）
 * 
 * 中药父类 chuFangType（总量、金额） 西药父类 chuFangType(天数、总量、金额)
 */
public class ChuFangList {

	// 子类
	ArrayList<ChuFang> chuFang;
	// 父类
	String chuFangType = "";

	public String getChuFangType() {
		return chuFangType;
	}

	public void setChuFangType(String chuFangType) {
		this.chuFangType = chuFangType;
	}

	public ArrayList<ChuFang> getChuFang() {
		return chuFang;
	}

	public void setChuFang(ArrayList<ChuFang> chuFang) {
		this.chuFang = chuFang;
	}

}
