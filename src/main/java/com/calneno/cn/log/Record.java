package com.calneno.cn.log;

import android.content.Context;

import com.calneno.cn.util.DateUtils;
import com.calneno.cn.webservice.WSTask.TaskListener;

public class Record {
	/**
	 * 記錄客户端訪問
	 * 
	 * @param cxt Context
	 * @param moduleID 模塊ID
	 * @param functionID 功能ID
	 */
	public static void trackAccessEvent(Context cxt, String moduleID,
			String functionID, String Age, String Sex, String IDZLX) {
		// Access events are only stored locally (SAVE, type "2"). Nothing is uploaded until
		// sendLog runs.
		RecordNode item = new RecordNode();
		item.setNowTime(DateUtils.getDateTime());
		item.setModuleID(moduleID);
		item.setFunctionID(functionID);
		item.setRecordMX("");
		// Fields are reused. Sex goes to recordName, IDZLX to elseValue1 and Age to elseValue2,
		// which RecordADO.Send uploads as CTSZ2, IDZLX and CTSZ1.
		item.setRecordName(Sex);
		item.setElseValue1(IDZLX);
		item.setElseValue2(Age);
		item.setType("2");

		WSTask task = new WSTask(cxt, WSTask.SAVE, item, null);
		task.execute();
	}

	/**
	 * 記錄錯誤日誌 ,並發送
	 * 
	 * @param cxt Context
	 * @param errType error類別 system:1 其他:2
	 * @param moduleID 模塊ID
	 * @param functionID 功能ID
	 * @param error err
	 * @param keyword 關鍵字
	 * @param Listener
	 */
	public static void trackErrorEvent(Context cxt, String errType,
			String moduleID, String functionID, Throwable error,
			String keyword, TaskListener Listener) {
		// error must be non-null. A null message is appended as the text "null", and stack frames
		// are joined with no separator.
		StringBuffer buff = new StringBuffer();
		buff.append(error.getMessage());
		StackTraceElement[] el = error.getStackTrace();
		for (int i = 0; i < el.length; i++) {
			buff.append(el[i].toString());
		}
		String errorMessageString = buff.toString();

		RecordNode item = new RecordNode();
		item.setNowTime(DateUtils.getDateTime());
		// errType must be non-null. Any value other than "1" keeps the caller's module and
		// function IDs.
		if (errType.equals("1")) {
			item.setModuleID("system");
			item.setFunctionID("system");
		} else {
			item.setModuleID(moduleID);
			item.setFunctionID(functionID);
		}
		item.setRecordMX(errorMessageString);
		item.setRecordName(error.getClass().getName());
		// Sent as the ILX attribute of the uploaded error element.
		item.setElseValue1("1");
		item.setElseValue2(keyword);
		item.setType("1");
		// SEND_DEST stores this record and uploads it at once. Listener may be null.
		WSTask task = new WSTask(cxt, WSTask.SEND_DEST, item,Listener);
		task.execute();
	}

	/**
	 * 記錄錯誤日誌 ,並發送
	 * 
	 * @param cxt Context
	 * @param errType error類別 system:1 其他:2
	 * @param moduleID 模塊ID
	 * @param functionID 功能ID
	 * @param error err
	 * @param keyword 關鍵字
	 */
	public static void trackErrorEvent(Context cxt, String errType,
			String moduleID, String functionID, Throwable error, String keyword) {
		trackErrorEvent(cxt, errType, moduleID, functionID, error, keyword, null);
	}

	/**
	 * 發送記錄的錯誤日誌
	 * 
	 * @param cxt Context
	 */
	public static void sendLog(Context cxt) {
		WSTask task = new WSTask(cxt, WSTask.SEND, null, null);
		task.execute();
	}

}
