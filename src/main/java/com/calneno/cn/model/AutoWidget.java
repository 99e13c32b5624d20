/*
 * Mutable description of one input control: a name, an int type code, text content and the
 * EditText that shows its value. Fields start as null or 0 until set.
 */
package com.calneno.cn.model;

import android.widget.EditText;

public class AutoWidget {

	// 控件名称/控件ID
	private String name;

	// 控件类型
	private int type;

	// 控件内容
	private String content;

	// 控件初次设置回显的分割符号
	private String showSplit;

	/**
	 * Holds a live EditText view reference, exposed through getShowValue and setShowValue rather
	 * than accessors named after the field.
	 */
	private EditText showValueEditText;

	// 控件 选中 保存项
	private String selContent;

	// 血压 收缩压
	private String CBH;
	// 血压 舒张压
	private String IXH;
	// 血糖 测量时机
	private String CMRZ;

	public String getSelContent() {
		return selContent;
	}

	public void setSelContent(String selContent) {
		this.selContent = selContent;
	}

	/**
	 * Returns the same view object that was set, not a copy of its text.
	 */
	public EditText getShowValue() {
		return showValueEditText;
	}

	public void setShowValue(EditText showValue) {
		this.showValueEditText = showValue;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	/**
	 * type is an int code with no range check, so any value is accepted.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getShowSplit() {
		return showSplit;
	}

	public void setShowSplit(String showSplit) {
		this.showSplit = showSplit;
	}

	public String getCBH() {
		return CBH;
	}

	public void setCBH(String cBH) {
		CBH = cBH;
	}

	public String getIXH() {
		return IXH;
	}

	public void setIXH(String iXH) {
		IXH = iXH;
	}

	public String getCMRZ() {
		return CMRZ;
	}

	public void setCMRZ(String cMRZ) {
		CMRZ = cMRZ;
	}

}
