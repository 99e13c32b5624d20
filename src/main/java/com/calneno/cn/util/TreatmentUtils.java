/*
 * Fetches the logged-in user's treatment records from the hospital web service and mirrors them
 * into the "treatment" table and the shared YiXinApp.treatmentList. TreatmentLast sends the
 * request; LastRecord rebuilds both stores, makes the first record YiXinApp.treatmentObject and
 * broadcasts "refreshpayview". After success or a coded error the list holds at least one entry, a
 * blank TreatmentObject when nothing came back.
 */
package com.calneno.cn.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calneno.cn.YiXinApp;
import com.calneno.cn.db.TreatmentDB;
import com.calneno.cn.model.TreatmentObject;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.webservice.WSTask;

import java.util.ArrayList;
import java.util.HashMap;

public class TreatmentUtils {
	public static void TreatmentLast(Activity cxt,boolean isLoadingBar) {
		WSTask.TaskListener task = new LastRecord(cxt);
		HashMap<String, String> param_department = new HashMap<String, String>();
		// Does nothing without a hospital URL, or unless logged in with an ID card stored; the ID
		// card goes out as CZJBH with IZJLX "1".
		if(StringUtils.isNull(Settings.getHospitalURL(cxt))) return;
		if (Settings.isLogined(cxt) && !StringUtils.isNull(Settings.getIDCard(cxt))) {
			param_department.put("IZJLX", "1");
			param_department.put("CZJBH", Settings.getIDCard(cxt));
			new WSTask(cxt, task, "KK10026|GetRegInfo", param_department, 1,Settings.getHospitalURL(cxt), isLoadingBar).execute();
		}
	}
	
	
	static class LastRecord implements WSTask.TaskListener{
		Context cxt;
		LastRecord(Context cxt) {
			this.cxt = cxt;
		}
		
		@Override
		public void onSuccess(String action, Object result) {
			XMLObjectList xmlObject = (XMLObjectList)result;
			String nowTime = xmlObject.getNowTime();
			String limitTime = xmlObject.getLimitTime();
			ArrayList<ContentValues> dbList = new ArrayList<ContentValues>();
			// Existing rows and list entries are dropped first, so each result fully replaces
			// them.
			TreatmentDB.delete(cxt, "treatment", "");
			YiXinApp.treatmentList.clear();
			if (xmlObject!=null&&xmlObject.getContent().size()>0) {
				for(int i=0;i<xmlObject.getContent().size();i++){
					HashMap<String, String> item = (HashMap<String, String>) xmlObject.getContent().get(i);
					ContentValues dbItem = new ContentValues();
					TreatmentObject treatmentItem = new TreatmentObject();
					treatmentItem.setLimitTime(limitTime);
					treatmentItem.setThState(item.get("BTH"));
					treatmentItem.setTfState(item.get("BTF"));
					treatmentItem.setCanTH(item.get("ITH"));
					treatmentItem.setJZType(item.get("BJZ"));
					treatmentItem.setMoney(item.get("MJE"));
					treatmentItem.setTreatmentHospital(item.get("CJGMC"));
					treatmentItem.setTreatmentID(item.get("CMZH"));
					treatmentItem.setTreatmentDoctor(item.get("CYSMC"));
					treatmentItem.setTreatmentPort(item.get("CKSMC"));
					treatmentItem.setTreatmentTime(item.get("DJZ"));
					treatmentItem.setTreatmentType(item.get("Type"));
					treatmentItem.setTreatmentHospitalID(item.get("CJGID"));
					treatmentItem.setNowTime(nowTime);
					treatmentItem.setIYLLX(item.get("ILYLX"));
					treatmentItem.setResult(item.get("CJTSJMC"));
					treatmentItem.setDGH(item.get("DGH"));
					treatmentItem.setIGHMS(item.get("IGHMS"));
					treatmentItem.setCJZH(item.get("IDLXH"));
					treatmentItem.setCSJD(item.get("CSJD"));
					treatmentItem.setBPD(item.get("BPD"));
					treatmentItem.setKTFWBM(item.get("CKTFWBM"));
					treatmentItem.setTreatmentBM(item.get("CKSBM"));
					// The table row keeps a subset; BTH, BTF, ITH, BJZ, MJE, BPD, CKTFWBM and
					// CKSBM live only in the in-memory objects.
					dbItem.put("treatmentID", item.get("CMZH"));
					dbItem.put("treatmentHospitalID", item.get("CJGID"));
					dbItem.put("treatmentHospital", item.get("CJGMC"));
					dbItem.put("treatmentTime", item.get("DJZ"));
					dbItem.put("treatmentPort", item.get("CKSMC"));
					dbItem.put("treatmentDoctor", item.get("CYSMC"));
					dbItem.put("treatmentType", item.get("Type"));
					dbItem.put("nowTime", item.get("timeNow"));
					dbItem.put("result", item.get("CJTSJMC"));
					dbItem.put("IYLLX", item.get("ILYLX"));
					dbItem.put("IGHMS", item.get("IGHMS"));
					dbItem.put("CJZH", item.get("IDLXH"));
					dbItem.put("CSJD", item.get("CSJD"));
					dbItem.put("DGH", item.get("DGH"));
					dbList.add(dbItem);
					YiXinApp.treatmentList.add(treatmentItem);
				}
				// All rows are inserted in one call after the loop.
				TreatmentDB.insert(cxt, "treatment", dbList);
				if (YiXinApp.treatmentList.size()>=1) {
					YiXinApp.treatmentObject = YiXinApp.treatmentList.get(0);
				}
			}else {
				// An empty result leaves one blank object and keeps the previous
				// YiXinApp.treatmentObject.
				TreatmentObject treatmentItem = new TreatmentObject();
				YiXinApp.treatmentList.add(treatmentItem);
			}
			// "success" is sent whether or not records arrived.
			Intent intent = new Intent("refreshpayview");
			intent.putExtra("result", "success");
			cxt.sendBroadcast(intent);
		}
		@Override
		public void onError(String action, String errcode, Exception ex) {
			Intent intent = new Intent("refreshpayview");
			// A non-empty error code is handled like an empty result, with one blank entry and
			// "success"; without a code the list stays as it was and "fails" is sent.
			if (!TextUtils.isEmpty(errcode)) {
				YiXinApp.treatmentList.clear();
				TreatmentObject treatmentItem = new TreatmentObject();
				YiXinApp.treatmentList.add(treatmentItem);
				intent.putExtra("result", "success");
			}
			else {
				intent.putExtra("result", "fails");
			}
			cxt.sendBroadcast(intent);
		}
	}
}
