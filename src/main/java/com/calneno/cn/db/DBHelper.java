/*
 * SQLiteOpenHelper for the database file "com.calneno.cn" at version 10. onCreate builds six
 * tables. onUpgrade drops only treatment, record and city, then runs onCreate again.
 */
package com.calneno.cn.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database file "com.calneno.cn" at schema version 10.
 */
class DBHelper extends SQLiteOpenHelper
{
  private static final String DATABASE_NAME = "com.calneno.cn";
  private static final int DATABASE_VERSION = 10;
  private static final String TREATMENT_TABLE_NAME = "treatment";
  private static final String CITY_LIST_NAME = "city";
  private static final String RECORD_TABLE_NAME = "record";
  private Context context;

  DBHelper(Context context)
  {
    super(context, "com.calneno.cn", null, 10);
    this.context = context;
  }

  @Override
  public void onCreate(SQLiteDatabase db)
  {
    // Every treatment column except id is NOT NULL, so an insert that leaves any of them out is
    // rejected.
    db.execSQL("CREATE TABLE treatment (id integer primary key autoincrement,treatmentID text not null,treatmentHospitalID text not null,treatmentHospital text not null,treatmentTime text not null,treatmentPort text not null,treatmentDoctor text not null,treatmentType text not null,nowTime text not null,result text not null,IYLLX text not null,IGHMS text not null,CJZH text not null,CSJD text not null,DGH text not null);");
    db.execSQL("CREATE TABLE city (id integer primary key autoincrement,cityName text,cityPY text);");
    db.execSQL("CREATE TABLE record (id integer primary key autoincrement,type text,nowTime text,moduleID text,functionID text,recordMX text,recordLevel text,elseValue1 text,elseValue2 text);");
    // IF NOT EXISTS lets onUpgrade rerun onCreate while these three tables still exist. The first
    // three statements lack it, which is why their tables must be dropped first.
    db.execSQL("CREATE TABLE IF NOT EXISTS SYMPTOM (ID INTEGER PRIMARY KEY AUTOINCREMENT,CBM TEXT,CMC TEXT)");
    db.execSQL("CREATE TABLE IF NOT EXISTS SICKNESS (ID INTEGER PRIMARY KEY AUTOINCREMENT,CBM TEXT,CMC TEXT)");
    db.execSQL("CREATE TABLE IF NOT EXISTS HOSPITAL (ID INTEGER PRIMARY KEY AUTOINCREMENT,CBM TEXT,CMC TEXT)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // Any version change discards all treatment, record and city rows, while the SYMPTOM, SICKNESS
    // and HOSPITAL rows are kept.
    db.execSQL("DROP TABLE IF EXISTS treatment");
    db.execSQL("DROP TABLE IF EXISTS record");
    db.execSQL("DROP TABLE IF EXISTS city");
    onCreate(db);
  }
}
