/*
 * Mutable bean of fourteen String fields, amounts, times and status codes alike, with paired
 * getters and setters and no parsing or checks. Because amounts and codes are text, any sum or
 * comparison must parse them first, and an unset field reads null.
 */
package com.calneno.cn.model;

public class HospitalizedInfo
{
	private String number;
	private String doctor;
	private String depart;
	private String prepaidMoney;
	private String freeMoney;
	private String goTime;
	private String outTime;
	private String totalMoney;
	private String payedDate;
	private String ZTPay;//是否能在线缴费  0否 1是
	private String ZYState;// 出院状态  0在院 1为出院
	private String hosType;// 医保类型 0 异地医保 1 本市门诊 2本市住院 3自管 4阳光挂号
	/**
	 * The "greater than 2" rule in the note is numeric, so GDState must be parsed to an int before
	 * comparing; a string comparison would put "10" before "3".
	 */
	private String GDState; //感度状态，1为正常 2为正在感度 大于2 为感度错误
	private String GDTime;
	
	public String getZTPay() {
		return ZTPay;
	}

	/**
	 * The parameter zTPay differs in case from the field ZTPay, so the unqualified assignment
	 * writes the field; setZYState, setGDState and setGDTime work the same way.
	 */
	public void setZTPay(String zTPay) {
		ZTPay = zTPay;
	}

	public String getZYState() {
		return ZYState;
	}

	public void setZYState(String zYState) {
		ZYState = zYState;
	}

	public String getNumber()
	{
		return number;
	}

	public void setNumber(String number)
	{
		this.number = number;
	}

	public String getDoctor()
	{
		return doctor;
	}

	public void setDoctor(String doctor)
	{
		this.doctor = doctor;
	}

	public String getDepart()
	{
		return depart;
	}

	public void setDepart(String depart)
	{
		this.depart = depart;
	}

	public String getTotalMoney()
	{
		return totalMoney;
	}

	public void setTotalMoney(String totalMoney)
	{
		this.totalMoney = totalMoney;
	}

	public String getGoTime()
	{
		return goTime;
	}

	public void setGoTime(String goTime)
	{
		this.goTime = goTime;
	}

	public String getOutTime()
	{
		return outTime;
	}

	public void setOutTime(String outTime)
	{
		this.outTime = outTime;
	}

	public String getPrepaidMoney()
	{
		return prepaidMoney;
	}

	public void setPrepaidMoney(String prepaidMoney)
	{
		this.prepaidMoney = prepaidMoney;
	}

	public String getFreeMoney()
	{
		return freeMoney;
	}

	public void setFreeMoney(String freeMoney)
	{
		this.freeMoney = freeMoney;
	}

	public String getPayedDate()
	{
		return payedDate;
	}

	public void setPayedDate(String payedDate)
	{
		this.payedDate = payedDate;
	}

	public String getHosType() {
		return hosType;
	}

	public void setHosType(String hosType) {
		this.hosType = hosType;
	}

	public String getGDState() {
		return GDState;
	}

	public void setGDState(String gDState) {
		GDState = gDState;
	}

	public String getGDTime() {
		return GDTime;
	}

	public void setGDTime(String gDTime) {
		GDTime = gDTime;
	}
	
}
