/*
 * Stores the app's user and preference values in one private SharedPreferences file named by
 * SETTINGS, with static getters and setters per key. Getters return a fixed default when a key is
 * absent, mostly an empty string, and a few fall back to another key. Setters write a single key
 * and commit it synchronously. clear wipes the whole file but then records that the app has been
 * used, and KEY is kept in memory rather than in the file.
 */
package com.calneno.cn.busy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.calneno.cn.util.StringUtils;

public class Settings {
	/**
	 * Every preference read and write in this class uses this file name, and PersonParameterBusy
	 * reads the same file through it.
	 */
	public static final String SETTINGS = "settings";
	/**
	 * Held only in this static field, not in the preferences file, so it is lost when the process
	 * ends and clear does not touch it.
	 */
	private static String KEY="";

	public static String getKey() {
		return KEY;
	}

	public static void setKey(String key) {
		Settings.KEY = key;
	}

	/**
	 * Being logged in means a non-empty "cid" value is stored; with the "" default, a missing key
	 * counts as logged out.
	 */
	public static boolean isLogined(Activity context) {
		return !context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
				.getString("cid", "").equals("");
	}

	public static String getGrid(Context context) {
		return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
				.getString("grid", "");
	}

	public static String getName(Context context) {
		return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
				.getString("name", "");
	}

	public static String getRelationShip(Context context) {
		return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
				.getString("relation", "");
	}

	public static String getHospitalBM(Context context) {
		return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
				.getString("hospital", "");
	}

	/**
	 * Prefers a separately stored treatment grid and falls back to the account grid when
	 * StringUtils.isNull reports it unset; for example, an empty treatment_grid with grid "g1"
	 * returns "g1".
	 */
	public static String getTreatmentGRID(Activity context) {
		String grid = context
				.getSharedPreferences(Settings.SETTINGS, Context.MODE_PRIVATE)
				.getString("treatment_grid", "");
		if (StringUtils.isNull(grid)) {//未保留登录指定用户grid
			grid = Settings.getGrid(context);
		}
		return grid;
	}
	
	/**
	 * commit writes synchronously and returns whether it succeeded; that result is ignored here
	 * and in every other setter in this class.
	 */
	public static void setRefreshUser(Activity context, boolean refresh) {
		SharedPreferences settings = context.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("refresh_user", refresh);
		editor.commit();
	}
	
