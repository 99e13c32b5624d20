/*
 * Bulk insert, delete-all and read-all for the treatment table. Each call opens and closes its own
 * DBHelper, and queryRecord maps each row's columns into a TreatmentObject.
 */
package com.calneno.cn.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.baidu.android.common.logging.Log;
import com.calneno.cn.model.TreatmentObject;
import com.calneno.cn.util.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

public class TreatmentDB {
	/** 数据库相关表目表名 */
	public static final String TREATMENT_TABLE_NAME = "treatment";

	// 把多条记录插入数据库中
	public static long insert(Context context, String table, ArrayList<ContentValues> contentList) {
		// Only the last insert's id is kept: three values inserted as rows 7, 8 and 9 return 9,
		// while an empty list returns the initial -1.
		long rowId = -1L;
		int i = 0;
		DBHelper mOpenHelper = new DBHelper(context);
		try {
			// The inserts run one by one with no transaction, so rows written before an exception
			// stay in the table even though -1 is returned.
			for (; i < contentList.size(); i++) {
				rowId = mOpenHelper.getReadableDatabase().insert(table, "id", contentList.get(i));
			}
			
		} catch (Exception e) {
			rowId = -1L;
			mOpenHelper.close();
			return rowId;
		}

		try {
			mOpenHelper.getReadableDatabase().close();
		} catch (Exception e) {
		}
		try {
			mOpenHelper.getReadableDatabase().close();
		} catch (Exception e) {
		}
		mOpenHelper.close();
		return rowId;
	}

	/**
	 * 删除表中的全部数据
	 * 
	 * @param context
	 * @param table
	 * @param classid
	 */
	public static void delete(Context context, String table, String classid) {
		DBHelper mOpenHelper = new DBHelper(context);
		try {
			// Every row of the named table is removed. The name is concatenated into the SQL, so
			// it has to be a plain table name.
			mOpenHelper.getWritableDatabase().execSQL("DELETE FROM " + table);
			mOpenHelper.getWritableDatabase().close();
		} catch (Exception e) {
			try {
				mOpenHelper.getReadableDatabase().close();
			} catch (Exception e2) {
			}
			mOpenHelper.close();
			return;
		}
		try {
			mOpenHelper.getReadableDatabase().close();
		} catch (Exception e) {
		}
		mOpenHelper.close();
	}

	// 查询所有就诊记录
	public static List<TreatmentObject> queryRecord(Context context) {
		PhoneUtil.getImsi(context);
		List<TreatmentObject> apps = new ArrayList<TreatmentObject>();
		DBHelper mOpenHelper = new DBHelper(context);
		// The index of each column here is the index read below. Column 0 (id) is selected but not
		// copied into the object.
		String[] columns = new String[] { "id", "treatmentID",
				"treatmentHospitalID", "treatmentHospital",
				"treatmentTime", "treatmentPort",
				"treatmentDoctor", "treatmentType", "nowTime",
				"result", "IYLLX", "IGHMS", "CJZH", "CSJD", "DGH"};
		Cursor cursor = null;
		try {
			cursor = mOpenHelper.getReadableDatabase().query(
					TREATMENT_TABLE_NAME, columns, null, null, null, null,
					"id asc");
			cursor.moveToFirst();

			for (int i = 0; i < cursor.getCount(); i++) {
				TreatmentObject app = new TreatmentObject();
				app.setTreatmentID(cursor.getString(1));
				app.setTreatmentHospitalID(cursor.getString(2));
				app.setTreatmentHospital(cursor.getString(3));
				app.setTreatmentTime(cursor.getString(4));
				app.setTreatmentPort(cursor.getString(5));
				app.setTreatmentDoctor(cursor.getString(6));
				app.setTreatmentType(cursor.getString(7));
				app.setNowTime(cursor.getString(8));
				app.setResult(cursor.getString(9));
				app.setIYLLX(cursor.getString(10));
				app.setIGHMS(cursor.getString(11));
				app.setCJZH(cursor.getString(12));
				app.setCSJD(cursor.getString(13));
				app.setDGH(cursor.getString(14));
				apps.add(app);
				cursor.moveToNext();
				Log.d("fff", "id=" + app.getTreatmentID() + ",hospital="
						+ app.getTreatmentHospital());
			}
		} catch (Exception e) {

			// An exception returns null rather than a partial list, while an empty table gives an
			// empty list.
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			try {
				mOpenHelper.getReadableDatabase().close();
			} catch (Exception e) {
			}
			mOpenHelper.close();
		}
		return apps;
	}
}
