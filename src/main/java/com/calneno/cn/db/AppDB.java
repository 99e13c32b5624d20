/*
 * Static helpers for the treatment and record tables. Each one builds its own DBHelper from the
 * given Context, runs one insert, delete, update or query, and closes the helper before it
 * returns, so no connection is shared and callers need no setup or call order. Failures are caught
 * inside each method: inserts return -1, the existence checks return false, the count returns 0,
 * queryRecord returns null and the updates simply return. The two notifyData overloads have empty
 * bodies, so calling them has no effect. isExists is the only instance method; all the others are
 * static.
 */
package com.calneno.cn.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.android.common.logging.Log;
import com.calneno.cn.log.RecordNode;
import com.calneno.cn.util.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

public class AppDB {
	private static final String ID = "id";

	private static final String RESULT = "result";

	private static final String NOW_TIME = "nowTime";
	
	public static final String INSTALLED = "1";
	
	public static final String UNINSTALLED = "0";

	/** 就诊记录表的表名 */
	public static final String TREATMENT_TABLE_NAME = "treatment";

	/** 城市名表的表名 */
	public static final String CITY_LIST_NAME = "city";
	
	public static final String RECORD_TABLE_NAME = "record";

	public static final String UNUPDATE = "0";
	public static final String UPDATE = "1";
	/** 应用标识 */
	public static final String CLASS_ID = "classid";
	/** 应用标题 */
	private static final String APP_TITLE = "apptitle";
	/** 价格 */
	private static final String PRICE = "price";
	/** 价格类型 */
	private static final String PRICE_TYPE = "priceType";
	/** 版本号 */
	private static final String VERSION = "version";
	/** 版本ID */
	private static final String VERSION_ID = "versionId";
	
	private static final String NEW_VERSION_ID = "newversionid";
	
	private static final String PACKAGE_SIG = "packageSig";

	public static final String CONTENT = "content";
	
	public static final String BUTTON_NAME = "buttonName";
	
	public static final String RECORD_TYPE = "recordType";
	public static final String TREATMENT_ID = "treatmentID";
	private static final String TREATMENT_HOSPITAL_ID = "treatmentHospitalID";
	private static final String TREATMENT_HOSPITAL = "treatmentHospital";
	private static final String TREATMENT_TIME = "treatmentTime";
	private static final String TREATMENT_PORT = "treatmentPort";
	private static final String TREATMENT_DOCTOR = "treatmentDoctor";
	private static final String TREATMENT_TYPE = "treatmentType";
	public static final String DGH = "DGH";
	// 把一条记录插入数据库中
	public static long insert(Context context, String table, ContentValues values) {
		// Stays -1 when insert throws; SQLiteDatabase.insert also returns -1 itself when the row
		// is rejected.
		long rowId = -1L;
		DBHelper mOpenHelper = new DBHelper(context);
		try {
			// The nullColumnHack "id" lets an empty ContentValues still insert a row, with only an
			// autoincrement id.
			rowId = mOpenHelper.getReadableDatabase().insert(table, "id",
					values);
		} catch (Exception e) {
			// On failure the helper is closed and notifyData is skipped.
			mOpenHelper.close();
			return rowId;
		}

		try {
			mOpenHelper.getReadableDatabase().close();
		} catch (Exception e) {
		}
		notifyData(context, "insert");
		try {
			mOpenHelper.getReadableDatabase().close();
		} catch (Exception e) {
		}
		mOpenHelper.close();
		return rowId;
	}

