/*
 * Base result holder with a code and a message; hasError decides failure from the code alone.
 */
package com.calneno.cn.model;

import java.io.Serializable;

/**
 * 接口返回结果的基类：错误码与错误信息。
 * 错误码非空即表示服务器返回了错误（见 RES/ERR@Code），本地网络失败用 "400"。
 */
public class XMLErrorInfo implements Serializable{

	private String code;
	
	private String msg;

	public XMLErrorInfo() {
	}

	public XMLErrorInfo(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * 是否有错误：错误码非空
	 */
	public boolean hasError() {
		// Both null and "" count as no error; "400" or any other non-empty code counts as an
		// error.
		return code != null && code.length() > 0;
	}
}
