/*
 * Holds one bookable time slot of a doctor as text: a display time, its start and end, a number,
 * the remaining count and an index ID.
 */
package com.calneno.cn.model;

/**
 * 医生某个出诊时段的号源：时间段、剩余号数、序号。
 */
public class DoctorWorkTimeInfo {

	/**
	 * time is stored apart from timeStart and timeEnd and is not derived from them here.
	 */
	private String time;
	private String timeStart;
	private String timeEnd;
	private String num;
	private String overcount;
	private String indexID;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTimeStart() {
		return timeStart;
	}

	public void setTimeStart(String timeStart) {
		this.timeStart = timeStart;
	}

	public String getTimeEnd() {
		return timeEnd;
	}

	public void setTimeEnd(String timeEnd) {
		this.timeEnd = timeEnd;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getOvercount() {
		return overcount;
	}

	public void setOvercount(String overcount) {
		this.overcount = overcount;
	}

	public String getIndexID() {
		return indexID;
	}

	public void setIndexID(String indexID) {
		this.indexID = indexID;
	}
}
