/*
 * Public-field record describing an app update check. It has no methods, so canUpdate starts false
 * and every String starts null until assigned.
 */
package com.calneno.cn.model;

public class UpdateAppInfo {
	
	/**
	 * app应用的id
	 */
	public String appId;
	
	/**
	 * app应用的名字
	 */
	public String appName;
	
	/**
	 * app应用的apk名字
	 */
	public String apName;
	
	/**
	 * app是否可以更新
	 */
	public boolean canUpdate;
	
	/**
	 * app版本的名称(版本号)
	 */
	public String versionName;
	
	/**
	 * 是否是强制更新，1为强制更新,其他为不是强制更新
	 */
	public String level;
	
	/**
	 * app包名
	 */
	public String packageName;
	
	/**
	 * app包的签名
	 */
	public String packageSig;
	
	/**
	 * app最新的版本号
	 */
	public String packageNewVersion;

}