	/**
	 * Empty body, so the calls from insert and update do nothing.
	 */
	private static void notifyData(Context context, String type) {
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
			// The table name is concatenated into the SQL and classid does not filter the
			// statement, so delete(ctx, "record", "x") empties the whole record table.
			mOpenHelper.getWritableDatabase().execSQL("DELETE FROM " + table);
			mOpenHelper.getWritableDatabase().close();
		} catch (Exception e) {
			// On failure the method returns without calling notifyData.
			try {
				mOpenHelper.getReadableDatabase().close();
			} catch (Exception e2) {
			}
			mOpenHelper.close();
			return;
		}
		notifyData(context, "delete", classid);
		try {
			mOpenHelper.getReadableDatabase().close();
		} catch (Exception e) {
		}
		mOpenHelper.close();
	}

	// 删除
	private static void notifyData(Context context, String type, String appId) {

	}

	/**
	 * 检测 classid 对应的记录是否存在数据库中
	 * 
	 * @param context
	 * @param classid
	 * @return
	 */
	public static boolean isAppExist(Context context, String classid) {
		DBHelper mOpenHelper = new DBHelper(context);
		String[] columns = new String[] { ID, CLASS_ID };

		Cursor cursor = null;
		try {
			cursor = mOpenHelper.getReadableDatabase().query(
					TREATMENT_TABLE_NAME, columns, CLASS_ID + "=?",
					new String[] { classid }, null, null, null);

			// Any number of matching rows gives true, duplicates included.
			if (cursor.getCount() != 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			// A query error reads the same as "not found"; the finally block still closes the
			// cursor and the helper.
			return false;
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
	}

	// 查询所有记录
	public static List<RecordNode> queryRecord(Context context) {
		PhoneUtil.getImsi(context);
		List<RecordNode> apps = new ArrayList<RecordNode>();
		DBHelper mOpenHelper = new DBHelper(context);
		// The column order fixes the indices read below: 0 is id and 6 is recordLevel, which is
		// stored through setRecordName.
		String[] columns = new String[] { ID, "type", NOW_TIME, "moduleID",
				"functionID", "recordMX", "recordLevel", "elseValue1",
				"elseValue2" };
		Cursor cursor = null;
		try {
			// "id desc" returns the newest rows first.
			cursor = mOpenHelper.getReadableDatabase().query(
					RECORD_TABLE_NAME, columns, null,
					null, null, null, "id desc");
			// On an empty result moveToFirst fails and getCount is 0, so the loop does not run and
			// an empty list is returned.
			cursor.moveToFirst();

			for (int i = 0; i < cursor.getCount(); i++) {
				RecordNode app = new RecordNode();
				app.setID(cursor.getInt(0));
				app.setType(cursor.getString(1));
				app.setNowTime(cursor.getString(2));
				app.setModuleID(cursor.getString(3));
				app.setFunctionID(cursor.getString(4));
				app.setRecordMX(cursor.getString(5));
				app.setRecordName(cursor.getString(6));
				app.setElseValue1(cursor.getString(7));
				app.setElseValue2(cursor.getString(8));
				apps.add(app);
				Log.d("bbb", "acton:" + app.getModuleID() + ",lab:"
						+ app.getFunctionID() + ",content:" + app.getRecordMX());
				cursor.moveToNext();
			}
		} catch (Exception e) {

			// Any exception yields null rather than the partial list, so callers must handle both
			// null and empty.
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

	/**
	 * 更新应用信息表
	 * 
	 * @param context
	 * @param values
	 * @param classid
	 */
	public static void update(Context context, ContentValues values,
			String classid) {
		// update, updateByAppId, updateNoNotify and updateNotify all run the same UPDATE on rows
		// whose classid matches. Only update also calls notifyData. Errors are discarded in each
		// of them.
		DBHelper mOpenHelper = new DBHelper(context);
		try {
			mOpenHelper.getWritableDatabase().update(TREATMENT_TABLE_NAME,
					values, CLASS_ID + "=?", new String[] { classid });
			mOpenHelper.getWritableDatabase().close();

			notifyData(context, "update");
		} catch (Exception e) {

		} finally {
			mOpenHelper.close();
		}
	}

	public static void updateByAppId(Context context, ContentValues values,
			String classid) {
		DBHelper mOpenHelper = new DBHelper(context);
		try {
			mOpenHelper.getWritableDatabase().update(TREATMENT_TABLE_NAME,
					values, CLASS_ID + "=?", new String[] { classid });
			mOpenHelper.getWritableDatabase().close();

		} catch (Exception e) {

		} finally {
			mOpenHelper.close();
		}
	}

	/**
	 * 把新内容放到数据库中但是不通知更新
	 * 
	 * @param context
	 * @param values
	 * @param classid
	 */
	public static void updateNoNotify(Context context, ContentValues values,
			String classid) {
		DBHelper mOpenHelper = new DBHelper(context);

		try {
			mOpenHelper.getWritableDatabase().update(TREATMENT_TABLE_NAME,
					values, CLASS_ID + "=?", new String[] { classid });
			mOpenHelper.getWritableDatabase().close();

		} catch (Exception e) {

		} finally {
			mOpenHelper.close();
		}
	}

	/**
	 * 获取所有需要更新的检测程序的个数
	 * 
	 * @param context
	 * @return
	 */
	public static int selectUpdateAppsCount(Context context) {
		int count = 0;
		DBHelper mOpenHelper = new DBHelper(context);
		String[] columns = new String[] { ID };

		Cursor cursor = null;
		try {
			cursor = mOpenHelper.getReadableDatabase().query(
					TREATMENT_TABLE_NAME, columns, "ispatch=?",
					new String[] { "1" }, null, null, "id desc");
			// The count is taken before the finally block closes the cursor; on an exception the
			// method falls through and returns 0.
			return cursor.getCount();
		} catch (Exception e) {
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
		return count;
	}

	/**
	 * 添加应用
	 * 
	 * @param context
	 * @param values
	 */
	public static long insertUpdateNotify(Context context, ContentValues values) {
		long id = -1L;
		DBHelper mOpenHelper = new DBHelper(context);
		String iImsi = PhoneUtil.getImsi(context);
		// Writes the IMSI under "imsi" into the caller's own ContentValues, so that object keeps
		// the entry after the call.
		values.put("imsi", iImsi);
		
		try {
			// Returns the new row id, or -1 if insert throws or rejects the row.
			id = mOpenHelper.getReadableDatabase().insert(TREATMENT_TABLE_NAME,
					"id", values);

		} catch (Exception e) {

			mOpenHelper.close();
			return id;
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
		return id;
	}

	// 更新应用
	public static void updateNotify(Context context, ContentValues values,
			String classid) {
		DBHelper mOpenHelper = new DBHelper(context);

		try {
			mOpenHelper.getWritableDatabase().update(TREATMENT_TABLE_NAME,
					values, CLASS_ID + "=?", new String[] { classid });
			mOpenHelper.getWritableDatabase().close();

		} catch (Exception e) {

		} finally {
			mOpenHelper.close();
		}
	}
	
	/**
	 * Looks up rows in table tb whose doctorname equals value and returns true if at least one
	 * exists. Unlike the other methods it needs an AppDB instance.
	 */
	public boolean isExists(Context context,String tb,String value){
			DBHelper db = new DBHelper(context);
			try {
				String[] cs = { "ID" };
				SQLiteDatabase _db = db.getReadableDatabase();
				Cursor c = _db.query(tb, cs, " doctorname=? ",
						new String[] { value }, null, null, "ID desc");
				if (c.moveToFirst()) {
					c.close();
					return true;
				} else {
					c.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
			// Reached both when no row matches and after an exception.
			return false;
		}
}
