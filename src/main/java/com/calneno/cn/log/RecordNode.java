/*
 * Mutable holder for one log entry: Record fills it, RecordADO.add stores it, and RecordADO.Send
 * turns it into XML attributes.
 */
package com.calneno.cn.log;

public class RecordNode {
    /**
     * Record sets "1" for errors and "2" for accesses; RecordADO.Send treats any value other than
     * "1" as an access.
     */
    private String type;
    /**
     * Filled from DateUtils.getDateTime() when Record builds the entry.
     */
    private String nowTime;
    private String moduleID;
    private String functionID;
    private String recordMX;
    private String recordName;
    private String elseValue1;
    private String elseValue2;
    /**
     * Stays 0 unless setID is called; RecordADO.add never writes it.
     */
    private int ID;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNowTime() {
        return nowTime;
    }

    public void setNowTime(String nowTime) {
        this.nowTime = nowTime;
    }

    public String getModuleID() {
        return moduleID;
    }

    public void setModuleID(String moduleID) {
        this.moduleID = moduleID;
    }

    public String getFunctionID() {
        return functionID;
    }

    public void setFunctionID(String functionID) {
        this.functionID = functionID;
    }

    public String getRecordMX() {
        return recordMX;
    }

    public void setRecordMX(String recordMX) {
        this.recordMX = recordMX;
    }

    public String getRecordName() {
        return recordName;
    }

    /**
     * Stored under the recordLevel column by RecordADO.add; for errors it holds the exception
     * class name.
     */
    public void setRecordName(String recordLevel) {
        this.recordName = recordLevel;
    }

    public String getElseValue1() {
        return elseValue1;
    }

    public void setElseValue1(String elseValue) {
        this.elseValue1 = elseValue;
    }

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        ID = iD;
    }

    public String getElseValue2() {
        return elseValue2;
    }

    public void setElseValue2(String elseValue2) {
        this.elseValue2 = elseValue2;
    }
}
