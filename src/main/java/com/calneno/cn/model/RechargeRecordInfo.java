/*
 * Holds one recharge record as three strings; the amount and the time are kept as text and never
 * parsed here.
 */
package com.calneno.cn.model;

/**
 * 就诊卡充值记录：金额 MJE、方式 CZFFS、时间 DCZSJ。
 */
public class RechargeRecordInfo {

	private String money;
	private String way;
	private String time;

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getWay() {
		return way;
	}

	public void setWay(String way) {
		this.way = way;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
