/*
 * Mutable bean of nine String fields with paired getters and setters. Field declarations are
 * interleaved with the accessors, but no method reads more than one field. Values such as
 * waitNumber and myNumber are text, so ordering or arithmetic on them needs parsing, and unset
 * fields read null.
 */
package com.calneno.cn.model;

public class MyGuidanceInfo
{
	private String CState;
	private String projectName;
	private String projectType;
	public String getProjectType() {
		return projectType;
	}

	public void setProjectType(String projectType) {
		this.projectType = projectType;
	}

	/**
	 * Declared between accessors but behaves like the other fields: it stays null until
	 * setDepatmentBM runs.
	 */
	private String depatmentBM;
	public String getDepatmentBM() {
		return depatmentBM;
	}

	public void setDepatmentBM(String depatmentBM) {
		this.depatmentBM = depatmentBM;
	}

	private String projectDepart;
	private String treatmentState;
	private String departAdress;
	private String waitNumber;
	private String myNumber;

	public String getCState() {
		return CState;
	}

	/**
	 * The parameter cState differs in case from the field CState, so the unqualified assignment
	 * writes the field.
	 */
	public void setCState(String cState) {
		CState = cState;
	}

	public String getProjectName()
	{
		return projectName;
	}

	public void setProjectName(String projectName)
	{
		this.projectName = projectName;
	}

	public String getProjectDepart()
	{
		return projectDepart;
	}

	public void setProjectDepart(String projectDepart)
	{
		this.projectDepart = projectDepart;
	}

	public String getTreatmentState()
	{
		return treatmentState;
	}

	public void setTreatmentState(String treatmentState)
	{
		this.treatmentState = treatmentState;
	}

	public String getDepartAdress()
	{
		return departAdress;
	}

	public void setDepartAdress(String departAdress)
	{
		this.departAdress = departAdress;
	}

	public String getWaitNumber()
	{
		return waitNumber;
	}

	public void setWaitNumber(String waitNumber)
	{
		this.waitNumber = waitNumber;
	}

	public String getMyNumber()
	{
		return myNumber;
	}

	public void setMyNumber(String myNumber)
	{
		this.myNumber = myNumber;
	}
}
