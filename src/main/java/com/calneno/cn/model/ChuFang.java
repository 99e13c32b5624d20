/*
 * Mutable record of one list item, grouped by ChuFangList. Every value except count is text stored
 * as given. headName and ChineseMedicineJiLiang start as "", count starts at 0, and the other
 * strings stay null until set. Nothing here derives total from count, dayCount or a dose, so
 * callers must keep those values consistent.
 */
package com.calneno.cn.model;

public class ChuFang {
    // 类型 西药/中药
    private String nameDes;

    // 头部添加内容
    private String headName = "";
    private String name;
    private String zx;
    private String guigei;
    private String eatMethod;
    private String dayCount;
    private String eatTime;
    private String doctorName;
    private String cbm;

    /**
     * total is declared below its accessors; it holds text as set and starts null.
     */
    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    //看看需要不需要专门有个地方加料，感觉有的地方加料（剂量）放的不合理，要通过总量来算才是正确的
    private String total;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }




    public String getZx() {
        return zx;
    }

    public void setZx(String zx) {
        this.zx = zx;
    }

    public String getGuigei() {
        return guigei;
    }

    public void setGuigei(String guigei) {
        this.guigei = guigei;
    }

    public String getEatMethod() {
        return eatMethod;
    }

    public void setEatMethod(String eatMethod) {
        this.eatMethod = eatMethod;
    }

    public String getDayCount() {
        return dayCount;
    }

    public void setDayCount(String dayCount) {
        this.dayCount = dayCount;
    }

    public String getEatTime() {
        return eatTime;
    }

    public void setEatTime(String eatTime) {
        this.eatTime = eatTime;
    }

    public String getCbm() {
        return cbm;
    }

    public void setCbm(String cbm) {
        this.cbm = cbm;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    /**
     * count is an int starting at 0; setCount accepts any value, negatives included.
     */
    private int count = 0;


    //中药剂量
    private String ChineseMedicineJiLiang = "";


    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }


    /**
     * Returns "" rather than null until a value is set.
     */
    public String getChineseMedicineJiLiang() {
        return ChineseMedicineJiLiang;
    }

    public void setChineseMedicineJiLiang(String chineseMedicineJiLiang) {
        ChineseMedicineJiLiang = chineseMedicineJiLiang;
    }

    /**
     * headName starts as "", so callers can append to it or display it without a null check.
     */
    public String getHeadName() {
        return headName;
    }

    public void setHeadName(String headName) {
        this.headName = headName;
    }

    /**
     * nameDes has no default and returns null until setNameDes runs.
     */
    public String getNameDes() {
        return nameDes;
    }

    public void setNameDes(String nameDes) {
        this.nameDes = nameDes;
    }

}
