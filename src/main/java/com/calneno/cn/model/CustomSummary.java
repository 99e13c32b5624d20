/*
 * Mutable bundle of text fields and three Bitmap lists; every field starts null, and setters store
 * references unchanged.
 */
package com.calneno.cn.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class CustomSummary {
	// 诊疗序号
	private String CSJID;
	// 就诊结果
	private String CJGMC;
	private String DJZ;
	// 转归情况
	private String CZZMC;
	// 就诊病种
	private String CJBMC;
	// 病理摘要
	private String CBLSM;
	// 出院摘要
	private String CCFSM;
	// 病例摘要
	private String CBGSM;
	// 出诊费
	private String MZJE;
	/**
	 * The three lists hold decoded Bitmap objects in memory rather than paths, so each instance
	 * keeps every image's pixels alive while it is referenced.
	 */
	private ArrayList<Bitmap> CBLTP;
	private ArrayList<Bitmap> CCFTP;
	private ArrayList<Bitmap> CBGTP;

	public String getCSJID() {
		return CSJID;
	}

	public void setCSJID(String cSJID) {
		CSJID = cSJID;
	}

	public String getCJGMC() {
		return CJGMC;
	}

	public void setCJGMC(String cJGMC) {
		CJGMC = cJGMC;
	}

	public String getDJZ() {
		return DJZ;
	}

	public void setDJZ(String dJZ) {
		DJZ = dJZ;
	}

	public String getCZZMC() {
		return CZZMC;
	}

	public void setCZZMC(String cZZMC) {
		CZZMC = cZZMC;
	}

	public String getCJBMC() {
		return CJBMC;
	}

	public void setCJBMC(String cJBMC) {
		CJBMC = cJBMC;
	}

	public String getCBLSM() {
		return CBLSM;
	}

	public void setCBLSM(String cBLSM) {
		CBLSM = cBLSM;
	}

	public String getCCFSM() {
		return CCFSM;
	}

	public void setCCFSM(String cCFSM) {
		CCFSM = cCFSM;
	}

	public String getCBGSM() {
		return CBGSM;
	}

	public void setCBGSM(String cBGSM) {
		CBGSM = cBGSM;
	}

	/**
	 * MZJE is text as set; any amount arithmetic needs the caller to parse it.
	 */
	public String getMZJE() {
		return MZJE;
	}

	public void setMZJE(String mZJE) {
		MZJE = mZJE;
	}

	/**
	 * Returns the stored list itself, or null if it was never set, so callers should check before
	 * iterating.
	 */
	public ArrayList<Bitmap> getCBLTP() {
		return CBLTP;
	}

	/**
	 * Keeps the caller's list without copying, so later changes to it are visible here.
	 */
	public void setCBLTP(ArrayList<Bitmap> cBLTP) {
		CBLTP = cBLTP;
	}

	public ArrayList<Bitmap> getCCFTP() {
		return CCFTP;
	}

	public void setCCFTP(ArrayList<Bitmap> cCFTP) {
		CCFTP = cCFTP;
	}

	public ArrayList<Bitmap> getCBGTP() {
		return CBGTP;
	}

	public void setCBGTP(ArrayList<Bitmap> cBGTP) {
		CBGTP = cBGTP;
	}

}
