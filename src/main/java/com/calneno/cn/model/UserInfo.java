/*
 * Serializable public-field record of login and account details. The fixed serialVersionUID keeps
 * stored instances readable after recompiling, as long as the field layout stays compatible.
 */
package com.calneno.cn.model;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String userId;
	public String username;
	//若login为visitor 则为游客登录 "visitor"
	public String isVisitorLogin = "";
	public String pwd;
	public String sessionKey;
	public String code;
	public String retVal;
	public String msg;
	public boolean isRemember;
	public String userNickName;
	public String userMobile;
	public int isFirstReg;
	
	

}
