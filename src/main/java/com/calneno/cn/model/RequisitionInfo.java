/*
 * Public-field holder with no constructor or methods; projectInfos starts null, so callers must
 * assign a list before adding REProjectInfo entries.
 */
package com.calneno.cn.model;

import java.util.ArrayList;

public class RequisitionInfo
{
	public String REName;
	public String REType;//类型
	public String REtime;
	public String doctorName;
	public String REPatient;
	public String RENumber;
	public ArrayList<REProjectInfo> projectInfos;
	public String reportNum;//复查报告
	public String reportState;//检查状态
}
