/*
 * Mutable value holder for one visit or registration record, made of String properties that each
 * have a plain getter and setter. Every field starts as the empty string, so a fresh instance
 * returns "" rather than null from any getter until a setter stores something else. No method
 * validates, trims, parses or converts anything. Times, amounts and state flags are kept exactly
 * as the caller supplies them, and nothing here links one field to another.
 */
package com.calneno.cn.model;

public class TreatmentObject {
	
	/**
	 * 就诊院区
	 */
	private String  treatmentHospital = "";
	
	/**
	 * 就诊序号
	 */
	private String  treatmentID = "";
	
	/**
	 * 就诊院区编号
	 */
	private String  treatmentHospitalID = "";
	
	/**
	 * 就诊时间
	 */
	private String  treatmentTime = "";
	
	
	/**
	 * 就诊窗口
	 */
	private String  treatmentPort = "";
	
	
	/**
	 * 就诊医生
	 */
	private String  treatmentDoctor = "";
	

	/**
	 * 就诊类型
	 */
	private String  treatmentType = "";
	
	/**
	 * 挂号的当前时间
	 */
	private String  nowTime = "";
	
	/**
	 * 挂号结果
	 */
	private String   result = "";
	
	/**
	 * 担挂号
	 */
	private String   DGH = "";
	
	/**
	 * 预留类型，强制特征
	 */
	private String   IYLLX = "";
	
	
	/**
	 * 预留信息： 总费用，已交费，限额
	 */
	private String   IGHMS = "";
	
	/**
	 * 操作站号
	 * */
	private String   CJZH = "";
	
	
	/**
	 * 就诊经度
	 */
	private String   CSJD = "";
	
	/**
	 *科室分组编码
	 */
	private String   KTFWBM = "";
	
	/**
	 *挂号主费用分组
	 */
	private String   treatmentBM = "";
	
	/**
	 * 实时费用
	 */
	private String   money = "";
	
	
	/**
	 *退号状态
	 */
	private String   thState = "";
	
	
	/**
	 *退费状态
	 */
	private String   tfState = "";
	/**
	 * 是否允许退号
	 */
	private String canTH = "";
	
	/**
	 * 限额时间
	 */
	private String limitTime = "";
	
	/**
	 * 就诊状态
	 */
	private String JZType = "";
	
	
	/**
	 * 保存当前选中的就诊客单
	 */
	private String BPD = "";
	
	/**
	 * The accessor keeps the upper-case field name, so a reflection-based bean mapper sees a
	 * property named JZType, not jZType: with two leading capitals the name is not decapitalised.
	 */
	public String getJZType() {
		return JZType;
	}

	/**
	 * Passing null here replaces the "" default, and getJZType then returns null. The same holds
	 * for every setter in the class.
	 */
	public void setJZType(String jZType) {
		JZType = jZType;
	}

	public String getLimitTime() {
		return limitTime;
	}

	/**
	 * Stored as an unparsed String. Any comparison with nowTime or treatmentTime has to be done by
	 * the caller, since nothing here reads them together.
	 */
	public void setLimitTime(String limitTime) {
		this.limitTime = limitTime;
	}

	public String getCanTH() {
		return canTH;
	}

	/**
	 * The permission is kept as text, not a boolean, so callers test it by string comparison, and
	 * an unset record reads as "".
	 */
	public void setCanTH(String canTH) {
		this.canTH = canTH;
	}

	public String getThState() {
		return thState;
	}

	/**
	 * The refund states are independent fields: setting thState does not touch tfState or canTH.
	 */
	public void setThState(String thState) {
		this.thState = thState;
	}

	public String getTfState() {
		return tfState;
	}

	public void setTfState(String tfState) {
		this.tfState = tfState;
	}
	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		// Amount kept as a String. Unlike the float amounts in TreatmentPayInfo and
		// TreatmentUnpayInfo, it needs parsing before any arithmetic.
		this.money = money;
	}
	public String getTreatmentBM() {
		return treatmentBM;
	}

	public void setTreatmentBM(String treatmentBM) {
		this.treatmentBM = treatmentBM;
	}
	public String getKTFWBM() {
		return KTFWBM;
	}

	public void setKTFWBM(String kTFWBM) {
		KTFWBM = kTFWBM;
	}
	
	public String getBPD() {
		return BPD;
	}

	public void setBPD(String bPD) {
		// Holds whatever string the caller supplies. No method in this class reads it.
		BPD = bPD;
	}


	public String getDGH() {
		return DGH;
	}

	public void setDGH(String dGH) {
		DGH = dGH;
	}


	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getTreatmentHospitalID() {
		return treatmentHospitalID;
	}

	public void setTreatmentHospitalID(String treatmentHospitalID) {
		this.treatmentHospitalID = treatmentHospitalID;
	}
	public String getTreatmentHospital() {
		return treatmentHospital;
	}

	public void setTreatmentHospital(String treatmentHospital) {
		this.treatmentHospital = treatmentHospital;
	}

	public String getTreatmentID() {
		return treatmentID;
	}

	public void setTreatmentID(String treatmentID) {
		this.treatmentID = treatmentID;
	}

	public String getTreatmentTime() {
		return treatmentTime;
	}

	public void setTreatmentTime(String treatmentTime) {
		this.treatmentTime = treatmentTime;
	}

	public String getTreatmentPort() {
		return treatmentPort;
	}

	public void setTreatmentPort(String treatmentPort) {
		this.treatmentPort = treatmentPort;
	}

	public String getTreatmentDoctor() {
		return treatmentDoctor;
	}

	public void setTreatmentDoctor(String treatmentDoctor) {
		this.treatmentDoctor = treatmentDoctor;
	}

	public String getTreatmentType() {
		return treatmentType;
	}

	public void setTreatmentType(String treatmentType) {
		this.treatmentType = treatmentType;
	}



	public String getNowTime() {
		return nowTime;
	}

	public void setNowTime(String nowTime) {
		this.nowTime = nowTime;
	}


	public String getIYLLX() {
		return IYLLX;
	}

	public void setIYLLX(String iYLLX) {
		IYLLX = iYLLX;
	}


	public String getIGHMS() {
		return IGHMS;
	}

	public void setIGHMS(String iGHMS) {
		IGHMS = iGHMS;
	}

	public String getCJZH() {
		return CJZH;
	}

	public void setCJZH(String cJZH) {
		CJZH = cJZH;
	}

	public String getCSJD() {
		return CSJD;
	}

	public void setCSJD(String cSJD) {
		CSJD = cSJD;
	}

	
	
}
