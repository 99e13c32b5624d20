/*
 * Mutable holder for one paid charge item, combining descriptive String fields, a float amount and
 * four boolean flags. Unlike TreatmentObject, the String fields start as null. The flags all start
 * false, either through the Java default or an explicit initialiser. The accessors only store and
 * return values.
 */
package com.calneno.cn.model;

/**
 * 已缴费项目
 *
 */
public class TreatmentPayInfo {
	
	/**
	 * 收费项目号
	 */
	private String ID;
	
	/**
	 * 收费项目标识
	 */
	private String CXMBM;
	
	/**
	 * 收费项目名称
	 */
	private String CXMMC;
	
	
	/**
	 * 金额
	 */
	private float money;
	
	
	/**
	 * 记账单据号
	 */
	private String CDJH;
	
	
	/**
	 * 记录类型
	 */
	private String IFYLX;
	
	
	/**
	 * 执行医生
	 */
	private String CYSMC;
	
	/**
	 * 执行医生代码
	 */
	private String MSSJE;
	
	
	/**
	 * 执行科室编码
	 */
	private String CYYKSBM;
	
	/**
	 * 执行科室名称
	 */
	private String CYYKSMC;
	
	
	/**
	 * 计费时间
	 */
	private String DKDSJ;
	
	
	/**
	 * 是否被选中
	 */
	private boolean isSelected;
	
	/**
	 * 是否可以缴费
	 */
	private boolean isPay;
	
	/**
	 * 是否是当前缴费的费用
	 */
	private boolean currentPay = false;
	
	/**
	 * 是否从缴费单里面退费
	 */
	private boolean isReturned = false;
	
	
	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getCXMBM() {
		return CXMBM;
	}

	public void setCXMBM(String cXMBM) {
		CXMBM = cXMBM;
	}

	
	/**
	 * The amount is a float, whereas MSSJE is a String, so callers moving a value between them
	 * must parse or format it explicitly.
	 */
	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	public String getCDJH() {
		return CDJH;
	}

	public void setCDJH(String cDJH) {
		CDJH = cDJH;
	}

	public String getIFYLX() {
		return IFYLX;
	}

	public void setIFYLX(String iFYLX) {
		IFYLX = iFYLX;
	}
	
	
	

	public String getCYSMC() {
		return CYSMC;
	}

	public void setCYSMC(String cYSMC) {
		CYSMC = cYSMC;
	}

	public String getMSSJE() {
		return MSSJE;
	}

	public void setMSSJE(String mSSJE) {
		MSSJE = mSSJE;
	}

	public String getCYYKSBM() {
		return CYYKSBM;
	}

	public void setCYYKSBM(String cZXKSBM) {
		CYYKSBM = cZXKSBM;
	}

	public String getCYYKSMC() {
		return CYYKSMC;
	}

	public void setCYYKSMC(String cZXKSMC) {
		CYYKSMC = cZXKSMC;
	}

	
	

	public String getCXMMC() {
		return CXMMC;
	}

	public void setCXMMC(String cXMMC) {
		CXMMC = cXMMC;
	}

	public String getDKDSJ() {
		return DKDSJ;
	}

	public void setDKDSJ(String dKDSJ) {
		DKDSJ = dKDSJ;
	}

	/**
	 * Because the field itself is named isSelected, the accessor pair is
	 * isSelected()/setSelected(), which exposes a bean property named selected. isPay(),
	 * isCurrentPay() and isReturned() follow the same pattern, giving the properties pay,
	 * currentPay and returned.
	 */
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}


	public boolean isPay() {
		return isPay;
	}

	public void setPay(boolean isPay) {
		this.isPay = isPay;
	}


	public boolean isCurrentPay() {
		return currentPay;
	}

	public void setCurrentPay(boolean currentPay) {
		this.currentPay = currentPay;
	}

	/**
	 * Starts false and changes only through setReturned. Nothing here ties it to isPay or
	 * currentPay.
	 */
	public boolean isReturned() {
		return isReturned;
	}

	public void setReturned(boolean isReturned) {
		this.isReturned = isReturned;
	}

	
}
