/*
 * Mutable bean of Strings, one int and two booleans, filled through setters and read back through
 * getters with no validation, conversion or cross-field logic. Only mSchedule, type, needCard and
 * isClick start with explicit values; every other String reads null and mDoctorLevel reads 0 until
 * set. The schedule list is handed out and taken in by reference, so adding to the list returned
 * by getSchedule changes this object's own schedule.
 */
package com.calneno.cn.model;

import java.util.ArrayList;

public class DoctorInfo
{
	private String mDoctorID;
	private String mDoctorGRID;// 医生个人中心id

	private String mDoctorName;
	private String mDoctorHeader;
	private String mDoctorPost;
	private int mDoctorLevel;
	private String mDoctorCompany;
	private String mHospitalID;
	private String mDepartmentID;
	private String mDepartments;
	private String sex;
	private String skill;
	private String mScore;
	private String avatar;								
	/**
	 * Defaults to the string "2", so a bean never passed to setType reports "2" rather than null.
	 */
	private String type = "2";

	/**
	 * Both flags start false; setClick writes the isClick field that isClick() reads.
	 */
	private boolean needCard = false;
	private boolean isClick = false;
	private String nowTime;

	public String getSex()
	{
		return sex;
	}

	public void setSex(String sex)
	{
		this.sex = sex;
	}

	public String getSkill()
	{
		return skill;
	}

	public void setSkill(String skill)
	{
		this.skill = skill;
	}

	/**
	 * Starts as an empty list, so getSchedule on a fresh bean returns an empty list rather than
	 * null.
	 */
	private ArrayList<DoctorWorkInfo> mSchedule = new ArrayList<DoctorWorkInfo>();

	public ArrayList<DoctorWorkInfo> getSchedule()
	{
		return mSchedule;
	}

	/**
	 * Replaces the list itself instead of copying into it; passing null makes later getSchedule
	 * calls return null.
	 */
	public void setSchedule(ArrayList<DoctorWorkInfo> mSchedule)
	{
		this.mSchedule = mSchedule;
	}

	public String getmDoctorID()
	{
		return mDoctorID;
	}

	public void setmDoctorID(String mDoctorID)
	{
		this.mDoctorID = mDoctorID;
	}

	/**
	 * Reads mDepartments, which is separate from mDepartmentID; each has its own setter and
	 * neither updates the other.
	 */
	public String getDepartments()
	{
		return mDepartments;
	}

	public String getmDoctorGRID()
	{
		return mDoctorGRID;
	}

	public void setmDoctorGRID(String mDoctorGRID)
	{
		this.mDoctorGRID = mDoctorGRID;
	}

	public void setDepartments(String mDepartments)
	{
		this.mDepartments = mDepartments;
	}

	public String getmHospitalID()
	{
		return mHospitalID;
	}

	public String getmDepartmentID()
	{
		return mDepartmentID;
	}

	public void setmDepartmentID(String mDepartmentID)
	{
		this.mDepartmentID = mDepartmentID;
	}

	public void setmHospitalID(String mHospitalID)
	{
		this.mHospitalID = mHospitalID;
	}

	public boolean isClick()
	{
		return isClick;
	}

	public void setClick(boolean isClick)
	{
		this.isClick = isClick;
	}

	public String getDoctorName()
	{
		return mDoctorName;
	}

	public void setDoctorName(String mDoctorName)
	{
		this.mDoctorName = mDoctorName;
	}

	public String getDoctorHeader()
	{
		return mDoctorHeader;
	}

	public void setDoctorHeader(String mDoctorHeader)
	{
		this.mDoctorHeader = mDoctorHeader;
	}

	public String getDoctorPost()
	{
		return mDoctorPost;
	}

	public void setDoctorPost(String mDoctorPost)
	{
		this.mDoctorPost = mDoctorPost;
	}

	/**
	 * A primitive int, so an unset level reads 0 and cannot be told apart from an explicit 0.
	 */
	public int getDoctorLevel()
	{
		return mDoctorLevel;
	}

	public void setDoctorLevel(int mDoctorLevel)
	{
		this.mDoctorLevel = mDoctorLevel;
	}

	public String getDoctorCompany()
	{
		return mDoctorCompany;
	}

	public void setDoctorCompany(String mDoctorCompany)
	{
		this.mDoctorCompany = mDoctorCompany;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getNowTime()
	{
		return nowTime;
	}

	public void setNowTime(String nowTime)
	{
		this.nowTime = nowTime;
	}

	public String getmScore()
	{
		return mScore;
	}

	public void setmScore(String mScore)
	{
		this.mScore = mScore;
	}

	public boolean isNeedCard()
	{
		return needCard;
	}

	public void setNeedCard(boolean needCard)
	{
		this.needCard = needCard;
	}

	public String getAvatar()
	{
		return avatar;
	}

	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
	}
}
