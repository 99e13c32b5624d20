/*
 * Static accessors that store hospital-related values in the private SharedPreferences file named
 * by SETTINGS, with one preference key for each getter and setter pair. Every setter commits
 * synchronously before it returns. Every getter returns an empty string or false when its key was
 * never written. KEY is the exception: it lives only in a static field, so it is lost when the
 * process ends and is shared by all callers.
 */
package com.calneno.cn.busy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class HospitalInfoS {
	
	
	/**
	 * Name of the preferences file used by every accessor below. Renaming it leaves all previously
	 * stored values unreachable.
	 */
	public static final String SETTINGS = "hospital";
	
	
	public static String getKey() {
		return HospitalInfoS.KEY;
	}
	public static void setKey(String key) {
		HospitalInfoS.KEY = key;
	}
	/**
	 * Starts as an empty string when the class loads and is never written to preferences.
	 */
	private static String KEY ="";
	
	
	/**
	 * commit writes to disk on the calling thread and returns a success flag, which is ignored
	 * here.
	 */
	public static  void setmHospitalID(Activity context,String mHospitalID) {
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("hospitalid", mHospitalID);
		editor.commit();
	}

	/**
	 * Defaults to an empty string, so callers cannot tell an unset id from one stored as empty.
	 */
	public static String getmHospitalID(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		String mHospitalID = settings.getString("hospitalid", "");
        return mHospitalID;
	}
	public static  void setmState(Activity context,String mState) {
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("state", mState);
		editor.commit();
	}
	public static String getmState(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		String mState = settings.getString("state", "");
        return mState;
	}
	public static  void setmHospitalName(Activity context,String HospitalName) {
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("hospitalname", HospitalName);
		editor.commit();
	}
	public static String getmHospitalName(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		String mHospitalName = settings.getString("hospitalname", "");
        return mHospitalName;
	}
	
	public static  void setmIGHLX(Activity context,String IGHLX) {
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("IGHLX", IGHLX);
		editor.commit();
	}

	public static String getmIGHLX(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		String mIGHLX = settings.getString("IGHLX", "");
        return mIGHLX;
	}
	public static  void setIPBXS(Activity context,String IPBXS) {
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("IPBXS", IPBXS);
		editor.commit();
	}

	public static String getIPBXS(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		String IPBXS = settings.getString("IPBXS", "");
        return IPBXS;
	}

	/**
	 * isZB is stored as a string, not a boolean, so callers must compare text.
	 */
	public static  void setisZB(Activity context,String isZB) {
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("isZB", isZB);
		editor.commit();
	}

	public static String getisZB(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		String isZB = settings.getString("isZB", "");
        return isZB;
	}
	
	
	/**
	 * Stored with putBoolean. Reading this key with getString would throw ClassCastException, so
	 * the key must keep this type.
	 */
	public static  void setBKSZY(Activity context,boolean BKSZY) {
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("BKSZY", BKSZY);
		editor.commit();
	}
	public static boolean getBKSZY(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// The boxed Boolean is unboxed on return. It is never null here, because a default is
		// given.
		Boolean BKSZY = settings.getBoolean("BKSZY", false);
        return BKSZY;
	}
	
	
	/**
	 * Stored as a boolean that defaults to false until it is first set.
	 */
	public static  void setNeedTreatment(Activity context,boolean needTreatment) {
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("needTreatment", needTreatment);
		editor.commit();
	}
	public static boolean getNeedTreatment(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		Boolean needTreatment = settings.getBoolean("needTreatment", false);
        return needTreatment;
	}
	
	
	public static  void setGHMS(Activity context,String GHMS) {
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("GHMS", GHMS);
		editor.commit();
	}
	public static String getGHMS(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		String GHMS = settings.getString("GHMS", "");
        return GHMS;
	}
	
	/**
	 * Stored under the key "introduce". A null value removes the key, so the getter then returns
	 * the empty default.
	 */
	public static  void setIntroduce(Activity context,String data)
	{
		SharedPreferences settings=context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=settings.edit();
		editor.putString("introduce", data);
		editor.commit();
	}
	public static String getIntroduce(Activity activity)
	{
		SharedPreferences settings=activity.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		String data=settings.getString("introduce", "");
		return data;
	}
	/**
	 * Stored under the key "hour", which differs from the method name. Keep the key and the getter
	 * in step when renaming.
	 */
	public static  void setRegHour(Activity context,String data)
	{
		SharedPreferences settings=context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=settings.edit();
		editor.putString("hour", data);
		editor.commit();
	}
	public static String getRegHour(Activity activity)
	{
		SharedPreferences settings=activity.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		String data=settings.getString("hour", "");
		return data;
    }
	/**
	 * Stored under the key "card", which is not derived from the method name.
	 */
	public static  void setTTCard(Activity context,String data)
	{
		SharedPreferences settings=context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=settings.edit();
		editor.putString("card", data);
		editor.commit();
	}
	public static String getTTCard(Activity activity)
	{
		SharedPreferences settings=activity.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		String data=settings.getString("card", "");
		return data;
	}
	/**
	 * Defaults to false, so the flag stays off until something sets it.
	 */
	public static  void setShowCF(Activity context,boolean showCF)
	{
		SharedPreferences settings=context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=settings.edit();
		editor.putBoolean("showCF", showCF);
		editor.commit();
	}
	public static boolean getShowCF(Activity activity)
	{
		SharedPreferences settings=activity.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		boolean showCF=settings.getBoolean("showCF", false);
		return showCF;
	}
	
}
