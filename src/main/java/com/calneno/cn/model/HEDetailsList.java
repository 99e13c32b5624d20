/*
 * Holds one checkup result row as plain values; nothing here computes anything.
 */
package com.calneno.cn.model;

/**
 * 体检明细一项：名称、结果、参考值、单位，是否异常。
 */
public class HEDetailsList {

	private String name;
	private String result;
	private String refrences;
	private String unit;
	/**
	 * Set by the caller; it is not derived here from result and refrences.
	 */
	private boolean exception;
	/**
	 * needRefrences and needUnit default to false until a caller sets them.
	 */
	private boolean needRefrences;
	private boolean needUnit;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getRefrences() {
		return refrences;
	}

	public void setRefrences(String refrences) {
		this.refrences = refrences;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public boolean isException() {
		return exception;
	}

	public void setException(boolean exception) {
		this.exception = exception;
	}

	public void setNeedRefrences(boolean needRefrences) {
		this.needRefrences = needRefrences;
	}

	public void setNeedUnit(boolean needUnit) {
		this.needUnit = needUnit;
	}
}
