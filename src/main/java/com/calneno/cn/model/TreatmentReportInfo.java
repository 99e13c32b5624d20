/*
 * Mutable holder for one report entry: an event-level result and recommendation, plus one
 * sub-item's type, identifier, name, result and default value, all as Strings. Every field starts
 * as null, and the accessors store and return values unchanged. One instance carries exactly one
 * sub-item, and nothing here groups instances by eventID.
 */
package com.calneno.cn.model;

public class TreatmentReportInfo {
	
	/**
	 * 总事件序号
	 */
	private String eventID;
	
	/**
	 * 检查结果
	 */
	private String result;
	
	/**
	 * 体检建议
	 */
	private String recomm;
	
	
	/**
	 * 子事件项目
	 */
	private String projectIType;
	
	/**
	 * 子事件项目标识
	 */
	private String projectID;
	
	
	/**
	 * 子事件项目名称
	 */
	private String projectName;
	
	/**
	 * 子事件项目结果
	 */
	private String projectResult;
	
	/**
	 * 子事件项目默认值
	 */
	private String projectDefaultValue;

	public String getEventID() {
		return eventID;
	}

	public void setEventID(String eventID) {
		this.eventID = eventID;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getRecomm() {
		return recomm;
	}

	public void setRecomm(String recomm) {
		this.recomm = recomm;
	}

	public String getProjectIType() {
		return projectIType;
	}

	public void setProjectIType(String projectIType) {
		this.projectIType = projectIType;
	}

	public String getProjectID() {
		return projectID;
	}

	public void setProjectID(String projectID) {
		this.projectID = projectID;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getProjectResult() {
		return projectResult;
	}

	public void setProjectResult(String projectResult) {
		this.projectResult = projectResult;
	}

	/**
	 * There is no fallback: getProjectResult does not substitute this default when the result is
	 * null, so callers choose between the two.
	 */
	public String getProjectDefaultValue() {
		return projectDefaultValue;
	}

	public void setProjectDefaultValue(String projectDefaultValue) {
		this.projectDefaultValue = projectDefaultValue;
	}


}
