/*
 * Bean of three String fields with getters and setters and no other logic.
 */
package com.calneno.cn.model;

public class OutpatientCaseInfo
{
	private String DJZSJ;
	private String CZDNR;
	private String CJZYY;

	public String getDJZSJ()
	{
		return DJZSJ;
	}

	/**
	 * The parameter dJZSJ differs in case from the field DJZSJ, so the bare assignment writes the
	 * field.
	 */
	public void setDJZSJ(String dJZSJ)
	{
		DJZSJ = dJZSJ;
	}

	public String getCZDNR()
	{
		return CZDNR;
	}

	public void setCZDNR(String cZDNR)
	{
		CZDNR = cZDNR;
	}

	public String getCJZYY()
	{
		return CJZYY;
	}

	public void setCJZYY(String cJZYY)
	{
		CJZYY = cJZYY;
	}
}
