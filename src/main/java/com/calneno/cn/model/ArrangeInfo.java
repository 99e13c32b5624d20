/*
 * Mutable schedule entry that holds two lists and a set of string fields, all preset so that
 * nothing is null on a fresh instance. Setters store values as given with no parsing or
 * validation, and getters return the stored references, so both lists are shared with whoever
 * reads or replaces them. No method relates one field to another; callers keep fields such as
 * start and end times consistent.
 */
package com.calneno.cn.model;

import java.util.ArrayList;
import java.util.HashMap;

public class ArrangeInfo {
    // 排班序列
    private ArrayList<DoctorWorkTimeInfo> mSchedule = new ArrayList<DoctorWorkTimeInfo>();

    // 排班列表
    private ArrayList<HashMap<String, String>> departItem = new ArrayList<HashMap<String, String>>();

    // 排班栏目
    private String week = "";
    /**
     * Like every String field here, this starts as "" rather than null, so a getter returns null
     * only after a setter was passed null.
     */
    private String noon = "";
    private String count = "";

    // 是否有号
    private boolean isClick = false;

    /**
     * Times are kept as raw text; nothing checks that endtime follows starttime or that either one
     * parses as a time.
     */
    private String starttime = "";
    private String endtime = "";

    // 记录 号类型
    private String typeName = "";
    private String typeID = "";
    // 每个号的金额
    private String money = "";
    // 每个号的 IID
    private String indexID = "";
    // 医生ID
    private String doctorID = "";

    /**
     * Four independent text fields; no code keeps the morning and noon ranges ordered or
     * non-overlapping.
     */
    private String morningStartTime = "";
    private String morningEndTime = "";
    private String noonStartTime = "";
    private String noonEndTime = "";
    private String namehospital = "";
    private String morning = "";

    private String departAddress = "";
    private String officename = "";

    /**
     * arrangeNumber stays a String, so any counting or comparison needs the caller to parse it.
     */
    private String arrangeNumber = "";
    private String workingTime = "";
    /**
     * Held exactly as given; this class never reads these fields itself.
     */
    private String BYSFWF = "";
    private String CKSBM = "";
    private String CKSMC = "";
    private String date = "";

    public String getCKSBM() {
        return CKSBM;
    }

    public void setCKSBM(String cKSBM) {
        CKSBM = cKSBM;
    }

    public String getCKSMC() {
        return CKSMC;
    }

    public void setCKSMC(String cKSMC) {
        CKSMC = cKSMC;
    }

    public String getBYSFWF() {
        return BYSFWF;
    }

    public void setBYSFWF(String bYSFWF) {
        BYSFWF = bYSFWF;
    }

    public String getWorkingTime() {
        return workingTime;
    }

    public void setWorkingTime(String workingTime) {
        this.workingTime = workingTime;
    }

    public String getArrangeNumber() {
        return arrangeNumber;
    }

    public void setArrangeNumber(String arrangeNumber) {
        this.arrangeNumber = arrangeNumber;
    }

    public String getOfficename() {
        return officename;
    }

    public void setOfficename(String officename) {
        this.officename = officename;
    }

    public String getDepartAddress() {
        return departAddress;
    }

    public void setDepartAddress(String departAddress) {
        this.departAddress = departAddress;
    }

    public String getMorning() {
        return morning;
    }

    public void setMorning(String morning) {
        this.morning = morning;
    }

    public String getNamehospital() {
        return namehospital;
    }

    /**
     * Stores nameosipital into namehospital, the field that getNamehospital returns.
     */
    public void setNamehospital(String nameosipital) {
        this.namehospital = nameosipital;
    }

    public String getMorningStartTime() {
        return morningStartTime;
    }

    public void setMorningStartTime(String morningStartTime) {
        this.morningStartTime = morningStartTime;
    }

    public String getMorningEndTime() {
        return morningEndTime;
    }

    public void setMorningEndTime(String morningEndTime) {
        this.morningEndTime = morningEndTime;
    }

    public String getNoonStartTime() {
        return noonStartTime;
    }

    public void setNoonStartTime(String noonStartTime) {
        this.noonStartTime = noonStartTime;
    }

    public String getNoonEndTime() {
        return noonEndTime;
    }

    public void setNoonEndTime(String noonEndTime) {
        this.noonEndTime = noonEndTime;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeID() {
        return typeID;
    }

    public void setTypeID(String typeID) {
        this.typeID = typeID;
    }

    public String getMoney() {
        return money;
    }

    /**
     * The amount is stored as text, so formatting and arithmetic are left to the caller; "" means
     * unset.
     */
    public void setMoney(String money) {
        this.money = money;
    }

    public String getIndexID() {
        return indexID;
    }

    public void setIndexID(String indexID) {
        this.indexID = indexID;
    }

    public String getDoctorID() {
        return doctorID;
    }

    public void setDoctorID(String doctorID) {
        this.doctorID = doctorID;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    /**
     * Starts false; the getter carries the field's own name, isClick, while the setter is
     * setClick.
     */
    public boolean isClick() {
        return isClick;
    }

    public void setClick(boolean isClick) {
        this.isClick = isClick;
    }

    public String getNoon() {
        return noon;
    }

    public void setNoon(String noon) {
        this.noon = noon;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns the live list, so adding or removing items through it changes this object's
     * schedule.
     */
    public ArrayList<DoctorWorkTimeInfo> getmSchedule() {
        return mSchedule;
    }

    /**
     * Replaces the list reference without copying; later edits to the passed list show through,
     * and null makes getmSchedule return null.
     */
    public void setmSchedule(ArrayList<DoctorWorkTimeInfo> mSchedule) {
        this.mSchedule = mSchedule;
    }

    /**
     * Also returns the live list of HashMap rows, each a separate String-to-String map.
     */
    public ArrayList<HashMap<String, String>> getDepartItem() {
        return departItem;
    }

    /**
     * Keeps the caller's list as it is; null is accepted and returned by getDepartItem.
     */
    public void setDepartItem(ArrayList<HashMap<String, String>> departItem) {
        this.departItem = departItem;
    }

}