	public static boolean isRefreshUser(Activity context){
		boolean refresh = context.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE).getBoolean("refresh_user", false);
		return refresh;
	}

	/**
	 * Uses the same fallback pattern as getTreatmentGRID: the treatment nickname when set,
	 * otherwise the stored name.
	 */
	public static String getTreatmentNickname(Activity context) {
		String cnc = context
				.getSharedPreferences(Settings.SETTINGS, Context.MODE_PRIVATE)
				.getString("treatment_cnc", "");
		if (StringUtils.isNull(cnc)) {
			cnc = Settings.getName(context);
		}
		return cnc;
	}

	/**
	 * Returns the same preferences file the methods here use, for callers that work with keys not
	 * covered here.
	 */
	public static SharedPreferences instance(Context baseContext) {

		return baseContext.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
	}

	/**
	 * 用于获取软件是否第一次使用
	 */
	public static String getFirstUsed(Context context) {
		// The flag is kept as the text "true" or "false" rather than a boolean, and an unset value
		// reads as "true", so a file with no such key counts as first use.
		String firstUsed = context.getSharedPreferences(Settings.SETTINGS,
				Context.MODE_PRIVATE).getString("first_used", "");
		if (StringUtils.isNull(firstUsed)) {
			firstUsed = "true";
		}
		return firstUsed;
	}

	/**
	 * 用于设置软件是否第一次使用
	 */
	public static void setFirstUsed(Context context, String isFirst) {
		SharedPreferences settings = context.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("first_used", isFirst);
		editor.commit();
	}

	public static String getMobile(Context mContext) {
		// A null context yields "" without opening preferences, while the other methods here use
		// their context directly.
		return mContext == null ? "" : mContext.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE).getString("mobile", "");
	}
	
	public static String getNickName(Activity mContext) {
		String nickname = mContext.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE).getString("nickname", "");
		return nickname;
	}
	
	public static void setTipSoundOpenClose(Context mContext,boolean isTrue){
		SharedPreferences settings = mContext.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("sound_open_close", isTrue);
		editor.commit();
	}
	public static boolean getTipSoundOpenClose(Context mContext) {
		boolean openclose = mContext.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE).getBoolean("sound_open_close", true);
		return openclose;
	}
	
	public static void setTipReliefOpenClose(Context mContext,boolean isTrue){
		SharedPreferences settings = mContext.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("tip_relief", isTrue);
		editor.commit();
	}
	public static boolean getTipReliefOpenClose(Context mContext) {
		boolean openclose = mContext.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE).getBoolean("tip_relief", false);
		return openclose;
	}
	
	public static String getMyNickName(Activity mContext) {
		String nickname = mContext.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE).getString("my_nickname", "");
		return nickname;
	}

	/**
	 * Overwrites the value that getTreatmentGRID prefers over grid.
	 */
	public static void setTreatmentGrid(Activity mContext, String cgrid) {
		SharedPreferences settings = mContext.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("treatment_grid", cgrid);
		editor.commit();
	}

	public static void setTreatmentCNC(Activity mContext, String cnc) {
		SharedPreferences settings = mContext.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("treatment_cnc", cnc);
		editor.commit();
	}

	public static void setNickName(Activity mContext, String cnc) {
		SharedPreferences settings = mContext.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("nickname", cnc);
		editor.commit();
	}

	public static void setIsShowing(Activity mContext, boolean showing) {
		SharedPreferences settings = mContext.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("showing", showing);
		editor.commit();
	}

	/**
	 * Defaults to false when never set.
	 */
	public static boolean isShowing(Activity mContext) {
		return mContext.getSharedPreferences(Settings.SETTINGS,
				Context.MODE_PRIVATE).getBoolean("showing", false);
	}

	public static void setMobile(Activity context, String mobile) {
		SharedPreferences settings = context.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("mobile", mobile);
		editor.commit();
	}

	public static void setName(Activity context, String name) {
		SharedPreferences settings = context.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("name", name);
		editor.commit();
	}

	/**
	 * This is the value PersonParameterBusy reads in init and that getTreatmentGRID falls back to.
	 */
	public static void setGrid(Activity context, String grid) {
		SharedPreferences settings = context.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("grid", grid);
		editor.commit();
	}

	public static void setRelationShip(Activity context, String relation) {
		SharedPreferences settings = context.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("relation", relation);
		editor.commit();
	}

	public static void setHospitalBM(Activity context, String hospital) {
		SharedPreferences settings = context.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("hospital", hospital);
		editor.commit();
	}


	/**
	 * "my_name" is a separate key from "name", just as "my_nickname" is from "nickname" and
	 * "mysex" from "sex", so setting one never changes its counterpart.
	 */
	public static void setMyName(Activity context, String name) {
		SharedPreferences settings = context.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("my_name", name);
		editor.commit();
	}


	public static String getMyName(Activity activity) {
		String nickname = activity.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE).getString("my_name", "");
		return nickname;
	}

	public static void setMyNickName(Activity context, String nickName) {
		SharedPreferences settings = context.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("my_nickname", nickName);
		editor.commit();
	}


	public static void setYLKH(Activity context, String card) {
		SharedPreferences settings = context.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("YLKH", card);
		editor.commit();
	}

	public static String getYLKH(Activity context) {
		return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
				.getString("YLKH", "");
	}

	/**
	 * Ids are appended to one string without a separator, so adding "12" and then "3" stores
	 * "123".
	 */
	public static void addTipedHospital(Activity context, String hospitalID) {
		SharedPreferences settings = context.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE);
		String hospital = settings.getString("HospitalID", "");
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("HospitalID", hospital + hospitalID);
		editor.commit();
	}
	
	public static boolean isTipedHospital(Activity context,String hospitalID){
		String hospital = context.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE).getString("HospitalID", "");
		// This is a substring test on the combined string, so with "123" stored, both "12" and "3"
		// report as already tipped.
		return hospital.contains(hospitalID);
	}

	/**
	 * Generic reader for any string key in the file, returning "" when the key is absent.
	 */
	public static String getString(Activity context, String name) {
		return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
				.getString(name, "");
	}

	public static void setCTSDLWT(Activity context, String pwdQuestion) {
		SharedPreferences settings = context.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("CTSDLWT", pwdQuestion);
		editor.commit();
	}

	public static String getCTSDLWT(Activity context) {
		return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
				.getString("CTSDLWT", "");
	}

	public static boolean getTipedIDcard(Activity context) {
		return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
				.getBoolean("tipedIdcard", false);
	}

	/**
	 * Takes no value and can only set the flag to true; clear is the only method here that removes
	 * it.
	 */
	public static void setTipedIDcard(Activity context) {
		SharedPreferences settings = context.getSharedPreferences(SETTINGS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean("tipedIdcard", true);
		edit.commit();
	}

	public static void setPassWord(Activity context, String password) {
		SharedPreferences settings = context.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("password", password);
		edit.commit();
	}

	/**
	 * Removes every key, including login and treatment values, and then setFirstUsed stores
	 * "false". This order matters, because writing the flag before the clear would erase it and
	 * getFirstUsed would report first use again.
	 */
	public static void clear(Activity context) {
		SharedPreferences settings = context.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.clear();
		edit.commit();
		setFirstUsed(context, "false");
	}
	
	/**
	 * The setter and getter both use the key "prepayId", even though the two method names are
	 * capitalised differently.
	 */
	public static void setPrepayId( Activity context, String prepayId) {
		SharedPreferences settings = context.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("prepayId", prepayId);
		edit.commit();
	}

	public static String getPrePayId(Activity context) {
		return context.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE).getString("prepayId", "");
	}

	/**
	 * The SFZH accessors use the lower-case key "sfzh", whereas YLKH and CTSDLWT are stored under
	 * their upper-case names.
	 */
	public static void setSFZH(Activity context, String sfzh) {
		SharedPreferences settings = context.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("sfzh", sfzh);
		editor.commit();
	}
	
	public static String getSFZH(Context context) {
		return context.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE).getString("sfzh", "");
	}

	public static void setSex(Activity context, String sex) {
		SharedPreferences settings = context.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("sex", sex);
		editor.commit();
	}
	
	public static String getSex(Context context) {
		return context.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE).getString("sex", "");
	}

	public static void setMySex(Activity context, String mysex) {
		SharedPreferences settings = context.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("mysex", mysex);
		editor.commit();
	}

	public static String getMySex(Context context) {
		return context.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE).getString("mysex", "");
	}

	/**
	 * IGX values are kept under the key "gx".
	 */
	public static void setIGX(Activity context, String gx) {
		SharedPreferences settings = context.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("gx", gx);
		editor.commit();
	}
	
	/**
	 * Like most getters here, this returns "" when nothing has been stored.
	 */
	public static String getIGX(Context context) {
		return context.getSharedPreferences(
				Settings.SETTINGS, Context.MODE_PRIVATE).getString("gx", "");
	}


}
