/*
 * Stores and reads code/name pairs in the SYMPTOM, SICKNESS and HOSPITAL tables, converting
 * between rows and dom4j "Row" elements that carry CBM and CMC attributes. The object has to be
 * built from an Activity, which becomes the Context that each method uses to open its own
 * DBHelper.
 */
package com.calneno.cn.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class SelfTreatmentDB {
	public final static String SIMPTOM_TABLE_NAME = "SYMPTOM";
	public final static String SICKNESS_TABLE_NAME = "SICKNESS";
	public final static String HOSPITAL_TABLE_NAME = "HOSPITAL";
	private Context context = null;

	/**
	 * Private, so the Context is always set through the Activity constructor.
	 */
	private SelfTreatmentDB() {

	}

	public SelfTreatmentDB(Activity mContext) {
		this.context = mContext;
	}

	/**
	 * Returns true when the table has at least one row; errors give false.
	 */
	public boolean isInited(String tb) {
		DBHelper help = new DBHelper(context);
		try {
			String[] cs = { "ID" };
			SQLiteDatabase db = help.getReadableDatabase();
			Cursor c = db.query(tb, cs, null, null, null, null, "ID desc");
			if (c.moveToFirst()) {
				c.close();
				return true;
			} else {
				c.close();
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			help.close();
		}
		return false;
	}

	public void insert(String tableName, Element ele) {
		// A null element or null table name returns without any database access.
		if (ele == null || tableName == null) {
			return;
		}
		DBHelper help = new DBHelper(context);
		ContentValues values = new ContentValues();
		// A missing attribute gives null from attributeValue, which is stored as SQL NULL.
		values.put("CBM", ele.attributeValue("CBM"));
		values.put("CMC", ele.attributeValue("CMC"));
		help.getReadableDatabase().insert(tableName, "ID", values);
		help.close();
	}
	
	public List<Element> query(String tableName){
		List<Element> eles = new ArrayList<Element>();
		DBHelper help = new DBHelper(context);
		try{
			SQLiteDatabase db = help.getReadableDatabase();
			String[] cs = new String[] { "CBM", "CMC" };
			// "ID desc" lists the newest rows first; each row becomes a new detached "Row"
			// element.
			Cursor query = db.query(tableName,cs,null,null,null,null," ID desc");
			boolean has = query.moveToFirst();
			while(has){
				Element ele = DocumentHelper.createElement("Row");
				ele.addAttribute("CBM", query.getString(0));
				ele.addAttribute("CMC", query.getString(1));
				eles.add(ele);
				has = query.moveToNext();
			}
			query.close();
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			help.close();
		}
		return eles;
	}

	public boolean isExists(String tableName, String value) {
		DBHelper help = new DBHelper(context);
		try {
			String[] cs = { "ID" };
			SQLiteDatabase db = help.getReadableDatabase();
			// Exact match on the name column CMC.
			Cursor c = db.query(tableName, cs, " CMC=? ", new String[] { value },
					null, null, "ID desc");
			if (c.moveToFirst()) {
				c.close();
				return true;
			} else {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			help.close();
		}
		return false;
	}
}
