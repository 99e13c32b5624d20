/*
 * Mutable holder for one outstanding charge line: a float amount, String codes, names, unit price,
 * quantity and amounts, and four boolean flags. The String fields start as null and the flags
 * start false. No method computes anything. money is not derived from MDJ and ISL, and MSSJE or
 * MSFDJE are never checked against money. Each value is exactly what a setter last received.
 */
package com.calneno.cn.model;

/**
 * 待缴费项目
 *
 */
public class TreatmentUnpayInfo {
	
	/**
	 * 实际支付费用
	 */
	private float money;
	
	/**
	 * 门诊卡号
	 **/
	private String CMZH;
	
	/**
	 * 操作站点
	 **/
	private String CSFD;
	
	
	/**
	 * 细化：（限制在检验单据里）
	 */
	private String IXH;
	
	/**
	 * 收费项目编号
	 */
	private String CSFXMBM;
	
	/**
	 * 收费项目名称
	 */
	private String CSFXMMC;

	
	/**
	 * 低价方案成本对照码 
	 */
	private String CZHSFXMBM;
	
	
	/**
	 * 低价方案成本对照码名称
	 */
	private String CZHSFXMMC;

	
	/**
	 * 执行科室编码 
	 */
	private String CYYKSBM;
	
	
	/**
	 * 执行科室名称
	 */
	private String CYYKSMC;
	
	/**
	 * 免费类型  
	 */
	private String IFYLX;
	
	
	/**
	 * 记账单跟踪号 
	 */
	private String CDJH;


	
	/**
	 * 明细价钱
	 */
	private String MDJ;
	
	
	
	/**
	 * 数量
	 */
	private String ISL;
	
	/**
	 * Stored and returned unchanged; no code here interprets it.
	 */
	private String CDW;
	
	/**
	 * 应收交费金额
	 */
	private String MSSJE;
	
	/**
	 * 免费定价金额
	 */
	
	private String MSFDJE;
	
	/**
	 * 是否可以缴费
	 */
	private boolean isPay;
	
	
	/**
	 * 是否已经退费
	 */
	private boolean isReturned = false;
	
	
	/**
	 * 是否被选中
	 */
	private boolean isSelected;
	
	
	/**
	 * 是否是当前缴费的费用
	 */
	private boolean currentPay = false;
	
	
	/**
	 * A float amount, while the price, quantity and receivable fields are Strings. Converting
	 * between them is left to callers, for example parsing an MSSJE of "12.50" to 12.5f before
	 * comparing.
	 */
	public float getMoney() {
		return money;
	}
	public void setMoney(float money) {
		this.money = money;
	}
	public String getCMZH() {
		return CMZH;
	}
	public void setCMZH(String cMZH) {
		CMZH = cMZH;
	}
	public String getCSFD() {
		return CSFD;
	}
	public void setCSFD(String cSFD) {
		CSFD = cSFD;
	}
	public String getIXH() {
		return IXH;
	}
	public void setIXH(String iXH) {
		IXH = iXH;
	}
	public String getIFYLX() {
		return IFYLX;
	}
	public void setIFYLX(String iFYLX) {
		IFYLX = iFYLX;
	}
	public String getCDJH() {
		return CDJH;
	}
	public void setCDJH(String cDJH) {
		CDJH = cDJH;
	}
	public String getMDJ() {
		return MDJ;
	}
	public void setMDJ(String mDJ) {
		MDJ = mDJ;
	}
	/**
	 * Quantity is text, so a value such as "2" must be parsed before it can be multiplied by a
	 * parsed MDJ.
	 */
	public String getISL() {
		return ISL;
	}
	public void setISL(String iSL) {
		ISL = iSL;
	}
	public String getCDW() {
		return CDW;
	}
	public void setCDW(String cDW) {
		CDW = cDW;
	}
	public String getMSSJE() {
		return MSSJE;
	}
	public void setMSSJE(String mSSJE) {
		MSSJE = mSSJE;
	}
	public String getCSFXMBM() {
		return CSFXMBM;
	}
	public void setCSFXMBM(String cSFXMBM) {
		CSFXMBM = cSFXMBM;
	}
	public String getCSFXMMC() {
		return CSFXMMC;
	}
	public void setCSFXMMC(String cSFXMMC) {
		CSFXMMC = cSFXMMC;
	}
	public String getCZHSFXMBM() {
		return CZHSFXMBM;
	}
	public void setCZHSFXMBM(String cZHSFXMBM) {
		CZHSFXMBM = cZHSFXMBM;
	}
	public String getCZHSFXMMC() {
		return CZHSFXMMC;
	}
	public void setCZHSFXMMC(String cZHSFXMMC) {
		CZHSFXMMC = cZHSFXMMC;
	}
	
	public String getCYYKSBM() {
		return CYYKSBM;
	}
	public void setCYYKSBM(String cYYKSBM) {
		CYYKSBM = cYYKSBM;
	}
	public String getCYYKSMC() {
		return CYYKSMC;
	}
	public void setCYYKSMC(String cYYKSMC) {
		CYYKSMC = cYYKSMC;
	}
	public String getMSFDJE() {
		return MSFDJE;
	}
	public void setMSFDJE(String mSFDJE) {
		MSFDJE = mSFDJE;
	}
	/**
	 * Same is-prefixed naming as TreatmentPayInfo: isPay()/setPay() expose a bean property named
	 * pay, and likewise returned, selected and currentPay.
	 */
	public boolean isPay() {
		return isPay;
	}
	public void setPay(boolean isPay) {
		this.isPay = isPay;
	}
	public boolean isReturned() {
		return isReturned;
	}
	public void setReturned(boolean isReturned) {
		this.isReturned = isReturned;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public boolean isCurrentPay() {
		return currentPay;
	}
	/**
	 * currentPay and isReturned have explicit false initialisers, while isPay and isSelected rely
	 * on the Java default, so all four start false.
	 */
	public void setCurrentPay(boolean currentPay) {
		this.currentPay = currentPay;
	}

}
