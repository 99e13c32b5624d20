/*
 * Mutable bean of String fields plus two booleans, with plain getters and setters and no derived
 * values. Code-like fields such as isZB, registerType and state hold text, so callers compare
 * strings, e.g. "1".equals(getIsZB()), rather than numbers. Every String reads null until its
 * setter runs.
 */
package com.calneno.cn.model;

public class HospitalInfo
{
	private String mHospitalBM;
	private String mHospitalHeader;
	private String mHospitalName;
	private String mHospitalLevel;
	private String mHospitalAddress;
	private String mCLXDH;
	private String mHospitalID;
	private String mLogo;
	private String PayURL;
	private String URL;
	private String IPBXS;
	private String isZB;// 是否30天内体检 0 不是 1是
	/**
	 * A primitive boolean, so an unset value reads false rather than null.
	 */
	private boolean BKSZY;//true 为百科上专业
	private String IGHLX;
	/**
	 * Starts false explicitly; isNeedTreatment and setNeedTreatment read and write it.
	 */
	private boolean needTreatment = false;
	private String treatmentCard;
	/**
	 * Stored as free text; the setter accepts any String, including null, with no format check.
	 */
	private String regHour;
	
	private String introduce;
	/**
	 * registerType and state hold their codes as text; a null here means the setter never ran,
	 * which matches none of the codes.
	 */
	private String registerType;// 就诊类型，表示门诊或专家 0 为门诊 1为专
	private String state;//0 有诊疗卡 1 无诊疗卡
	
	public String getRegHour() {
		return regHour;
	}

	public void setRegHour(String regHour) {
		this.regHour = regHour;
	}

	public String getTreatmentCard() {
		return treatmentCard;
	}

	public void setTreatmentCard(String treatmentCard) {
		this.treatmentCard = treatmentCard;
	}


	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getRegisterType() {
		return registerType;
	}

	public void setRegisterType(String registerType) {
		this.registerType = registerType;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPayURL() {
		return PayURL;
	}

	/**
	 * The parameter payURL differs in case from the field PayURL, so the bare assignment writes
	 * the field; setURL, setIPBXS and setBKSZY rely on the same difference.
	 */
	public void setPayURL(String payURL) {
		PayURL = payURL;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

	public String getIPBXS() {
		return IPBXS;
	}

	public void setIPBXS(String iPBXS) {
		IPBXS = iPBXS;
	}

	public String getIsZB() {
		return isZB;
	}

	public void setIsZB(String isZB) {
		this.isZB = isZB;
	}

	public String getHospitalBM() {
		return mHospitalBM;
	}

	public void setHospitalBM(String mHospitalBM) {
		this.mHospitalBM = mHospitalBM;
	}

	public String getHospitalHeader() {
		return mHospitalHeader;
	}

	public void setHospitalHeader(String mHospitalHeader) {
		this.mHospitalHeader = mHospitalHeader;
	}

	public String getHospitalName() {
		return mHospitalName;
	}

	public void setHospitalName(String mHospitalName) {
		this.mHospitalName = mHospitalName;
	}

	public String getHospitalLevel() {
		return mHospitalLevel;
	}

	public void setHospitalLevel(String mHospitalLevel) {
		this.mHospitalLevel = mHospitalLevel;
	}

	public String getHospitalAddress() {
		return mHospitalAddress;
	}

	public void setHospitalAddress(String mHospitalAddress) {
		this.mHospitalAddress = mHospitalAddress;
	}

	public String getCLXDH() {
		return mCLXDH;
	}

	public void setCLXDH(String mCLXDH) {
		this.mCLXDH = mCLXDH;
	}

	public String getmHospitalID() {
		return mHospitalID;
	}

	public void setmHospitalID(String mHospitalID) {
		this.mHospitalID = mHospitalID;
	}

	public boolean isNeedTreatment() {
		return needTreatment;
	}

	public void setNeedTreatment(boolean needTreatment) {
		this.needTreatment = needTreatment;
	}

	public String getmLogo() {
		return mLogo;
	}

	public void setmLogo(String mLogo) {
		this.mLogo = mLogo;
	}

	public void setIGHLX(String IGHLX) {
		this.IGHLX = IGHLX;
	}

	public String getIGHLX() {
		return IGHLX;
	}

	public boolean isBKSZY() {
		return BKSZY;
	}

	public void setBKSZY(boolean bKSZY) {
		BKSZY = bKSZY;
	}
}
