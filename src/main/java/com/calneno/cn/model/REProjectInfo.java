package com.calneno.cn.model;

public class REProjectInfo
{
	public String projectName;// 项目名称
	/**
	 * The code is text, so compare it as a string. It stays null when unset.
	 */
	public String projectType;// 0 放射科影像 1病理 2其他方式 3心电图
	public String projectState;// 检查状态
	public String projectTime;// 项目进度时间
}
