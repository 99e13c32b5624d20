/*
 * Holds one day of a doctor's schedule as filled in by a parser: the date and weekday, a session
 * code, start and end times for two sessions, a visit type, counts, a fee and two index IDs. Every
 * field is a String, including the counts and the money, so callers must parse them themselves.
 * Because it is Serializable, an instance can travel through Java serialization, for example as an
 * Intent extra.
 */
package com.calneno.cn.model;

import java.io.Serializable;

/**
 * 医生排班：某一天的上午/下午出诊信息（StringUtils.getDateWorkInfo 解析）。
 * morning："1" 上午，"2" 下午，"3" 上下午都有。
 */
public class DoctorWorkInfo implements Serializable {

	private String date;
	private String week;
	private String morning;
	/**
	 * The morning and noon time pairs are independent fields; nothing here ties them to the
	 * morning code, so check that code before reading either pair.
	 */
	private String morningStartTime;
	private String morningEndTime;
	private String noonStartTime;
	private String noonEndTime;
	private String typeName;
	private String typeID;
	/**
	 * maxCount and haveCount are text, so compare them only after parsing them to numbers.
	 */
	private String maxCount;
	private String haveCount;
	private String money;
	/**
	 * indexID and indexNoonID are stored separately; nothing here chooses between them.
	 */
	private String indexID;
	private String indexNoonID;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getMorning() {
		return morning;
	}

	public void setMorning(String morning) {
		this.morning = morning;
	}

	public String getMorningStartTime() {
		return morningStartTime;
	}

	public void setMorningStartTime(String morningStartTime) {
		this.morningStartTime = morningStartTime;
	}

	public String getMorningEndTime() {
		return morningEndTime;
	}

	public void setMorningEndTime(String morningEndTime) {
		this.morningEndTime = morningEndTime;
	}

	public String getNoonStartTime() {
		return noonStartTime;
	}

	public void setNoonStartTime(String noonStartTime) {
		this.noonStartTime = noonStartTime;
	}

	public String getNoonEndTime() {
		return noonEndTime;
	}

	public void setNoonEndTime(String noonEndTime) {
		this.noonEndTime = noonEndTime;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeID() {
		return typeID;
	}

	public void setTypeID(String typeID) {
		this.typeID = typeID;
	}

	public String getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(String maxCount) {
		this.maxCount = maxCount;
	}

	public String getHaveCount() {
		return haveCount;
	}

	public void setHaveCount(String haveCount) {
		this.haveCount = haveCount;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getIndexID() {
		return indexID;
	}

	public void setIndexID(String indexID) {
		this.indexID = indexID;
	}

	public String getIndexNoonID() {
		return indexNoonID;
	}

	public void setIndexNoonID(String indexNoonID) {
		this.indexNoonID = indexNoonID;
	}
}
